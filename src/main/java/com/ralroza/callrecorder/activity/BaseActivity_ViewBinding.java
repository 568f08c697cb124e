/*
 * Fills BaseActivity's bannerAds field from the given root view and clears it again in unbind().
 * The activity bindings that extend this class call its unbind() as their last step.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;
import com.ralroza.firebase.ads.BannerAds;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        // This lookup is optional: a layout without R.id.banner_ads leaves bannerAds null instead
        // of failing, so code reading the field must allow for null.
        target.bannerAds = Utils.findOptionalViewAsType(source, R.id.banner_ads, "field 'bannerAds'", BannerAds.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannerAds = null;
    }
}
