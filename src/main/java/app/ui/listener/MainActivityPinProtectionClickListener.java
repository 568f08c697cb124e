/*
 * The clicked View reaches onPinProtectionClick as the same object; the listener adds no checks of
 * its own, so a null activity passed in would only fail on the first click.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Forwards clicks to onPinProtectionClick and holds the activity while it stays registered.
 */
public final class MainActivityPinProtectionClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityPinProtectionClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.onPinProtectionClick(view);
    }
}
