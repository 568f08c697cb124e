package app.billing;

import g.a.a.a.g_2;
import g.a.a.a.m;

import java.util.List;

/**
 * Receives the product details query result and hands it to onPurchasesQueried.
 */
public final class PurchasesListListener implements m {
    public final BillingManager manager;

    public PurchasesListListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(g_2 result, List purchases) {
        manager.onPurchasesQueried(result, purchases);
    }
}
