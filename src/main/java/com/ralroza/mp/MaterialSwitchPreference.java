/*
 * Extends the base row with a SwitchCompat whose checked state mirrors a boolean in
 * SharedPreferences. The row click, through toggle, and setChecked both end in onCheckedChanged,
 * the single place where the value is written.
 */
package com.ralroza.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A row with a switch at its end. A click on the row toggles the switch, and every change,
 * setChecked included, is stored as a boolean under the key; android:defaultValue (false when
 * absent) applies while nothing is stored.
 */
public class MaterialSwitchPreference extends MaterialStandardPreference implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public SwitchCompat switchView;

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.defaultValue});
        boolean defaultValue = a.getBoolean(0, false);
        a.recycle();

        switchView = new SwitchCompat(context);
        // The row handles the touch, so the switch itself takes none.
        switchView.setClickable(false);
        switchView.setFocusable(false);
        // Set before the listener is attached, so restoring the stored state on construction
        // writes nothing back.
        switchView.setChecked(key != null && getPreferences().getBoolean(key, defaultValue));
        switchView.setOnCheckedChangeListener(this);
        addView(switchView);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        // CompoundButton fires onCheckedChanged only when the state actually changes, so setting
        // the current value stores nothing.
        switchView.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        switchView.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a key the switch still flips but nothing is stored, and construction shows it
        // unchecked again next time.
        if (key != null) {
            getPreferences().edit().putBoolean(key, isChecked).apply();
        }
    }
}
