/*
 * Stand-in for the Audience Network SDK, which is not served here: a plain stand-in that loads no
 * ad. A load always fails through the listener, on the main looper, so the app's fallbacks and
 * no-ad paths run; nothing is drawn. Only the members the app calls are here.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    public final int errorCode;
    public final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    // Reports the load of ad as failed, on the main looper (1001 is the network's "no fill").
    static void postNoFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(ad, new AdError(1001, "No fill: stand-in"));
            }
        });
    }
}
