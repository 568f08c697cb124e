/*
 * Click handler holding a SplashActivity and forwarding each click, with the clicked view, to its
 * onSetupClick method.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.SplashActivity;

public final class SplashActivitySetupClickListener implements View.OnClickListener {
    public final SplashActivity splashActivity;

    public SplashActivitySetupClickListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onClick(View view) {
        splashActivity.onSetupClick(view);
    }
}
