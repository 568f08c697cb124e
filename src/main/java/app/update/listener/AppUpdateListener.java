/*
 * Billing client listener for purchase updates. It passes each BillingResult and purchase list
 * unchanged to AppUpdateReceiver.onPurchasesResponse on the receiver given at construction.
 */
package app.update.listener;

import com.ralroza.callrecorder.receiver.AppUpdateReceiver;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class AppUpdateListener implements PurchasesUpdatedListener {
    public final AppUpdateReceiver receiver;

    public AppUpdateListener(AppUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        receiver.onPurchasesResponse(billingResult, purchases);
    }
}
