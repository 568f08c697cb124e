package app.billing;

/**
 * Lets queryIfReady run querySkuDetails through runWhenConnected.
 */
public final class SkuDetailsTask implements Runnable {
    public final BillingManager manager;

    public SkuDetailsTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.querySkuDetails();
    }
}
