/*
 * An ImageView that paints its own placeholder, a filled circle and one uppercase string, in
 * onDraw whenever no drawable is set. setText clears the drawable so the placeholder returns, and
 * setting a drawable later switches back to normal ImageView drawing.
 */
package com.ralroza.imageletter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar: without an image it draws a circle in the shape colour with the letter centred in
 * white; once an image is set (Glide loads photos into it) the image is drawn instead.
 */
public class MaterialLetterIcon extends ImageView {
    /**
     * Starts empty, so onDraw before any setText draws only the circle.
     */
    public String text = "";
    public Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialLetterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the letter in place of any image, so a reused row drops the photo of its last contact.
     */
    public void setText(String text) {
        // text must not be null, since toUpperCase is called on it; the default locale applies.
        this.text = text.toUpperCase();
        setImageDrawable(null);
        invalidate();
    }

    public void setShapeColor(int color) {
        shapePaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: a 100x60 view gives radius 30, centred at (50, 30).
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, shapePaint);
        // Text size equals the radius, so the letter scales with the view: radius 30 gives 30px
        // text.
        textPaint.setTextSize(radius);
        // The baseline sits half the glyph height below the centre, so the letter is centred.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
