/*
 * One flag gates both touch entry points: with it false the pager neither intercepts touches from
 * its pages nor handles them itself.
 */
package com.ralroza.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; pages can still be changed in code and through the
 * tabs.
 */
public class SwipeViewPager extends ViewPager {
    public boolean swipeEnable = true;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also leaves horizontal drags to the child views.
        return swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False means the event is not consumed, so it goes back up to the parent.
        return swipeEnable && super.onTouchEvent(ev);
    }
}
