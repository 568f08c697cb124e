/*
 * Resets the app passcode with an emailed code. Sending generates an 8-character code, stores it
 * in AppPreferences under "verification_code", shows a loading dialog and runs SendMailTask. If
 * that task does not succeed, delivery falls back to the OTP service, then the report endpoint,
 * then SendGrid, and only the last one shows an error. Any completed delivery enables code entry.
 * A matching code deletes the passcode and restarts the app at PermissionsActivity in a new task.
 * onDestroy cancels every pending call and task and removes the stored code.
 */
package com.ralroza.callrecorder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ralroza.callrecorder.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import app.callrecorder.core.AppPreferences;
import app.callrecorder.core.OtpClient;
import app.callrecorder.core.PasscodeStore;
import app.callrecorder.core.ReportClient;
import app.callrecorder.core.SendGridClient;
import app.callrecorder.core.SendMailTask;
import app.promo.RemoteConfigHelper;

import java.security.SecureRandom;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends BaseActivity {
    public AlertDialog progressDialog;
    /**
     * One call per delivery channel. Each field is set back to null in its own callback so
     * onDestroy only cancels calls that are still in flight.
     */
    public Call<Void> reportCall, otpCall, sendGridCall;
    /**
     * SecureRandom is the source for the characters of the verification code.
     */
    public Random random = new SecureRandom();
    public AsyncTask resetTask;
    public EditText codeInput;
    public Button sendCodeButton;
    public TextInputLayout codeInputLayout;
    public Button resetButton;
    /**
     * Posted 1000 ms after an invalid-code error to clear it.
     */
    public Runnable clearErrorRunnable = new Runnable() {
        @Override
        public void run() {
            codeInputLayout.setError(null);
        }
    };

    /**
     * Any previous report call is cancelled so only one response can drive the flow.
     */
    public final void sendCodeByReport() {
        if (reportCall != null) {
            reportCall.cancel();
            reportCall = null;
        }
        // The recipient comes from "security_email" and the message body embeds the stored
        // verification code.
        reportCall = ReportClient.getReportService().postReport(
                RemoteConfigHelper.getReportUrl(),
                AppPreferences.getString("security_email", null),
                getString(R.string.app_name),
                getString(R.string.reset_password),
                getString(R.string.reset_password_mail_content_2,
                        AppPreferences.getString("verification_code", null)),
                ReportClient.getAppChecksum(this));
        reportCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                reportCall = null;
                // Ignores a response that arrives after the screen has started finishing, so no
                // views or dialogs are touched.
                if (isFinishing()) return;
                // Only HTTP 200 counts as delivered; any other status moves on to SendGrid.
                if (response.code() == 200) {
                    dismissLoading();
                    setFormEnabled(true);
                } else {
                    sendCodeBySendGrid();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                reportCall = null;
                if (isFinishing()) return;
                sendCodeBySendGrid();
            }
        });
    }

    public final void sendCodeBySendGrid() {
        if (sendGridCall != null) {
            sendGridCall.cancel();
            sendGridCall = null;
        }
        sendGridCall = SendGridClient.getSendGridService().sendMail(
                RemoteConfigHelper.getSendgridBearer(), new SendGridClient.MailRequest(this));
        sendGridCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                sendGridCall = null;
                if (isFinishing()) return;
                dismissLoading();
                // SendGrid reports an accepted mail with 202. Because this is the last channel,
                // any other status ends the flow with an error.
                if (response.code() == 202) {
                    setFormEnabled(true);
                } else {
                    showSendCodeError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                sendGridCall = null;
                if (isFinishing()) return;
                dismissLoading();
                showSendCodeError();
            }
        });
    }

    public final void showSendCodeError() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.msg_send_code_error)
                .setPositiveButton(R.string.ok, null)
                .show();
        // The code is discarded so it can no longer be confirmed, and the form returns to the
        // state where a new code can be sent.
        AppPreferences.removeKeys("verification_code");
        setFormEnabled(false);
    }

    public final void showLoading() {
        // A single non-cancelable dialog is created once and reused for later sends.
        if (progressDialog == null) {
            progressDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.dialog_loading)
                    .setCancelable(false)
                    .show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * True means a code is pending: the send button is disabled, and the reset button and code
     * input are enabled with focus moved to the input. False reverses this.
     */
    public final void setFormEnabled(boolean hasVerificationCode) {
        if (hasVerificationCode) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(0xFF757575);
            resetButton.setEnabled(true);
            resetButton.setTextColor(Color.WHITE);
            codeInput.setEnabled(true);
            codeInput.requestFocus();
        } else {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(Color.WHITE);
            resetButton.setEnabled(false);
            resetButton.setTextColor(0xFF757575);
            codeInput.setEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        sendCodeButton = findViewById(R.id.btn_send_code);
        codeInput = findViewById(R.id.et_reset_code);
        codeInputLayout = findViewById(R.id.til_reset_code);
        resetButton = findViewById(R.id.btn_reset_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EditText securityEmailInput = findViewById(R.id.et_security_email);
        securityEmailInput.setText(AppPreferences.getString("security_email", ""));
        resetButton.setOnClickListener(this::onConfirmCodeClick);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        // Restores the entry state if a code is already stored when the screen is created.
        setFormEnabled(!TextUtils.isEmpty(AppPreferences.getString("verification_code", "")));
    }

    @Override
    public void onDestroy() {
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
        if (otpCall != null) {
            otpCall.cancel();
            otpCall = null;
        }
        if (reportCall != null) {
            reportCall.cancel();
            reportCall = null;
        }
        if (sendGridCall != null) {
            sendGridCall.cancel();
            sendGridCall = null;
        }
        // Removing the code here means a code is only valid while this screen stays alive.
        AppPreferences.removeKeys("verification_code");
        super.onDestroy();
    }

    public final void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final String generateRandomCode() {
        StringBuilder sb = new StringBuilder();
        final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        // Eight draws from 62 characters give 62^8, about 2.18 × 10^14, possible codes.
        for (int i = 0; i < 8; i++) {
            sb.append(AB.charAt(random.nextInt(AB.length())));
        }
        return sb.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onVerificationResult(boolean hasVerificationCode) {
        // Cleared first so onDestroy does not cancel a task that has already finished.
        resetTask = null;
        if (isFinishing()) return;
        // A true result ends the flow with code entry enabled; false starts the OTP, report and
        // SendGrid fallback chain.
        if (hasVerificationCode) {
            dismissLoading();
            setFormEnabled(true);
        } else {
            sendCodeByOtp();
        }
    }

    // On failure this falls back to the report service, then to SendGrid.
    public final void sendCodeByOtp() {
        if (otpCall != null) {
            otpCall.cancel();
            otpCall = null;
        }
        otpCall = OtpClient.getOtpService().sendOtp(new OtpClient.OtpRequest(this));
        otpCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                otpCall = null;
                if (isFinishing()) return;
                // Only HTTP 200 counts as delivered; any other status or a failure moves on to the
                // report endpoint.
                if (response.code() == 200) {
                    dismissLoading();
                    setFormEnabled(true);
                } else {
                    sendCodeByReport();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                otpCall = null;
                if (isFinishing()) return;
                sendCodeByReport();
            }
        });
    }

    public void onConfirmCodeClick(View view) {
        // Cancels any pending clear so a new error stays visible for the full 1000 ms.
        codeInputLayout.removeCallbacks(clearErrorRunnable);
        if (codeInput.getText().toString().equals(
                AppPreferences.getString("verification_code", ""))) {
            PasscodeStore.deletePasscode();
            AppPreferences.removeKeys("verification_code");
            // These flags clear the existing back stack, so the app restarts at the permissions
            // screen in a new task.
            Intent i = new Intent(getApplicationContext(), PermissionsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            codeInputLayout.setError(getString(R.string.msg_invalid_reset_code));
            codeInputLayout.postDelayed(clearErrorRunnable, 1000);
        }
    }

    public void onSendCodeClick(View view) {
        // The code is stored before sending because the delivery paths read it from preferences,
        // as sendCodeByReport does directly.
        AppPreferences.putString("verification_code", generateRandomCode());
        showLoading();
        // Cancels a previous send so only the newest task reports back through
        // onVerificationResult.
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
        resetTask = new SendMailTask(this, this::onVerificationResult).execute();
    }
}
