/*
 * Screen for sending feedback. Users fill in feedback, name and email, then send from the floating
 * button or the toolbar's send item; both paths end in onClick. onClick validates the three fields
 * in order, stopping at the first empty one. It then posts them asynchronously through the
 * feedback API together with the device, app name and package. A successful response shows a
 * thank-you dialog, while a failure or non-2xx response shows a toast and keeps the form. An app
 * bar listener shows the send item only while the bar is collapsed.
 */
package com.ralroza.feedback;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import app.lib.feedback.AppBarStateChangeListener;
import app.lib.feedback.ClearErrorRunnable;
import app.lib.feedback.FeedbackApi;
import app.lib.feedback.FinishOnDismissListener;
import com.ralroza.callrecorder.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each input is paired with the TextInputLayout of the same name, which shows its error.
     */
    public EditText feedbackInput, nameInput, emailInput;
    public TextInputLayout feedbackLayout, nameLayout, emailLayout;
    @Nullable
    public MenuItem sendMenuItem;
    /**
     * Bound to the looper of the thread that creates the activity, and holds the delayed
     * error-clearing tasks. validateField empties it before each post, so at most one clear is
     * pending.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The toolbar becomes the action bar, which is where onCreateOptionsMenu puts the send
        // item.
        setSupportActionBar(findViewById(R.id.toolbar));
        findViewById(R.id.fab).setOnClickListener(this);
        feedbackInput = findViewById(R.id.et_feedback);
        nameInput = findViewById(R.id.et_name);
        emailInput = findViewById(R.id.et_email);
        feedbackLayout = findViewById(R.id.til_feedback);
        nameLayout = findViewById(R.id.til_name);
        emailLayout = findViewById(R.id.til_email);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // Registered before the menu exists, which is why the callback below checks for null.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
                if (sendMenuItem != null) {
                    // sendMenuItem stays null until the options menu is created, and state changes
                    // before then are ignored. The item shows only while collapsed.
                    sendMenuItem.setVisible(state == COLLAPSED);
                }
            }
        });
    }

    public final String getAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as a literal string, held in nonLocalizedLabel
        // instead of a resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
                : getString(stringId);
    }

    public final String validateField(EditText editText, TextInputLayout textInputLayout) {
        // The text is trimmed, so input made only of spaces counts as empty.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            textInputLayout.setError(getString(R.string.not_be_empty));
            // Cancels every pending task on the shared handler, including clears scheduled for
            // other fields. It then posts this field's clear to run 1.5 s later.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ClearErrorRunnable(textInputLayout), 1500);
            // Moves focus to the empty field so the user can fill it.
            editText.requestFocus();
            return null;
        }
        // A clear cancelled for another field's error must not leave this one's shown.
        textInputLayout.setError(null);
        return text;
    }

    /**
     * Removes the error shown on the given field.
     */
    public static void clearError(TextInputLayout layout) {
        layout.setError(null);
    }

    /**
     * Finishes the activity once the thank-you dialog is dismissed.
     *
     * @param dialog The dialog that was dismissed
     */
    public void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Validation runs in the order feedback, name, email. Returning at the first failure means
        // only one error shows at a time, and TextUtils.isEmpty also covers the null that
        // validateField returns on failure.
        final String feedback = validateField(feedbackInput, feedbackLayout);
        if (TextUtils.isEmpty(feedback)) {
            return;
        }
        final String name = validateField(nameInput, nameLayout);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        final String userEmail = validateField(emailInput, emailLayout);
        if (TextUtils.isEmpty(userEmail)) {
            return;
        }
        // The device is sent as the manufacturer and model joined by a space.
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        FeedbackApi.getService().sendFeedback(name, userEmail, device, getAppName(), getPackageName(),
                feedback).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // The user may have left while the request was in flight, so no UI is shown on a
                // finishing activity.
                if (isFinishing()) return;
                if (!response.isSuccessful()) {
                    // A non-2xx status such as 500 is routed into onFailure as IOException("HTTP
                    // 500"). The user then sees the same toast as for a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Shown once the server has the feedback. It is not cancelable, so it closes only
                // through OK, and its dismiss listener finishes the activity.
                new MaterialAlertDialogBuilder(FeedbackActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.thank_you_for_your_feedback)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(new FinishOnDismissListener(FeedbackActivity.this))
                        .show();
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // The feedback is kept in the form, to be sent again.
                if (isFinishing()) return;
                Toast.makeText(FeedbackActivity.this, R.string.msg_feedback_not_sent, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        // Kept so the app bar callback can toggle it. Until the first state change, its visibility
        // comes from the menu resource.
        sendMenuItem = menu.findItem(R.id.action_send_feedback);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_send_feedback) {
            // onClick ignores its view argument, so passing null is acceptable.
            onClick(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
