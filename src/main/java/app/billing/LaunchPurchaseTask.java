/*
 * Deferred call that launches the purchase flow for a product-details list once the billing
 * connection is ready.
 */
package app.billing;

import java.util.List;

public final class LaunchPurchaseTask implements Runnable {
    public final BillingManager manager;
    public final List purchases;

    public LaunchPurchaseTask(BillingManager manager, List purchases) {
        this.manager = manager;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        manager.launchPurchaseFlow(purchases);
    }
}
