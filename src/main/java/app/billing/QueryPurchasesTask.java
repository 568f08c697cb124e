/*
 * Deferred call that replays the owned purchases once the billing connection has been set up.
 */
package app.billing;

public final class QueryPurchasesTask implements Runnable {
    public final BillingManager manager;

    public QueryPurchasesTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.queryPurchases();
    }
}
