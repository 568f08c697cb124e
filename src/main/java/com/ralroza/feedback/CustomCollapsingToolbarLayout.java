/*
 * Corrects the height of a collapsing toolbar layout that fits system windows. After the normal
 * measure, it reads the base class's private last insets by reflection. When the height was
 * measured unconstrained and some child also fits system windows, it measures again with an exact
 * height reduced by the top inset. If the reflection fails, the inset counts as 0 and the first
 * measurement stands.
 */
package com.ralroza.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.reflect.Field;

public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public CustomCollapsingToolbarLayout(@NonNull Context context) {
        super(context);
    }

    public CustomCollapsingToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCollapsingToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the base class's private lastInsets field by reflection. Any exception, such as the
     * field being absent or null before insets arrive, is printed and gives 0. A result of 0 turns
     * the correction in onMeasure off.
     */
    private int getTopSystemInset() {
        try {
            Field lastInsetsField = CollapsingToolbarLayout.class.getDeclaredField("lastInsets");
            lastInsetsField.setAccessible(true);
            WindowInsetsCompat lastInsets = (WindowInsetsCompat) lastInsetsField.get(this);
            return lastInsets.getSystemWindowInsetTop();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass sets the measured height that the correction starts from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // if CollapsingToolbarLayout is fitting the system windows, check if its children
        // should really fit the windows
        if (ViewCompat.getFitsSystemWindows(this)) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            boolean fitsSystemWindows = false;
            // only do this if the height is not strictly defined
            int topSystemInset = getTopSystemInset();
            // An UNSPECIFIED height mode means the parent imposed no height, for example a
            // scrolling parent.
            if (heightMode == MeasureSpec.UNSPECIFIED && topSystemInset > 0) {
                int i = 0;
                // Stops at the first child that fits system windows, since one is enough to apply
                // the correction.
                while (i < getChildCount()) {
                    View child = getChildAt(i);
                    if (ViewCompat.getFitsSystemWindows(child)) {
                        fitsSystemWindows = true;
                        break;
                    }
                    i++;
                }
                if (fitsSystemWindows) {
                    // For example, a measured height of 300 px with a 60 px top inset gives 240.
                    // That value is passed as EXACTLY, so the second pass uses exactly that
                    // height.
                    int newHeight = getMeasuredHeight() - topSystemInset;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                }
            }
        }
    }
}
