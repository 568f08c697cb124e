/*
 * Pushes an image view's content below the status bar by using top padding rather than a margin.
 * On API 19 and up, each constructor reads the platform status bar height, and a positive value
 * becomes the top padding when the view is attached. On API 20 and up, a zero value hands the work
 * to a window insets listener built from this view. No layout params are touched.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.widget.AppCompatImageView;

import app.callrecorder.adapter.ImageViewInsetsListener;

public class CustomImageView extends AppCompatImageView {
    public int statusBarHeight;

    public CustomImageView(Context context) {
        super(context);
        setupInsets();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupInsets();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupInsets();
    }

    public final void setupInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight();
            if (statusBarHeight <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                setOnApplyWindowInsetsListener(new ImageViewInsetsListener(this));
            }
        }
    }

    /**
     * Has the insets-listener signature. It sets the top padding to the top system window inset
     * and returns the insets unchanged. Left, right and bottom padding are reset to 0, which drops
     * any padding set in XML.
     */
    public WindowInsets applyTopPadding(View v, WindowInsets insets) {
        setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        return insets;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // A missing resource yields id 0 and so a height of 0, which sends setupInsets down the
        // listener path.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the same setPadding call as above, so any other padding is zeroed here too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarHeight > 0) {
            setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
