/*
 * Drives the PIN screens through their key views the way a user would, and checks the prompts, the
 * dots, the stored passcode and where the app goes next. Launches are chained by hand:
 * startForResult pops the launch a caller made, checks its class and request code, and starts that
 * screen. giveResult then hands the finished screen's result code back to the caller and runs the
 * main looper. Every launch must be consumed in order, because assertNextIsMain and the null
 * checks read the same queue. wait500 moves the main looper's clock past the delayed reset that
 * follows a wrong entry.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ralroza.callrecorder.activity.CreatePin;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.PinSelfUnlock;
import com.ralroza.callrecorder.activity.SplashActivity;
import com.ralroza.mp.MaterialStandardPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.PasscodeStore;

/** Setting a PIN, unlocking with it and the security e-mail that goes with it. */
public class PinTest extends AppTest {
    /**
     * Indexed by digit value, so KEYS[7] is the button for "7".
     */
    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private static void type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index, e.g. '3' gives 3. Any other
            // character falls outside the array and throws.
            pin.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String intro(Activity pin) {
        // The prompt above the dots; tests compare it with string resources to tell entry,
        // confirmation and mismatch apart.
        return ((TextView) pin.findViewById(R.id.tv_lock_intro)).getText().toString();
    }

    /** Selected dots of the passcode view. */
    private static int dots(Activity pin) {
        // Counts how many of the four indicator views are selected, so the result is always 0 to
        // 4; 0 means the entry was cleared.
        int count = 0;
        for (int id : new int[]{R.id.passcode_1, R.id.passcode_2, R.id.passcode_3, R.id.passcode_4}) {
            if (pin.findViewById(id).isSelected()) count++;
        }
        return count;
    }

    /** Starts the screen the caller asked for with a result, as the system would. */
    private static <T extends Activity> T startForResult(Activity caller, Class<T> type, int requestCode) {
        // Pops the oldest for-result launch of the caller; the next two lines fail the test if it
        // is not the expected screen and request code.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // Without this pop, a later assertNextIsMain or assertNull on the caller would read this
        // launch instead of the one it expects.
        shadowOf(caller).getNextStartedActivity(); // the same start, off the plain list too
        // The callee is started with the very intent the caller sent, which giveResult relies on.
        return start(type, next.intent);
    }

    /** The finished screen's result reaches the caller, as the system would deliver it. */
    private static void giveResult(Activity caller, Activity callee) {
        // A result is only delivered for a screen that finished, so a screen still open fails
        // here.
        assertTrue(callee.isFinishing());
        // The callee's own intent is the request intent the caller launched, which lets the caller
        // pair the result with its request code; no result data is passed.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), null);
        idle();
    }

    private static void wait500() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void assertNextIsMain(Activity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Splash prompt flow: backing out of set-up starts nothing, then a mismatched confirmation is
     * retried and the matching PIN is saved.
     */
    @Test
    public void splashPromptCreatesPinWithMismatchRetry() {
        grantAll();
        SplashActivity splash = follow(start(PermissionsActivity.class), SplashActivity.class);
        splash.findViewById(R.id.btn_ok).performClick();
        // Leaving the set-up without a PIN keeps the prompt.
        CreatePin create = startForResult(splash, CreatePin.class, 13);
        // Back finishes CreatePin without RESULT_OK, so after the result the splash stays where it
        // is.
        create.onBackPressed();
        giveResult(splash, create);
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.btn_ok).performClick();
        create = startForResult(splash, CreatePin.class, 13);
        // Four digits complete the first entry: the prompt turns to confirmation and the dots are
        // cleared for the second entry.
        type(create, "1234");
        assertEquals(app.getString(R.string.confirm_pin), intro(create));
        assertEquals(0, dots(create));
        // "5678" differs from "1234", so the mismatch message shows.
        type(create, "5678");
        assertEquals(app.getString(R.string.pin_does_not_match), intro(create));
        // After 500 ms the dots clear and the prompt is confirmation again, not a fresh entry, so
        // "1234" is still the PIN to match.
        wait500();
        assertEquals(0, dots(create));
        assertEquals(app.getString(R.string.confirm_pin), intro(create));
        type(create, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Only the confirmed PIN is stored; the mismatched entry was never saved.
        assertTrue(PasscodeStore.verifyPasscode("1234"));
        assertFalse(PasscodeStore.verifyPasscode("5678"));
        giveResult(splash, create);
        // The default passed is true, so reading false proves the prompt flag was written as
        // false.
        assertFalse(AppPreferences.getBoolean("show_setup_password", true));
        assertNextIsMain(splash);
    }

    /**
     * Drawer switch flow: reset discards a half-made PIN, then switching off asks first and only
     * "yes" removes the PIN.
     */
    @Test
    public void drawerSwitchSetsPinWithResetAndRemovesItOnConfirm() {
        grantAll();
        MainActivity main = start(MainActivity.class);
        CompoundButton pinSwitch = main.findViewById(R.id.sc_pin_protection);
        assertFalse(pinSwitch.isChecked());
        main.findViewById(R.id.pref_pin_protection).performClick();
        CreatePin create = startForResult(main, CreatePin.class, 13);
        // "1111" is only the first entry; reset throws it away before confirmation.
        type(create, "1111");
        create.findViewById(R.id.btn_reset).performClick();
        assertEquals(app.getString(R.string.enter_pin), intro(create));
        // Reset is hidden again once entry has started over.
        assertEquals(View.INVISIBLE, create.findViewById(R.id.btn_reset).getVisibility());
        // Eight digits in one go: "2222" is the entry and the next "2222" confirms it, so the
        // saved PIN is 2222.
        type(create, "22222222");
        giveResult(main, create);
        assertTrue(PasscodeStore.verifyPasscode("2222"));
        assertTrue(pinSwitch.isChecked());
        // The e-mail preference row is shown only while a PIN is set, as its GONE state after
        // removal below confirms.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pref_security_email).getVisibility());
        // A new PIN without an e-mail asks for one at once.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_security_email));

        // Switching off asks first; "no" keeps the PIN, "yes" removes it.
        main.findViewById(R.id.pref_pin_protection).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_stop_password),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button leaves the passcode in place.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(PasscodeStore.hasPasscode());
        main.findViewById(R.id.pref_pin_protection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button clears the passcode, unchecks the switch and hides the e-mail row
        // again.
        assertFalse(PasscodeStore.hasPasscode());
        assertFalse(pinSwitch.isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.pref_security_email).getVisibility());
    }

