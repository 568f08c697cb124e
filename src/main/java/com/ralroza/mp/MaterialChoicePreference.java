/*
 * Reads entries, entryValues and defaultValue from XML, then keeps the summary in line with the
 * stored string. A click builds a single-choice dialog preselected by getValueIndex; picking an
 * item goes through onChoiceClick, which writes SharedPreferences, refreshes the summary and only
 * then tells the optional listener.
 */
package com.ralroza.mp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;

/**
 * A row that offers its android:entries in a single-choice dialog. The matching android:entryValues
 * item is stored as a string under the key and the chosen entry becomes the summary; while nothing
 * is stored android:defaultValue counts as chosen. android:summary shows only when the value is not
 * among the entry values.
 */
public class MaterialChoicePreference extends MaterialStandardPreference implements View.OnClickListener {
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public String defaultValue;
    /**
     * The XML summary as set by super; it is the fallback whenever the stored value matches no
     * entry value.
     */
    public CharSequence defaultSummary;
    public OnChoiceSelectedListener listener;

    public MaterialChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ascending ids again: entries, defaultValue, entryValues.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries,
                android.R.attr.defaultValue, android.R.attr.entryValues});
        entries = a.getTextArray(0);
        defaultValue = a.getString(1);
        entryValues = a.getTextArray(2);
        a.recycle();
        // Must run after super has set the XML summary and before updateSummary overwrites
        // summaryView, or the fallback would be lost.
        defaultSummary = summaryView.getText();
        updateSummary();
        setOnClickListener(this);
    }

    public void setOnInputListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Index of the current value among the entry values, or -1 when it is not one of them.
     */
    public int getValueIndex() {
        String value = getPreferences().getString(key, defaultValue);
        // For example, stored "2" with entry values "1","2" gives 1; a value no item equals gives
        // -1, and the dialog then opens with nothing checked.
        return Arrays.asList(entryValues).indexOf(value);
    }

    public void updateSummary() {
        int index = getValueIndex();
        // entries and entryValues are read by the same index, so both arrays must be of equal
        // length and in the same order.
        setSummary(index >= 0 ? entries[index] : defaultSummary);
    }

    @Override
    public void onClick(View v) {
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(titleView.getText())
                .setSingleChoiceItems(entries, getValueIndex(), this::onChoiceClick)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The dialog closes before the value is stored, because storing may restart the activity (the
     * theme does).
     */
    public void onChoiceClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String value = entryValues[which].toString();
        getPreferences().edit().putString(key, value).apply();
        updateSummary();
        // The listener is optional; with none set the choice is still stored and shown.
        if (listener != null) {
            listener.onChoiceSelected(value);
        }
    }

    public interface OnChoiceSelectedListener {
        void onChoiceSelected(String value);
    }
}
