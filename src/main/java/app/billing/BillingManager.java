/*
 * Wraps the Play Billing client to unlock and re-check a single in-app product for the activity.
 * Construction connects and then replays owned purchases. queryIfReady looks up the product's
 * details, and a successful lookup launches the purchase flow, whose result comes back through the
 * purchases-updated listener. Every result ends in handlePurchases or notifyFailure, which write
 * the pro flag through RemoteConfigHelper and tell the optional listener. The connected flag is
 * shared by all paths: runWhenConnected runs a task at once when it is set and otherwise connects
 * first, while small listener and task classes forward callbacks to the methods here.
 */
package app.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.shared.promo.R;
import app.promo.RemoteConfigHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

public class BillingManager {
    public final Activity activity;
    public BillingClient billingClient;
    public final BillingListener listener;
    /**
     * Set true only after a setup result of 0 (OK) and reset when the service disconnects, so the
     * next runWhenConnected call reconnects before running its task.
     */
    public boolean connected;

    public BillingManager(@NonNull Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // The billing library requires pending purchases to be enabled before build().
        builder.enablePendingPurchases();
        builder.setListener(new PurchaseQueryListener(this));

        billingClient = builder.build();
        // Replays already owned purchases as soon as the first connection succeeds, so the stored
        // pro flag is re-checked on every construction.
        runWhenConnected(new QueryPurchasesTask(this));
    }

    /**
     * Static helpers let the anonymous connection listener update this manager; setConnected
     * returns the value it stored.
     */
    public static boolean setConnected(BillingManager manager, boolean connected) {
        manager.connected = connected;
        return connected;
    }

    public static void onSetupFailed(BillingManager manager) {
        manager.notifyFailure();
    }

    // Checks the purchase data against its signature; any error counts as invalid.
    public static boolean verifySignature(Purchase purchase) {
        String base64Key = "YOUR_BASE64_PUBLIC_KEY";
        try {
            return RsaVerifier.verifyPurchase(base64Key, purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Starts a purchase only when already connected; otherwise it shows an error dialog, unless
     * the activity is finishing, and does not try to reconnect.
     */
    public void queryIfReady() {
        if (!connected) {
            if (!activity.isFinishing()) {
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.error)
                        .setMessage(R.string.billing_not_initialized)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
            return;
        }
        runWhenConnected(new SkuDetailsTask(this));
    }

    public void disconnect() {
        billingClient.endConnection();
    }

    /**
     * Runs the task now if connected; otherwise it connects and runs the task only after a setup
     * result of 0 (OK). A failed setup drops the task and takes the failure path, which clears the
     * pro flag.
     */
    public final void runWhenConnected(final Runnable task) {
        if (connected) {
            task.run();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        setConnected(BillingManager.this, true);
                        if (task != null) {
                            task.run();
                        }
                    } else {
                        onSetupFailed(BillingManager.this);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    setConnected(BillingManager.this, false);
                }
            });
        }
    }

    /**
     * Asks asynchronously for the details of the single pro product; PurchasesListListener hands
     * the answer to onPurchasesQueried.
     */
    public void querySkuDetails() {
        BillingClient client = billingClient;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Collections.singletonList("com.ralroza.callrecorder.pro"));
        params.setType("inapp");
        client.querySkuDetailsAsync(params.build(), new PurchasesListListener(this));
    }

    /**
     * Receives results of the purchase flow; a cancelled or failed flow has a non-zero code and so
     * ends in notifyFailure.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        handlePurchases(billingResult.getResponseCode(), purchases);
    }

    /**
     * Reads the client's in-app purchases synchronously, so it must run after a connection is set
     * up, as QueryPurchasesTask does.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        handlePurchases(result.getBillingResult().getResponseCode(), result.getPurchasesList());
    }

    /**
     * Launches the flow for the first entry whose SKU is the pro product; a list without that SKU
     * launches nothing.
     */
    public void launchPurchaseFlow(List productDetails) {
        if (activity.isFinishing()) return;
        for (int i = 0; i < productDetails.size(); i++) {
            SkuDetails product = (SkuDetails) productDetails.get(i);
            if ("com.ralroza.callrecorder.pro".equals(product.getSku())) {
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                flowParams.setSkuDetails(product);
                billingClient.launchBillingFlow(activity, flowParams.build());
                break;
            }
        }
    }

    /**
     * The list holds product details, not purchases. An OK result with at least one entry launches
     * the flow; an empty or failed result does nothing.
     */
    public void onPurchasesQueried(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0 && purchases != null && purchases.size() > 0) {
            runWhenConnected(new LaunchPurchaseTask(this, purchases));
        }
    }

    /**
     * Only a failed acknowledgement matters here: it reverses the unlock that handlePurchases has
     * already granted.
     */
    public void onAcknowledged(BillingResult result) {
        if (result.getResponseCode() != 0) {
            notifyFailure();
        }
    }

    /**
     * Clears the stored pro flag and notifies the listener, but does nothing at all once the
     * activity is finishing.
     */
    public final void notifyFailure() {
        if (!activity.isFinishing()) {
            RemoteConfigHelper.setProVersionPurchased(activity, false);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    // The first matching, verified and purchased item unlocks the pro version;
    // otherwise the failure path runs.
    public final void handlePurchases(int responseCode, @Nullable List<Purchase> purchases) {
        // Example: an OK result with one signed, purchased pro item unlocks and returns; an OK
        // result with an empty list, or with only unpurchased items, falls through to
        // notifyFailure.
        if (responseCode == 0 && purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getSkus().contains("com.ralroza.callrecorder.pro")
                        && verifySignature(purchase)
                        && purchase.getPurchaseState() == 1) {
                    // Acknowledgement is asynchronous and the unlock below does not wait for it;
                    // PurchaseAckListener reports the result later.
                    if (!purchase.isAcknowledged()) {
                        BillingClient client = billingClient;
                        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                        params.setPurchaseToken(purchase.getPurchaseToken());
                        client.acknowledgePurchase(params.build(), new PurchaseAckListener(this));
                    }
                    if (!activity.isFinishing()) {
                        RemoteConfigHelper.setProVersionPurchased(activity, true);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    // Stops at the first match, so a repeated entry neither acknowledges twice nor
                    // fires onSuccess twice.
                    return;
                }
            }
        }
        notifyFailure();
    }

    /**
     * Receives the outcome of each purchase check; both callbacks run only while the activity is
     * not finishing.
     */
    public interface BillingListener {
        void onFailure();

        void onSuccess();
    }
}
