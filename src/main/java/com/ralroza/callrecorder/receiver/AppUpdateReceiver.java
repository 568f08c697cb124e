/*
 * Runs when its broadcast arrives. It first makes sure the recorder service is in the right state,
 * then, once per install, reconciles the "pro" in-app purchase through the billing client. Until
 * the "billing_2_updated" preference is true, it connects, queries in-app purchases and passes
 * them to handlePurchases. handlePurchases sets the flag when there are no purchases or the pro
 * purchase is already acknowledged; otherwise it requests an acknowledgement, whose OK result
 * reaches onSetupFinished and sets the flag. The billingClient field is shared by all these
 * callbacks and must be built before any of them runs.
 */
package com.ralroza.callrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.billing.BillingManager;
import app.update.listener.AppUpdateListener;
import app.update.listener.UpdateResultListener;
import app.callrecorder.core.AppPreferences;

import java.util.List;

public class AppUpdateReceiver extends BroadcastReceiver {

    /**
     * Built in onReceive. handlePurchases and onSetupFinished end this connection through it, so
     * they rely on onReceive having set it first.
     */
    public BillingClient billingClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.init(context);
        BootReceiver.ensureServiceRunning(context);
        // Once the flag is true, every later broadcast skips billing entirely. Only the service
        // check above runs.
        if (!AppPreferences.getBoolean("billing_2_updated", false)) {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases();
            builder.setListener(new AppUpdateListener(this));
            billingClient = builder.build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // If setup is not OK, nothing is queried and the flag stays false, so the next
                    // broadcast tries the whole sequence again.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The static helpers receive the outer receiver explicitly because this
                        // code runs inside the anonymous listener.
                        Purchase.PurchasesResult result = getBillingClient(AppUpdateReceiver.this).queryPurchases(BillingClient.SkuType.INAPP);
                        processPurchaseResult(AppUpdateReceiver.this, result.getBillingResult().getResponseCode(), result.getPurchasesList());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    public static BillingClient getBillingClient(AppUpdateReceiver appUpdateReceiver) {
        return appUpdateReceiver.billingClient;
    }

    public static void processPurchaseResult(AppUpdateReceiver context, int responseCode, List<Purchase> purchases) {
        context.handlePurchases(responseCode, purchases);
    }

    /**
     * An OK result with a null or empty list counts as done: the flag is set and the connection
     * closes. For a non-empty list, the first purchase that passes all checks decides the outcome.
     * If no purchase matches, the method returns without setting the flag or ending the
     * connection.
     */
    public final void handlePurchases(int resultCode, List<Purchase> purchases) {
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null || purchases.isEmpty()) {
                AppPreferences.putBoolean("billing_2_updated", true);
                billingClient.endConnection();
                return;
            }
            for (Purchase purchase : purchases) {
                // A purchase must include the pro SKU, pass signature verification and be in the
                // PURCHASED state. Pending purchases are skipped, for example.
                if (purchase.getSkus().contains("com.ralroza.callrecorder.pro")
                        && BillingManager.verifySignature(purchase)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (purchase.isAcknowledged()) {
                        AppPreferences.putBoolean("billing_2_updated", true);
                        billingClient.endConnection();
                    } else {
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new UpdateResultListener(this));
                    }
                    // Later purchases in the list are never examined once one has matched.
                    return;
                }
            }
        } else {
            // A failed query closes the connection without setting the flag, so the reconciliation
            // repeats on a later broadcast.
            billingClient.endConnection();
        }
    }

    /**
     * Receives the acknowledgement result. Only OK marks billing as updated, but the connection
     * ends either way.
     */
    public void onSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppPreferences.putBoolean("billing_2_updated", true);
        }
        billingClient.endConnection();
    }

    /**
     * Feeds purchase updates into the same handlePurchases path used for the initial query.
     */
    public void onPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        handlePurchases(billingResult.getResponseCode(), purchases);
    }
}
