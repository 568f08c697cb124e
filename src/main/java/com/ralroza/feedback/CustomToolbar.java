/*
 * Adds a top margin equal to the status bar height to a toolbar, but only on API 19 exactly and
 * only once it is attached to a window. The height is read from the platform dimen each time the
 * view attaches. Other API levels keep their layout unchanged.
 */
package com.ralroza.feedback;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class CustomToolbar extends Toolbar {
    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Resolved by name from the "android" package. A missing resource gives id 0, and the
        // method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent must supply MarginLayoutParams or the cast throws.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight();
            // A zero height leaves the margin as it was.
            if (statusBarHeight > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                layoutParams.topMargin = statusBarHeight;
            }
        }
    }
}
