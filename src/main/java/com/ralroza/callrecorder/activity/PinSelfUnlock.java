/*
 * Unlock screen that checks a four-digit PIN typed on a DialpadView. Each digit is appended to
 * enteredPin and mirrored in the PasscodeView. At four digits the PIN is verified against
 * PasscodeStore: a match sets RESULT_OK and finishes, and a mismatch shows an error and clears the
 * entry after a delay. The overflow button opens a menu that leads to ForgotPassword.
 */
package com.ralroza.callrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.widget.DialpadView;
import com.ralroza.callrecorder.widget.PasscodeView;

import app.ui.listener.PinSelfUnlockMoreClickListener;
import app.ui.listener.PinSelfUnlockMenuItemListener;
import app.callrecorder.core.PasscodeStore;
import app.callrecorder.core.AppPreferences;

public class PinSelfUnlock extends BaseActivity implements DialpadView.OnDialpadListener {
	/**
	 * Holds at most four digits. The resetPinRunnable replaces it rather than clearing it.
	 */
	public StringBuilder enteredPin = new StringBuilder();
	public TextView lockIntroText;
	public PasscodeView passcodeView;
	public DialpadView dialpadView;
	public Handler handler = new Handler();
	/**
	 * Posted 500 ms after a wrong PIN. It clears the entry, the dots, the backspace key and the
	 * error text.
	 */
	public Runnable resetPinRunnable = new Runnable() {
		@Override
		public void run() {
			enteredPin = new StringBuilder();
			passcodeView.setSelectedCount(0);
			dialpadView.setBackspaceVisible(false);
			lockIntroText.setText(R.string.enter_pin);
		}
	};

	@Override
	public void onReset() {
	}

	@Override
	public void onDigit(int digit) {
		// Once four digits are stored, further digits are ignored until the reset runs. For
		// example, typing 1, 2, 3 and a wrong 4 shows the mismatch text and accepts nothing more
		// for half a second.
		if (enteredPin.length() < 4) {
			enteredPin.append(digit);
			passcodeView.setSelectedCount(enteredPin.length());
			if (enteredPin.length() == 4) {
				if (PasscodeStore.verifyPasscode(enteredPin.toString())) {
					// On success the stored verification_code key is removed before the caller
					// receives RESULT_OK.
					AppPreferences.removeKeys("verification_code");
					this.setResult(Activity.RESULT_OK);
					this.finish();
				} else {
					lockIntroText.setText(R.string.pin_does_not_match);
					handler.postDelayed(resetPinRunnable, 500L);
				}
			}
		}
		// Runs even when a digit was ignored, so backspace visibility always matches the stored
		// length.
		dialpadView.setBackspaceVisible(enteredPin.length() > 0);
	}

	@Override
	public void onBackspace() {
		if (enteredPin.length() > 0) {
			enteredPin.deleteCharAt(enteredPin.length() - 1);
			passcodeView.setSelectedCount(enteredPin.length());
		}
		dialpadView.setBackspaceVisible(enteredPin.length() > 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		lockIntroText = findViewById(R.id.tv_lock_intro);
		passcodeView = findViewById(R.id.passcode_view);
		dialpadView = findViewById(R.id.dialpad_view);
		findViewById(R.id.btn_more).setOnClickListener(new PinSelfUnlockMoreClickListener(this));
		dialpadView.setOnButtonClickListener(this);
	}

	/**
	 * Returns true only for the forgot-password item, which opens ForgotPassword without finishing
	 * this screen.
	 */
	public boolean handleMenuItem(MenuItem item) {
		if (item.getItemId() == R.id.action_forgot_password) {
			startActivity(new Intent(this, ForgotPassword.class));
			return true;
		}
		return false;
	}

	public void showMoreMenu(View view) {
		PopupMenu popup = new PopupMenu(this, view);
		popup.inflate(R.menu.unlock_popup);
		popup.setOnMenuItemClickListener(new PinSelfUnlockMenuItemListener(this));
		popup.show();
	}
}
