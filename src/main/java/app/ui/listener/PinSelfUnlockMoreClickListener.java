/*
 * The clicked View is handed to showMoreMenu as the same object; the final pinSelfUnlock reference
 * is set once and never checked for null.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.PinSelfUnlock;

/**
 * Forwards clicks to showMoreMenu and holds the activity while it stays registered.
 */
public final class PinSelfUnlockMoreClickListener implements View.OnClickListener {
    public final PinSelfUnlock pinSelfUnlock;
    public PinSelfUnlockMoreClickListener(PinSelfUnlock pinSelfUnlock) {
        this.pinSelfUnlock = pinSelfUnlock;
    }

    @Override
    public final void onClick(View view) {
        pinSelfUnlock.showMoreMenu(view);
    }
}
