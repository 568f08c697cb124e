package app.update.listener;

import com.ralroza.callrecorder.receiver.AppUpdateReceiver;

import app.billing.client.api.BillingStatus;
import app.billing.client.api.PurchasesCallback;

import java.util.List;

public final class AppUpdateListener implements PurchasesCallback {
    public final AppUpdateReceiver receiver;

    public AppUpdateListener(AppUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onPurchases(BillingStatus billingResult, List purchases) {
        receiver.onPurchasesResponse(billingResult, purchases);
    }
}
