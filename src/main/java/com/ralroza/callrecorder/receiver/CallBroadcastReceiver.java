/*
 * Turns phone call broadcasts into starts and stops of RecorderService. The static phoneNumber and
 * lastState persist across broadcasts and form a small state machine that handleStateChange
 * advances. Outgoing-call broadcasts only store the dialled number, while phone-state broadcasts
 * carry the state and possibly an incoming number. When no number is known yet, a
 * PhoneStateListener waits for one and then replays the captured state. Whether recording starts
 * depends on the call-record preference, and in contacts mode on whether the formatted number is a
 * known contact.
 */
package com.ralroza.callrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralroza.callrecorder.service.RecorderService;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.ContactLookup;
import app.callrecorder.core.FavoriteDb;

public class CallBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static so it survives between broadcast deliveries. Once it is non-empty, later state
     * broadcasts skip the number lookup. It is cleared when a call ends or a ringing call goes
     * unanswered.
     */
    public static String phoneNumber;
    /**
     * Starts as IDLE and holds the previous state. Transitions are detected by comparing against
     * it.
     */
    public static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    public PhoneStateListener phoneStateListener;
    public TelephonyManager telephonyManager;

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // An outgoing-call broadcast never calls handleStateChange directly. The OFFHOOK state
        // arrives later in a phone-state broadcast.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String outGoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (TextUtils.isEmpty(outGoingNumber)) {
                // Without a dialled number, the listener waits for one and replays the last known
                // state, not a new one.
                listenForCallState(context, lastState);
            } else {
                phoneNumber = outGoingNumber;
            }
        } else {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // With a number already known, the incoming-number extra is ignored and the state is
            // handled straight away.
            if (!TextUtils.isEmpty(phoneNumber)) {
                handleStateChange(context, state);
                return;
            }
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (TextUtils.isEmpty(incomingNumber)) {
                listenForCallState(context, state);
            } else {
                phoneNumber = incomingNumber;
                handleStateChange(context, state);
            }
        }
    }

    /**
     * The call state is replayed through handleStateChange once a number arrives.
     */
    public final void listenForCallState(final Context context, final String callState) {
        // Created lazily and kept for the life of this receiver instance. unregisterPhoneListener
        // clears it so the next call fetches it again.
        if (telephonyManager == null) {
            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        }
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Acts only on the first non-empty number while none is stored. The listener
                    // is unregistered before the state is replayed, so repeated callbacks cannot
                    // replay it twice.
                    if (!TextUtils.isEmpty(incomingNumber) && TextUtils.isEmpty(phoneNumber)) {
                        unregisterPhoneListener();
                        phoneNumber = incomingNumber;
                        handleStateChange(context, callState);
                    }
                }
            };
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops listening and nulls both fields, so the next listenForCallState builds a fresh
     * listener. The second null check only matters when the manager was already null.
     */
    public final void unregisterPhoneListener() {
        if (telephonyManager != null) {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
            telephonyManager = null;
        }
        if (phoneStateListener != null) {
            phoneStateListener = null;
        }
    }

    /**
     * Empty or repeated states are ignored. IDLE straight after RINGING does not stop recording;
     * it only forgets the missed caller's number.
     * OFFHOOK after RINGING counts as answered; any other OFFHOOK counts as outgoing.
     */
    public void handleStateChange(Context context, String state) {
        if (TextUtils.isEmpty(state)) {
            return;
        }
        if (lastState.equals(state)) {
            return;
        }
        // Example trace: with lastState IDLE, a RINGING broadcast matches neither branch and just
        // becomes lastState. A following OFFHOOK then counts as answered, and the final IDLE calls
        // onCallEnded.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (!TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) onCallEnded(context);
            else phoneNumber = null;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                onCallAnswered(context);
            } else {
                onOutgoingCallStarted(context);
            }
        }
        // Runs after the callbacks. After onCallEnded, this stores IDLE again, which matches the
        // reset that method already made.
        lastState = state;
    }

    /**
     * Stops any pending number listener before the service. It then resets both static fields so
     * the next call starts from a clean IDLE state.
     */
    public final void onCallEnded(Context context) {
        unregisterPhoneListener();
        RecorderService.stop(context);
        lastState = TelephonyManager.EXTRA_STATE_IDLE;
        phoneNumber = null;
    }

    public final void onCallAnswered(Context context) {
        String callMode = AppPreferences.getString(AppPreferences.PrefKeys.callRecord, AppPreferences.PrefValues.valueRecordAll);
        // && binds tighter than ||, so the contact lookup runs only in contacts mode. The "all"
        // and "incoming" modes start recording without a lookup. The default mode is "all".
        if (AppPreferences.PrefValues.valueRecordAll.equals(callMode) ||
                AppPreferences.PrefValues.valueRecordIncoming.equals(callMode) ||
                AppPreferences.PrefValues.valueRecordContacts.equals(callMode) &&
                        FavoriteDb.isContact(ContactLookup.formatPhoneNumber(getPhoneNumber()))) {
            // Argument 0 marks an answered incoming call; onOutgoingCallStarted passes 1.
            RecorderService.start(context, 0);
        }
    }

    public final void onOutgoingCallStarted(Context context) {
        String callMode = AppPreferences.getString(AppPreferences.PrefKeys.callRecord, AppPreferences.PrefValues.valueRecordAll);
        // Same rule as for answered calls, but the "outgoing" mode replaces "incoming".
        if (AppPreferences.PrefValues.valueRecordAll.equals(callMode) ||
                AppPreferences.PrefValues.valueRecordOutgoing.equals(callMode) ||
                AppPreferences.PrefValues.valueRecordContacts.equals(callMode) &&
                        FavoriteDb.isContact(ContactLookup.formatPhoneNumber(getPhoneNumber()))) {
            RecorderService.start(context, 1);
        }
    }
}
