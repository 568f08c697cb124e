/*
 * Builds an EditText dialog on each click and writes the trimmed text to SharedPreferences under
 * the inherited key when OK is pressed. The default value comes from setDefaultValue, not XML, so
 * it must be set before the first click for the prefill to fall back on it.
 */
package com.ralroza.mp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The record folder row. A click opens a dialog with the folder path, prefilled with the stored one
 * or else the default value; OK stores the entered path as a string under the key. An empty entry
 * is ignored, and storing the same path again notifies nobody.
 */
public class MaterialFilePickerPreference extends MaterialStandardPreference implements View.OnClickListener {
    public String defaultValue;

    public MaterialFilePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void onClick(View v) {
        EditText pathInput = new EditText(getContext());
        pathInput.setSingleLine();
        // With no stored path and no default set, getString returns null and the field starts
        // empty.
        pathInput.setText(getPreferences().getString(key, defaultValue));
        FrameLayout container = new FrameLayout(getContext());
        // 20dp in pixels, for example 60 at density 3; the top gets half of it and the bottom
        // none.
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(pathInput);
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(titleView.getText())
                .setView(container)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onPathEntered(pathInput))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onPathEntered(EditText pathInput) {
        // Trimmed before the check, so an entry of spaces only is ignored like an empty one.
        String path = pathInput.getText().toString().trim();
        if (!TextUtils.isEmpty(path)) {
            getPreferences().edit().putString(key, path).apply();
        }
    }
}
