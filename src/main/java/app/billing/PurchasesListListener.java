/*
 * Forwards the product-details lookup result to the manager; although the parameter is named
 * purchases, the list holds product details that may start the purchase flow.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class PurchasesListListener implements SkuDetailsResponseListener {
    public final BillingManager manager;

    public PurchasesListListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List purchases) {
        manager.onPurchasesQueried(result, purchases);
    }
}
