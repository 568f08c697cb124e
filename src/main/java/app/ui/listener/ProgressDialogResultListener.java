/*
 * Adapts the untyped ResultCallback to MainActivity.restartActivity, passing along the
 * ProgressDialog captured at construction.
 */
package app.ui.listener;

import android.app.ProgressDialog;

import app.callrecorder.core.ResultCallback;
import com.ralroza.callrecorder.activity.MainActivity;

public final class ProgressDialogResultListener implements ResultCallback {
    public final MainActivity mainActivity;
    public final ProgressDialog progressDialog;

    public ProgressDialogResultListener(MainActivity mainActivity, ProgressDialog progressDialog) {
        this.mainActivity = mainActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onResult(Object result) {
        // The cast means a non-Boolean result throws ClassCastException, while null passes through
        // as a null Boolean.
        mainActivity.restartActivity(progressDialog, (Boolean) result);
    }
}
