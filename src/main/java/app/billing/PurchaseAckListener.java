package app.billing;

import g.a.a.a.b;
import g.a.a.a.g_2;

/**
 * Forwards the acknowledgement result; a non-zero code runs the failure path.
 */
public final class PurchaseAckListener implements b {
    public final BillingManager manager;

    public PurchaseAckListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(g_2 result) {
        manager.onAcknowledged(result);
    }
}
