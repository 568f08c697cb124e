package app.update.listener;

import com.ralroza.callrecorder.receiver.AppUpdateReceiver;

import app.billing.client.api.BillingStatus;
import app.billing.client.api.SetupCallback;

public final class UpdateResultListener implements SetupCallback {
    public final AppUpdateReceiver receiver;

    public UpdateResultListener(AppUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onSetupFinished(BillingStatus billingResult) {
        receiver.onSetupFinished(billingResult);
    }
}
