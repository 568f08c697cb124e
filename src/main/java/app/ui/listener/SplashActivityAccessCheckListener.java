/*
 * Ad-closed callback from InterstitialAdManager that relays its completed flag unchanged to
 * onAccessCheckResult on the SplashActivity passed to the constructor; it holds no other state.
 */
package app.ui.listener;

import app.ads.display.InterstitialAdManager;
import com.ralroza.callrecorder.activity.SplashActivity;

public final class SplashActivityAccessCheckListener implements InterstitialAdManager.AdClosedListener {
    public final SplashActivity splashActivity;

    public SplashActivityAccessCheckListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override//app.ads.display.InterstitialAdManager.AdClosedListener
    public final void onAdClosed(boolean completed) {
        splashActivity.onAccessCheckResult(completed);
    }
}
