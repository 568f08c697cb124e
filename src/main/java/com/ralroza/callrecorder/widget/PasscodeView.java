/*
 * Shows a row of four indicator views and marks the first N of them as selected. init reads an
 * optional selectedCount attribute, inflates the four views and stores them in order. It then
 * applies the count through setSelectedCount, which callers can also use later to update the row.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.ralroza.callrecorder.R;

import java.util.ArrayList;
import java.util.List;

public class PasscodeView extends LinearLayout {
    /**
     * Held in id order, passcode_1 to passcode_4. setSelectedCount relies on this order.
     */
    public List<View> passcodeViews = new ArrayList<>();

    public PasscodeView(Context context) {
        super(context);
        init(context, null);
    }

    public PasscodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasscodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // Default values
        int selectedCount = 0;
        if (attrs != null) {
            // Read these attributes if they have been set by xml
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PasscodeView);
            // When it is unset, nothing is selected.
            selectedCount = array.getInt(R.styleable.PasscodeView_selectedCount, selectedCount);
            array.recycle();
        }

        View.inflate(context, R.layout.passcode_view, this);
        passcodeViews.add(findViewById(R.id.passcode_1));
        passcodeViews.add(findViewById(R.id.passcode_2));
        passcodeViews.add(findViewById(R.id.passcode_3));
        passcodeViews.add(findViewById(R.id.passcode_4));
        // Applied only after the views are collected, because setSelectedCount walks this list and
        // would find it empty earlier.
        setSelectedCount(selectedCount);
    }

    /**
     * Selects the first selectedCount views and clears the rest, so a count of 2 selects views 0
     * and 1 and clears 2 and 3. The range annotation is only checked by lint: values over 4 select
     * all views and negative values select none.
     */
    public void setSelectedCount(@IntRange(from = 0, to = 4) int selectedCount) {
        for (int i = 0; i < passcodeViews.size(); i++) {
            passcodeViews.get(i).setSelected(i < selectedCount);
        }
    }
}
