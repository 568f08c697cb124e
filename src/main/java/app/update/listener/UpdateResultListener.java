/*
 * Billing client listener for acknowledge-purchase responses. It passes the BillingResult
 * unchanged to AppUpdateReceiver.onSetupFinished on the receiver given at construction.
 */
package app.update.listener;

import com.ralroza.callrecorder.receiver.AppUpdateReceiver;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class UpdateResultListener implements AcknowledgePurchaseResponseListener {
    public final AppUpdateReceiver receiver;

    public UpdateResultListener(AppUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        receiver.onSetupFinished(billingResult);
    }
}
