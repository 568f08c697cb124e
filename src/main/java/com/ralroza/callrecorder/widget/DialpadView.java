/*
 * Builds a dial pad of ten digit buttons plus backspace and reset buttons from an inflated layout,
 * styled by optional XML attributes. init reads the attributes, inflates the layout, collects the
 * buttons and attaches click listener objects built from this view. The public click handlers give
 * haptic feedback where enabled and forward to a single OnDialpadListener if one is set. Setters
 * let callers change visibility and colors after construction.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callrecorder.adapter.DialpadBackspaceListener;
import app.callrecorder.adapter.DialpadResetListener;
import app.callrecorder.adapter.DialpadDigitClickListener;

import com.ralroza.callrecorder.R;

import java.util.ArrayList;
import java.util.List;

public class DialpadView extends LinearLayout {
    /**
     * Defaults to on, and init may override it from XML. It is checked on every digit and
     * backspace click.
     */
    public boolean hapticEnabled = true;
    @NonNull
    public List<Button> numberButtons = new ArrayList<>();
    public ImageButton backspaceButton;
    public ImageButton resetButton;
    @Nullable
    public OnDialpadListener listener;

    public DialpadView(Context context) {
        super(context);
        init(context, null);
    }

    public DialpadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Default values
        boolean showDigits = true;
        boolean showReset = false;
        boolean showBackspace = false;
        int styledColor = Color.WHITE;
        // Without attrs, as in code-only construction, the defaults above are kept.
        if (attrs != null) {
            // Read these attributes if they have been set by xml
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DialpadView);
            // Defaults: digits shown, reset and backspace hidden, white, haptics on.
            showDigits = array.getBoolean(R.styleable.DialpadView_showDigits, showDigits);
            showReset = array.getBoolean(R.styleable.DialpadView_showReset, showReset);
            showBackspace = array.getBoolean(R.styleable.DialpadView_showBackspace, showBackspace);
            styledColor = array.getColor(R.styleable.DialpadView_keyColor, styledColor);
            hapticEnabled = array.getBoolean(R.styleable.DialpadView_hapticFeedback, hapticEnabled);
            // A TypedArray is a pooled resource and must be recycled after reading.
            array.recycle();
        }
        // Inflating into this view adds the layout's views as children, which is what lets the
        // findViewById calls below find them.
        View.inflate(context, R.layout.dialpad_view, this);
        numberButtons.add(findViewById(R.id.btn_0));
        numberButtons.add(findViewById(R.id.btn_1));
        numberButtons.add(findViewById(R.id.btn_2));
        numberButtons.add(findViewById(R.id.btn_3));
        numberButtons.add(findViewById(R.id.btn_4));
        numberButtons.add(findViewById(R.id.btn_5));
        numberButtons.add(findViewById(R.id.btn_6));
        numberButtons.add(findViewById(R.id.btn_7));
        numberButtons.add(findViewById(R.id.btn_8));
        numberButtons.add(findViewById(R.id.btn_9));
        backspaceButton = findViewById(R.id.btn_backspace);
        resetButton = findViewById(R.id.btn_reset);
        // A single listener instance is shared by all ten digit buttons.
        DialpadDigitClickListener numberListener = new DialpadDigitClickListener(this);
        for (Button numberButton : numberButtons) {
            // With showDigits off, only the visible label is blanked and the content description
            // stays in place. onDigitClick reads the digit from a view's content description, not
            // from its text.
            CharSequence numText = showDigits ? numberButton.getContentDescription() : "";
            numberButton.setText(numText);
            numberButton.setTextColor(styledColor);
            numberButton.setOnClickListener(numberListener);
        }
        // INVISIBLE rather than GONE keeps the button's space, so hiding it does not shift the
        // other keys.
        backspaceButton.setVisibility(showBackspace ? View.VISIBLE : View.INVISIBLE);
        backspaceButton.setColorFilter(styledColor);
        backspaceButton.setOnClickListener(new DialpadBackspaceListener(this));
        resetButton.setVisibility(showReset ? View.VISIBLE : View.INVISIBLE);
        resetButton.setColorFilter(styledColor);
        resetButton.setOnClickListener(new DialpadResetListener(this));
    }

    public void onDigitClick(View view) {
        if (hapticEnabled) {
            // The two flags make the vibration happen even when haptics are disabled on the view
            // or in system settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            // The digit is parsed from the clicked view's content description, so a description of
            // "7" gives onDigit(7).
            listener.onDigit(Integer.parseInt(String.valueOf(view.getContentDescription())));
        }
    }

    public void onBackspaceClick(View view) {
        if (hapticEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onBackspace();
        }
    }

    /**
     * Unlike the other keys, reset gives no haptic feedback.
     */
    public void onResetClick(View view) {
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Uses the same INVISIBLE choice as init, keeping the layout stable.
     */
    public void setBackspaceVisible(boolean visible) {
        backspaceButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setResetVisible(boolean visible) {
        resetButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackspaceColor(@ColorInt int color) {
        backspaceButton.setColorFilter(color);
    }

    /**
     * Only the digit text color changes here. The backspace and reset icons keep their own color
     * filters.
     */
    public void setNumberTextColor(@ColorInt int color) {
        for (Button numButton : numberButtons) {
            numButton.setTextColor(color);
        }
    }

    public void setResetColor(@ColorInt int color) {
        resetButton.setColorFilter(color);
    }

    /**
     * Replaces any previous listener. Passing null stops click reports.
     */
    public void setOnButtonClickListener(OnDialpadListener listener) {
        this.listener = listener;
    }

    public interface OnDialpadListener {
        void onDigit(int digit);

        void onBackspace();

        void onReset();
    }
}
