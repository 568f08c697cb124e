/*
 * Forwards the result of acknowledging a purchase to the billing manager, where only a failure
 * changes anything, by clearing the pro flag.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class PurchaseAckListener implements AcknowledgePurchaseResponseListener {
    public final BillingManager manager;

    public PurchaseAckListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        manager.onAcknowledged(result);
    }
}
