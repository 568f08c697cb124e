package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.PinSelfUnlock;

/**
 * Forwards clicks to showMoreMenu and holds the activity while it stays registered.
 */
public final class PinSelfUnlockClickListener implements View.OnClickListener {
    public final PinSelfUnlock pinSelfUnlock;
    public PinSelfUnlockClickListener(PinSelfUnlock pinSelfUnlock) {
        this.pinSelfUnlock = pinSelfUnlock;
    }

    @Override
    public final void onClick(View view) {
        pinSelfUnlock.showMoreMenu(view);
    }
}
