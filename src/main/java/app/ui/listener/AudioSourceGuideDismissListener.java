/*
 * Stateless dismiss callback that hands the dismissed dialog to MainActivity's static
 * onAudioSourceGuideDismissed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

public final class AudioSourceGuideDismissListener implements DialogInterface.OnDismissListener {
    /**
     * One shared instance serves every dialog, since the class keeps no state.
     */
    public static final AudioSourceGuideDismissListener INSTANCE = new AudioSourceGuideDismissListener();

    private AudioSourceGuideDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity.onAudioSourceGuideDismissed(dialog);
    }
}
