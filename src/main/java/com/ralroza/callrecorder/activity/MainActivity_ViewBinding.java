/*
 * Connects MainActivity to its layout after the superclass has bound the banner. It fills the
 * drawer, toolbar, pager, tabs, loading overlay, folder-picker preference, PIN switch and
 * remove-ads preference fields. It also attaches click handlers to six preference rows, which call
 * removeAds(), onPrefPinProtectionClicked(), privacyPolicy(), showMoreApps(), rateApp() and
 * shareApp() on the activity. unbind() nulls the fields, strips the six listeners and then
 * delegates to BaseActivity_ViewBinding.unbind() to clear the banner, and calling it twice throws.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;
import com.ralroza.mp.MaterialFilePickerPreference;
import com.ralroza.mp.MaterialStandardPreference;
import com.ralroza.widget.SwipeViewPager;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MainActivity target;

    /**
     * These six views carry click listeners and are remembered only so unbind() can detach them.
     * Without that step the listeners, which capture target, would stay attached to the views.
     */
    private View removeAdsView;
    private View pinProtectionView;
    private View privacyPolicyView;
    private View moreAppsView;
    private View rateAppView;
    private View shareAppView;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        super(target, source);
        this.target = target;

        // A reused scratch variable: each click-bound row is fetched into it, stored in its own
        // field and then given a listener.
        View view;
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", SwipeViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        // No type is given here, so mLoadingLayout is bound as a plain View. Every lookup in this
        // constructor throws if its id is missing.
        target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'mLoadingLayout'");
        target.mFolderChooserPreference = Utils.findRequiredViewAsType(source, R.id.folder_chooser_pref, "field 'mFolderChooserPreference'", MaterialFilePickerPreference.class);
        target.mScPinProtection = Utils.findRequiredViewAsType(source, R.id.sc_pin_protection, "field 'mScPinProtection'", SwitchCompat.class);
        // R.id.pref_remove_ads serves twice: as the mRemoveAdsPreference field, which castView
        // requires to be a MaterialStandardPreference, and as the row whose click triggers
        // removeAds().
        view = Utils.findRequiredView(source, R.id.pref_remove_ads, "field 'mRemoveAdsPreference' and method 'removeAds'");
        target.mRemoveAdsPreference = Utils.castView(view, R.id.pref_remove_ads, "field 'mRemoveAdsPreference'", MaterialStandardPreference.class);
        removeAdsView = view;
        // DebouncingOnClickListener drops taps that follow a previous debounced tap too closely,
        // so a quick double tap calls removeAds() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.removeAds();
            }
        });
        // Only a method is bound for this row, so the activity gets no field for it, and
        // onPrefPinProtectionClicked() is called without the clicked view.
        view = Utils.findRequiredView(source, R.id.pref_pin_protection, "method 'onPrefPinProtectionClicked'");
        pinProtectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrefPinProtectionClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.privacy_policy_pref, "method 'privacyPolicy'");
        privacyPolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.privacyPolicy();
            }
        });
        view = Utils.findRequiredView(source, R.id.pref_more_apps, "method 'showMoreApps'");
        moreAppsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showMoreApps();
            }
        });
        view = Utils.findRequiredView(source, R.id.pref_rate_app, "method 'rateApp'");
        rateAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rateApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.pref_share_app, "method 'shareApp'");
        shareAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareApp();
            }
        });
    }

    @Override
    public void unbind() {
        // This level's target is read and nulled first, so a second unbind() throws here and never
        // reaches the superclass check.
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mLoadingLayout = null;
        target.mFolderChooserPreference = null;
        target.mScPinProtection = null;
        target.mRemoveAdsPreference = null;

        // Each listener is removed before its reference is dropped, which leaves no view holding
        // target through an anonymous listener.
        removeAdsView.setOnClickListener(null);
        removeAdsView = null;
        pinProtectionView.setOnClickListener(null);
        pinProtectionView = null;
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        moreAppsView.setOnClickListener(null);
        moreAppsView = null;
        rateAppView.setOnClickListener(null);
        rateAppView = null;
        shareAppView.setOnClickListener(null);
        shareAppView = null;

        // Runs last, so bannerAds is cleared only after this class has released everything it
        // bound.
        super.unbind();
    }
}
