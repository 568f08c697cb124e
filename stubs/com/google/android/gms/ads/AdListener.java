/*
 * Stand-in for the AdMob SDK, which is not served here: a plain stand-in that loads no ad. A load
 * always fails through the listener, on the main looper, so the app's fallbacks and no-ad paths
 * run; nothing is drawn. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    // Posts the failed load to the listener on the main looper, as the SDK reports on the main thread.
    static void postFailure(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }
}
