/*
 * Creates a 4-digit PIN in two passes. The first complete entry is held in firstPin, and the
 * second must match it before PasscodeStore saves it and the activity finishes with RESULT_OK. On
 * a mismatch, resetRunnable clears only the current input after 500 ms and keeps firstPin, so the
 * user repeats just the confirmation. onReset discards everything and returns to the first prompt.
 */
package com.ralroza.callrecorder.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.widget.DialpadView;
import com.ralroza.callrecorder.widget.PasscodeView;

import app.callrecorder.core.PasscodeStore;

public class CreatePin extends BaseActivity implements DialpadView.OnDialpadListener {
    public StringBuilder input = new StringBuilder();
    public TextView introView;
    public PasscodeView passcodeView;
    public DialpadView dialpadView;
    public Handler handler = new Handler();
    public String firstPin;
    /**
     * Set after a mismatch so that resetRunnable restores the confirm prompt instead of the enter
     * prompt.
     */
    public boolean confirming;
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            input = new StringBuilder();
            passcodeView.setSelectedCount(0);
            dialpadView.setBackspaceVisible(false);
            introView.setText(confirming ? R.string.confirm_pin : R.string.enter_pin);
        }
    };

    @Override
    public void onReset() {
        // Drops a pending delayed reset so it cannot overwrite the fresh "enter pin" prompt.
        handler.removeCallbacks(resetRunnable);
        confirming = false;
        input = new StringBuilder();
        firstPin = null;
        introView.setText(R.string.enter_pin);
        dialpadView.setResetVisible(false);
        dialpadView.setBackspaceVisible(false);
        passcodeView.setSelectedCount(0);
    }

    @Override
    public void onDigit(int digit) {
        // Taps beyond four digits are ignored. During the 500 ms after a mismatch the input still
        // holds 4 digits, so extra taps do nothing until the reset runs.
        if (input.length() < 4) {
            input.append(digit);
            passcodeView.setSelectedCount(input.length());
            if (input.length() == 4) {
                if (firstPin == null) {
                    introView.setText(R.string.confirm_pin);
                    dialpadView.setResetVisible(true);
                    passcodeView.setSelectedCount(0);
                    // For example, entering 1,2,3,4 stores "1234" and empties the input for the
                    // confirmation pass.
                    firstPin = input.toString();
                    input = new StringBuilder();
                } else if (firstPin.equals(input.toString())) {
                    PasscodeStore.savePasscode(input.toString());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    confirming = true;
                    introView.setText(R.string.pin_does_not_match);
                    handler.postDelayed(resetRunnable, 500);
                }
            }
        }
        dialpadView.setBackspaceVisible(input.length() > 0);
    }

    @Override
    public void onBackspace() {
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
            passcodeView.setSelectedCount(input.length());
        }
        dialpadView.setBackspaceVisible(input.length() > 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        introView = findViewById(R.id.tv_lock_intro);
        passcodeView = findViewById(R.id.passcode_view);
        dialpadView = findViewById(R.id.dialpad_view);
        findViewById(R.id.btn_more).setVisibility(View.GONE);
        // Ads are hidden while no passcode exists yet.
        if (!PasscodeStore.hasPasscode()) {
            setAdsVisible(false);
        }
        dialpadView.setOnButtonClickListener(this);
    }
}
