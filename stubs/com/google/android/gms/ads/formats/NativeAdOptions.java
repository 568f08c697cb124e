/*
 * Stand-in for the AdMob SDK, which is not served here: a plain stand-in that loads no ad. A load
 * always fails through the listener, on the main looper, so the app's fallbacks and no-ad paths
 * run; nothing is drawn. Only the members the app calls are here.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    public static class Builder {

        /**
         * Ignored here; the SDK applies these options to video in native ads.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
