/*
 * Keeps an image button below the status bar by giving it a top margin equal to the bar's height.
 * Each constructor runs setupInsets, which on API 19 and up reads the platform status bar height.
 * A positive value is applied as the margin in onAttachedToWindow. On API 20 and up, a zero value
 * installs a window insets listener built from this button instead. Below API 19 nothing changes.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.appcompat.widget.AppCompatImageButton;

import app.callrecorder.adapter.ImageButtonInsetsListener;

public class CustomImageButton extends AppCompatImageButton {
    /**
     * Cached at construction. It stays 0 below API 19 or when the platform resource is missing.
     */
    public int statusBarHeight;

    public CustomImageButton(Context context) {
        super(context);
        setupInsets();
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupInsets();
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupInsets();
    }

    public final void setupInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight();
            if (statusBarHeight <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                setOnApplyWindowInsetsListener(new ImageButtonInsetsListener(this));
            }
        }
    }

    /**
     * Has the insets-listener signature. It copies the top system window inset into the top margin
     * and returns the insets unchanged. The layout params must be MarginLayoutParams or the cast
     * throws.
     */
    public WindowInsets onWindowInsetsApplied(View v, WindowInsets insets) {
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin =
                insets.getSystemWindowInsetTop();
        return insets;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the result at
        // 0. A found dimen is converted to whole pixels, so 24dp at density 2.0 gives 48.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist only once the view has a parent, so the margin is set here rather
        // than in setupInsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarHeight > 0) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = statusBarHeight;
        }
    }
}
