/*
 * The constructor reads three XML attributes, then builds a horizontal row holding a vertical
 * title and summary column that takes all spare width. Subclasses add their own views after super
 * returns, use key with getPreferences to store values, and call setSummary to change the text
 * under the title.
 */
package com.ralroza.mp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

/**
 * A setting row of the drawer: a title and, below it, a summary that is hidden while empty. It
 * reads android:title, android:key and android:summary from its layout and builds its views in
 * code. The subclasses keep their value in the default SharedPreferences under the key.
 */
public class MaterialStandardPreference extends LinearLayout {
    /**
     * Stays null when the layout sets no android:key; subclasses that store values need it set.
     */
    public String key;
    public LinearLayout textContainer;
    public TextView titleView;
    public TextView summaryView;

    public MaterialStandardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // obtainStyledAttributes needs the ids in ascending order: title, key, summary.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title,
                android.R.attr.key, android.R.attr.summary});
        CharSequence title = a.getText(0);
        key = a.getString(1);
        CharSequence summary = a.getText(2);
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        // 16dp converted to pixels, for example 48 at density 3, with half of it above and below.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        TypedValue background = new TypedValue();
        // Gives the row the theme's touch feedback background; if the theme lacks the attribute
        // the row keeps no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            setBackgroundResource(background.resourceId);
        }

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Styled against the theme only, not attrs, so the secondary text colour follows the
        // current theme.
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        if (colors.hasValue(0)) {
            summaryView.setTextColor(colors.getColorStateList(0));
        }
        colors.recycle();
        textContainer.addView(titleView);
        textContainer.addView(summaryView);
        // Width 0 with weight 1 lets the text column fill what is left after any view a subclass
        // adds at the end, such as a switch.
        addView(textContainer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setSummary(summary);
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }
}
