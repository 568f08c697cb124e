/*
 * Robolectric tests of what an unpaid app shows, started through the permission screen and the
 * cancelled splash into MainActivity. They check the remove-ads row, the banner and the
 * interstitial loader. One test feeds a purchase update straight to the billing manager, and
 * another stores an ads config before start so the main screen reads it while it is created.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.callrecorder.core.AppPreferences;
import app.promo.RemoteConfigHelper;

/**
 * No store answers here, so the app stays unpaid: the remove-ads row shows and the ads stay
 * on, against ad stand-ins that load nothing.
 */
public class BillingAdsTest extends AppTest {
    MainActivity startMain() {
        // Everything is granted before the start, so the permission screen goes straight to the
        // splash. Cancel on the splash then leads to MainActivity.
        grantAll();
        SplashActivity splash = follow(start(PermissionsActivity.class), SplashActivity.class);
        splash.findViewById(R.id.btn_cancel).performClick();
        return follow(splash, MainActivity.class);
    }

    @Test
    public void unpaidShowsRemoveAdsRowKeepsAdsOnAndThePurchaseCannotStart() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pref_remove_ads).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_ads).getVisibility());
        // The interstitial was asked of AdMob, then of Audience Network; neither has an ad.
        assertTrue(main.interstitialAds.loadFailed);
        assertFalse(main.interstitialAds.isAdReady());

        // Billing never connected, so the purchase cannot start. The dialog says so and the pro
        // flag stays false.
        main.findViewById(R.id.pref_remove_ads).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.billing_not_initialized), message.getText().toString());
        assertFalse(RemoteConfigHelper.isProVersionPurchased(main));
    }

    @Test
    public void aPurchaseUpdateWhoseSignatureFailsLeavesTheAppUnpaid() throws Exception {
        MainActivity main = startMain();
        // The second argument is the signature the billing manager checks against the purchase
        // JSON. It does not verify, so the update must be dropped.
        Purchase purchase = new Purchase("{\"productId\":\"com.ralroza.callrecorder.pro\","
                + "\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "c2lnbmF0dXJl");
        // Response code 0 is BillingResponseCode.OK, which leaves the signature check as the only
        // reason to reject the purchase.
        main.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(purchase));
        assertFalse(RemoteConfigHelper.isProVersionPurchased(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pref_remove_ads).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_ads).getVisibility());
    }

    @Test
    public void adsConfigDateStillToComeKeepsEveryAdOff() {
        // Stored before startMain, because MainActivity reads it at creation. The dateShowAds
        // value is still to come, so the banner is gone and no AdMob interstitial is built.
        // Nothing was bought, so the remove-ads row still shows.
        AppPreferences.putString("ads_config",
                "{\"dateShowAds\":\"01012999\",\"dateShowMoreApps\":\"01012021\",\"dateShowOther\":\"01012021\"}");
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.banner_ads).getVisibility());
        assertNull(main.interstitialAds.admobInterstitial);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pref_remove_ads).getVisibility());
    }
}
