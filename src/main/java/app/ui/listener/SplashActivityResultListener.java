/*
 * Ad-closed callback from InterstitialAdManager that relays its completed flag unchanged to
 * onSetupDismissed on the SplashActivity passed to the constructor; it holds no other state.
 */
package app.ui.listener;

import app.ads.display.InterstitialAdManager;
import com.ralroza.callrecorder.activity.SplashActivity;

public final class SplashActivityResultListener implements InterstitialAdManager.AdClosedListener {
    public final SplashActivity splashActivity;

    public SplashActivityResultListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override//app.ads.display.InterstitialAdManager.AdClosedListener
    public final void onAdClosed(boolean completed) {
        splashActivity.onSetupDismissed(completed);
    }
}
