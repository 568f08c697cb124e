/*
 * Forwards every purchase-flow update from the billing client to the manager, which checks the
 * list and then sets or clears the pro flag.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class PurchaseQueryListener implements PurchasesUpdatedListener {
    public final BillingManager manager;

    public PurchaseQueryListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List purchases) {
        manager.onPurchasesUpdated(result, purchases);
    }
}
