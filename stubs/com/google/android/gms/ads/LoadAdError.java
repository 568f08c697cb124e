/*
 * Stand-in for the AdMob SDK, which is not served here: a plain stand-in that loads no ad. A load
 * always fails through the listener, on the main looper, so the app's fallbacks and no-ad paths
 * run; nothing is drawn. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public final int code;
    public final String message;
    public final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    // The one error every stand-in load reports (3 is AdMob's "no fill").
    static LoadAdError noFill() {
        return new LoadAdError(3, "No ad: stand-in", "com.google.android.gms.ads");
    }
}
