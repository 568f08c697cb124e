package app.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.shared.promo.R;
import app.promo.RemoteConfigHelper;

import g.a.a.a.g_2;
import g.a.a.a.i_2;
import g.a.a.a.k_2;
import g.a.a.a.l;

import java.util.Collections;
import java.util.List;

/**
 * Flow: querySkuDetails, then onPurchasesQueried, then launchPurchaseFlow; purchase results then
 * reach handlePurchases.
 */
public class BillingManager {
    public final Activity activity;
    public g.a.a.a.c billingClient;
    public final BillingListener listener;
    public boolean connected;

    public BillingManager(@NonNull Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        g.a.a.a.c.a builder = g.a.a.a.c.d(activity);
        builder.b();
        // Purchase updates from the flow arrive here and are checked by handlePurchases.
        builder.c(new PurchaseQueryListener(this));

        billingClient = builder.a();
        // Connects first; existing purchases are checked as soon as setup succeeds.
        runWhenConnected(new QueryPurchasesTask(this));
    }

    public static boolean setConnected(BillingManager manager, boolean connected) {
        manager.connected = connected;
        return connected;
    }

    public static void onSetupFailed(BillingManager manager) {
        manager.notifyFailure();
    }

    // Checks the purchase data against its signature; any error counts as invalid.
    public static boolean verifySignature(i_2 purchase) {
        String base64Key = "YOUR_BASE64_PUBLIC_KEY";
        try {
            return RsaVerifier.verifyPurchase(base64Key, purchase.a(), purchase.d());
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * When not connected this only shows an error and does not try to connect.
     */
    public void queryIfReady() {
        if (!connected) {
            // No dialog is shown over an activity that is finishing.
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

    /**
     * The connected flag is not changed here.
     */
    public void disconnect() {
        billingClient.b();
    }

    /**
     * When not connected, a new connection is started and the task runs only after a response code
     * of 0. Any other code runs the failure path and the task is dropped.
     */
    public final void runWhenConnected(final Runnable task) {
        if (connected) {
            task.run();
        } else {
            billingClient.g(new g.a.a.a.e() {
                @Override
                public void a(@NonNull g_2 billingResult) {
                    if (billingResult.a() == 0) {
                        setConnected(BillingManager.this, true);
                        if (task != null) {
                            task.run();
                        }
                    } else {
                        onSetupFailed(BillingManager.this);
                    }
                }

                @Override
                public void b() {
                    // Clearing the flag makes the next call start a new connection.
                    setConnected(BillingManager.this, false);
                }
            });
        }
    }

    public void querySkuDetails() {
        g.a.a.a.c client = billingClient;
        l.a params = l.c();
        // Only the pro product is requested, as an "inapp" item.
        params.b(Collections.singletonList("com.ralroza.callrecorder.pro"));
        params.c("inapp");
        client.f(params.a(), new PurchasesListListener(this));
    }

    public void onPurchasesUpdated(g_2 billingResult, List purchases) {
        handlePurchases(billingResult.a(), purchases);
    }

    public void queryPurchases() {
        // The result comes back directly, so no listener is involved; it is handled like a
        // purchase update.
        i_2.a result = billingClient.e("inapp");
        handlePurchases(result.a().a(), result.b());
    }

    public void launchPurchaseFlow(List productDetails) {
        // Nothing is launched for a finishing activity.
        if (activity.isFinishing()) return;
        // Only the first entry with the pro id starts a flow. Without such an entry nothing
        // happens.
        for (int i = 0; i < productDetails.size(); i++) {
            k_2 product = (k_2) productDetails.get(i);
            if ("com.ralroza.callrecorder.pro".equals(product.b())) {
                g.a.a.a.f.a flowParams = g.a.a.a.f.e();
                flowParams.b(product);
                billingClient.c(activity, flowParams.a());
                break;
            }
        }
    }

    public void onPurchasesQueried(g_2 result, List purchases) {
        // A failed or empty result is dropped without any failure callback.
        if (result.a() == 0 && purchases != null && purchases.size() > 0) {
            runWhenConnected(new LaunchPurchaseTask(this, purchases));
        }
    }

    public void onAcknowledged(g_2 result) {
        // A failed acknowledgement clears the pro flag again, even after onSuccess has already
        // run.
        if (result.a() != 0) {
            notifyFailure();
        }
    }

    public final void notifyFailure() {
        // When the activity is finishing nothing runs, so the pro flag is left as it was.
        if (!activity.isFinishing()) {
            RemoteConfigHelper.setProVersionPurchased(activity, false);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    // The first matching, verified and purchased item unlocks the pro version;
    // otherwise the failure path runs.
    public final void handlePurchases(int responseCode, @Nullable List<i_2> purchases) {
        // A non-zero code, a null or empty list, or no matching purchase all reach notifyFailure
        // below.
        if (responseCode == 0 && purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                i_2 purchase = purchases.get(i);
                if ("com.ralroza.callrecorder.pro".equals(purchase.e())
                        && verifySignature(purchase)
                        && purchase.b() == 1) {
                    // The pro flag is set before the acknowledgement completes. Its result arrives
                    // later in onAcknowledged.
                    if (!purchase.f()) {
                        g.a.a.a.c client = billingClient;
                        g.a.a.a.a.a_2 params = g.a.a.a.a.b();
                        params.b(purchase.c());
                        client.a(params.a(), new PurchaseAckListener(this));
                    }
                    if (!activity.isFinishing()) {
                        RemoteConfigHelper.setProVersionPurchased(activity, true);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    // Stops at the first match, so there is at most one acknowledgement per call.
                    return;
                }
            }
        }
        notifyFailure();
    }

    public interface BillingListener {
        void onFailure();

        void onSuccess();
    }
}