    /**
     * With a saved PIN the splash opens the unlock screen at once, request code 14.
     */
    @Test
    public void unlockRetriesWrongPinThenOpensApp() {
        grantAll();
        PasscodeStore.savePasscode("2468");
        SplashActivity splash = follow(start(PermissionsActivity.class), SplashActivity.class);
        PinSelfUnlock unlock = startForResult(splash, PinSelfUnlock.class, 14);
        // "1357" is not "2468": the mismatch message shows and the screen stays open for another
        // try.
        type(unlock, "1357");
        assertEquals(app.getString(R.string.pin_does_not_match), intro(unlock));
        assertFalse(unlock.isFinishing());
        wait500();
        assertEquals(0, dots(unlock));
        assertEquals(app.getString(R.string.enter_pin), intro(unlock));
        // Backspace removes the "9" of "29", leaving one dot for "2"; typing "468" then makes
        // "2468", which unlocks.
        type(unlock, "29");
        unlock.findViewById(R.id.btn_backspace).performClick();
        assertEquals(1, dots(unlock));
        type(unlock, "468");
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        giveResult(splash, unlock);
        assertNextIsMain(splash);
    }

    /**
     * Back during unlock, even with digits typed, ends the splash itself and MainActivity is never
     * started.
     */
    @Test
    public void backOnUnlockClosesWithoutOpeningApp() {
        grantAll();
        PasscodeStore.savePasscode("2468");
        SplashActivity splash = follow(start(PermissionsActivity.class), SplashActivity.class);
        PinSelfUnlock unlock = startForResult(splash, PinSelfUnlock.class, 14);
        type(unlock, "24");
        unlock.onBackPressed();
        giveResult(splash, unlock);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * With a PIN and no saved address, opening the main screen shows an e-mail dialog that cannot
     * be cancelled.
     */
    @Test
    public void securityEmailIsAskedValidatedSavedShownAndEditable() {
        grantAll();
        PasscodeStore.savePasscode("2468");
        MainActivity main = start(MainActivity.class);
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(email.isShowing());
        assertFalse(shadowOf(email).isCancelable());
        EditText field = email.findViewById(R.id.et_security_email);
        field.setText("not an address");
        // An entry that is not an address keeps the dialog open and sets the error on the
        // text-input layout.
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.msg_email_is_incorrect),
                ((TextInputLayout) email.findViewById(R.id.til_security_email)).getError().toString());
        assertTrue(email.isShowing());
        field.setText("  me@example.com ");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(email.isShowing());
        assertEquals("me@example.com", AppPreferences.getString("security_email", ""));
        MaterialStandardPreference pref = main.findViewById(R.id.pref_security_email);
        // The saved address is shown as the preference's summary.
        assertEquals("me@example.com", pref.summaryView.getText().toString());

        // Tapping the preference reopens the dialog filled with the saved address, and saving a
        // new one updates the summary.
        pref.performClick();
        email = (AlertDialog) ShadowDialog.getLatestDialog();
        field = email.findViewById(R.id.et_security_email);
        assertEquals("me@example.com", field.getText().toString());
        field.setText("new@example.org");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("new@example.org", pref.summaryView.getText().toString());
    }

    /** Without a saved e-mail the first account name that is an address is offered. */
    @Test
    public void securityEmailOffersAccountAddress() {
        grantAll();
        // Added first, "John" is not an address and is skipped; the second account's name is
        // offered.
        shadowOf(AccountManager.get(app)).addAccount(new Account("John", "com.example"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("john@example.com", "com.example"));
        PasscodeStore.savePasscode("2468");
        start(MainActivity.class);
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("john@example.com", ((EditText) email.findViewById(R.id.et_security_email)).getText().toString());
    }
}
