/*
 * Robolectric tests of the PIN reset screen, reached from the unlock screen's overflow menu.
 * Before each test, preferences point SMTP and OTP at a closed port and the report and SendGrid
 * services at one MockWebServer. The cached clients are then cleared, and a signature, a PIN and a
 * security email are set up. Sending a code walks the delivery chain, and the queued responses
 * decide where it stops. One test reads the code out of the report request and resets the PIN. The
 * other makes every step fail and checks that the code is cleared.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ralroza.callrecorder.activity.ForgotPassword;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.PinSelfUnlock;
import com.ralroza.callrecorder.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.OtpClient;
import app.callrecorder.core.PasscodeStore;
import app.callrecorder.core.ReportClient;
import app.callrecorder.core.SendGridClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A forgotten PIN is reset with a code sent through the delivery chain. Port 1 of this
 * machine is closed: SMTP and the OTP service are refused there; the report service and SendGrid
 * are a local MockWebServer. (OtpClient reads its address once a run: every test gives the same.)
 */
public class ForgotPasswordTest extends AppTest {
    final MockWebServer server = new MockWebServer();

    @Before
    public void pointServersAndSetPin() throws Exception {
        server.start();
        AppPreferences.putString("smtp_host", "127.0.0.1");
        AppPreferences.putString("smtp_port", "1");
        AppPreferences.putString("otp_base_url", "http://127.0.0.1:1/");
        AppPreferences.putString("report_url", server.url("/report").toString());
        AppPreferences.putString("sendgrid_base_url", server.url("/v3/").toString());
        // Drops cached Retrofit clients so that the next use builds them from the URLs stored
        // above.
        OtpClient.retrofit = null;
        ReportClient.retrofit = null;
        SendGridClient.retrofit = null;
        grantAll();
        // An installed app is signed; the checksums sent with the code are made from this.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("0102")};
        // A saved PIN makes the splash open PinSelfUnlock instead of the main screen, which
        // openFromUnlock relies on.
        PasscodeStore.savePasscode("1234");
        AppPreferences.putString("security_email", "me@example.test");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** From the start to the unlock screen, then its menu's "forgot PIN" item. */
    static ForgotPassword openFromUnlock() {
        SplashActivity splash = follow(start(PermissionsActivity.class), SplashActivity.class);
        PinSelfUnlock unlock = follow(splash, PinSelfUnlock.class);
        // The more button opens a popup in a window of its own. The last window added holds its
        // list, and item 0 of that list is the forgot-PIN entry.
        unlock.findViewById(R.id.btn_more).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(unlock.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        return follow(unlock, ForgotPassword.class);
    }

    static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null. Views that are not
        // groups end the loop at once.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Network replies reach the main looper: idle it until done (at most 10 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. It returns without failing if done never
        // becomes true, so the asserts that follow decide the outcome.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void refusedSmtpAndOtpFallToReportServiceWhoseCodeResetsThePin() throws Exception {
        // A single 200 is queued. SMTP and OTP are refused on port 1, so the report request is the
        // first to reach the server and succeeds.
        server.enqueue(new MockResponse().setResponseCode(200));
        ForgotPassword forgot = openFromUnlock();
        EditText codeInput = forgot.findViewById(R.id.et_reset_code);
        View reset = forgot.findViewById(R.id.btn_reset_password);
        forgot.findViewById(R.id.btn_send_code).performClick();
        // The reset button is enabled only once delivery has succeeded, so waiting for it waits
        // for the whole chain.
        await(reset::isEnabled);
        assertTrue(codeInput.isEnabled());
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        String body = URLDecoder.decode(report.getBody().readUtf8(), "UTF-8");
        assertEquals("/report", report.getPath());
        assertTrue(body.startsWith("email=me@example.test&"));
        // The code is the 8 characters just before "&checksum=". For example,
        // "...=ABCD1234&checksum=..." gives ABCD1234.
        String code = body.substring(body.indexOf("&checksum=") - 8, body.indexOf("&checksum="));

        // A wrong code shows the error and leaves the PIN in place.
        codeInput.setText("WRONG123");
        reset.performClick();
        assertEquals(forgot.getString(R.string.msg_invalid_reset_code),
                ((TextInputLayout) forgot.findViewById(R.id.til_reset_code)).getError());
        assertTrue(PasscodeStore.hasPasscode());
        codeInput.setText(code);
        reset.performClick();
        // The right code removes the saved PIN.
        assertFalse(PasscodeStore.hasPasscode());
        // The app starts again, and this time asks for no PIN.
        SplashActivity again = follow(follow(forgot, PermissionsActivity.class), SplashActivity.class);
        // With no PIN saved, the splash no longer starts the unlock screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void whenReportServiceAndSendGridRefuseTooTheErrorShowsAndTheCodeIsCleared() throws Exception {
        // The report service gets 500 and SendGrid gets 400, so every step of the chain fails.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(400));
        ForgotPassword forgot = openFromUnlock();
        forgot.findViewById(R.id.btn_send_code).performClick();
        // Read right after the tap, because the code is saved before sending and cleared once the
        // chain has failed. The wait below watches for that clearing.
        String code = AppPreferences.getString("verification_code", null);
        await(() -> AppPreferences.getString("verification_code", null) == null);
        // The first request, the report, is skipped. The second is the SendGrid mail, which must
        // carry the same code.
        server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest sendGrid = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v3/mail/send", sendGrid.getPath());
        assertTrue(sendGrid.getBody().readUtf8().contains(code));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(forgot.getString(R.string.msg_send_code_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertNull(AppPreferences.getString("verification_code", null));
        // After the failure the user can ask again, but cannot reset without a code.
        assertTrue(forgot.findViewById(R.id.btn_send_code).isEnabled());
        assertFalse(forgot.findViewById(R.id.btn_reset_password).isEnabled());
    }
}
