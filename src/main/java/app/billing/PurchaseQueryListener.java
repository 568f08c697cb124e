package app.billing;

import g.a.a.a.g_2;
import g.a.a.a.j_2;

import java.util.List;

/**
 * Registered on the client builder, so every purchase update goes through handlePurchases.
 */
public final class PurchaseQueryListener implements j_2 {
    public final BillingManager manager;

    public PurchaseQueryListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(g_2 result, List purchases) {
        manager.onPurchasesUpdated(result, purchases);
    }
}
