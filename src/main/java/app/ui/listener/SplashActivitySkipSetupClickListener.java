/*
 * The clicked View reaches onSkipSetupClick unchanged; the constructor accepts any reference, so a
 * null activity fails only on the first click.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.SplashActivity;

/**
 * Forwards clicks to onSkipSetupClick and holds the activity while it stays registered.
 */
public final class SplashActivitySkipSetupClickListener implements View.OnClickListener {
    public final SplashActivity splashActivity;

    public SplashActivitySkipSetupClickListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onClick(View view) {
        splashActivity.onSkipSetupClick(view);
    }
}
