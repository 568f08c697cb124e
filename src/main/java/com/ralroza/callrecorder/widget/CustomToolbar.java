/*
 * Gives a toolbar a top margin equal to the status bar height so it sits below the bar. The
 * constructors call setupInsets, which on API 19 and up reads the platform dimen. When the height
 * is positive, the margin is applied in onAttachedToWindow. When it is 0 on API 20 and up, a
 * window insets listener built from this toolbar is installed instead. Nothing is done below API
 * 19.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.callrecorder.adapter.ToolbarInsetsListener;

public class CustomToolbar extends Toolbar {
    /**
     * Stays 0 until setupInsets runs on API 19 and up, and stays 0 when the dimen lookup fails.
     */
    public int statusBarHeight;

    public CustomToolbar(Context context) {
        super(context);
        setupInsets();
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupInsets();
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupInsets();
    }

    public final void setupInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight();
            if (statusBarHeight <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                setOnApplyWindowInsetsListener(new ToolbarInsetsListener(this));
            }
        }
    }

    /**
     * Has the insets-listener signature. It writes the top system window inset into the top margin
     * and returns the insets untouched. It throws if the parent's params are not
     * MarginLayoutParams.
     */
    public WindowInsets applyTopMargin(View v, WindowInsets insets) {
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin =
                insets.getSystemWindowInsetTop();
        return insets;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looked up by name in the "android" package. An id of 0 means the dimen was not found,
        // and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Done at attach time because getLayoutParams is still null inside the constructors,
        // before a parent adds the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarHeight > 0) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = statusBarHeight;
        }
    }
}
