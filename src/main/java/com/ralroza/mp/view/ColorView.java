/*
 * Draws a filled shape, a circle or a rectangle, with a stroked border on top. The constructors
 * read XML attributes once to pick the shape and set up two shared paints, one for the fill and
 * one for the border. The shape is a small strategy object: onLayout asks it to work out its
 * geometry from the view's current size, and onDraw hands the canvas to it. The setters change a
 * paint or swap the shape, then invalidate so the view redraws.
 */
package com.ralroza.mp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import lib.core.mp.Styleable;
import lib.core.mp.util.DisplayUtils;

public class ColorView extends View {

    public Shape shape;
    public Paint fillPaint;
    public Paint borderPaint;

    /**
     * Both calls run in a set order: onLayout calls layout, and onDraw calls draw, which reads the
     * fields that layout filled in.
     */
    public interface Shape {
        void layout();

        void draw(Canvas canvas);
    }

    /**
     * Centres the circle in the view and shrinks its diameter by the inset, so the stroke stays on
     * screen.
     */
    public class CircleShape implements Shape {
        public float cX;
        public float cY;
        public float radius;

        @Override
        public void layout() {
            int borderWidth = DisplayUtils.dpToPx(getContext(), 4);
            cX = getWidth() / 2F;
            cY = getHeight() / 2F;
            // Worked example: a 100×60 px view with an 8 px inset gives cX 50, cY 30 and radius
            // (60 − 8) / 2 = 26.
            radius = (Math.min(getWidth(), getHeight()) - borderWidth) / 2F;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle(cX, cY, radius, fillPaint);
            // The fill is drawn first so the border stroke lands on top of it.
            canvas.drawCircle(cX, cY, radius, borderPaint);
        }
    }

    /**
     * Insets the rectangle by the same amount on every side.
     */
    public class RectShape implements Shape {
        public int top, left, bottom, right;

        @Override
        public void layout() {
            int borderWidth = DisplayUtils.dpToPx(getContext(), 4);
            top = left = borderWidth;
            bottom = getHeight() - borderWidth;
            // Worked example: for a 100×60 px view with an 8 px inset, left and top are 8, right
            // is 92 and bottom is 52.
            right = getWidth() - borderWidth;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(left, top, right, bottom, fillPaint);
            canvas.drawRect(left, top, right, bottom, borderPaint);
        }
    }

    public ColorView(Context context) {
        super(context);
        // With no attributes every local keeps its value of 0: the shape is a circle, both colors
        // are 0 (fully transparent) and the border width is 0. The WHITE and BLACK defaults apply
        // only when attributes are present.
        initFromAttributes(null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    public final void initFromAttributes(AttributeSet attrs) {
        int type = 0, color = 0, borderWidth = 0, borderColor = 0;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleable.ColorView);
            try {
                type = typedArray.getInt(Styleable.ColorView_mp_cv_shape, 0);
                color = typedArray.getColor(Styleable.ColorView_mp_cv_color, Color.WHITE);
                borderColor = typedArray.getColor(Styleable.ColorView_mp_cv_border_color, Color.BLACK);
                borderWidth = typedArray.getDimensionPixelSize(Styleable.ColorView_mp_cv_border_width, 0);
            } finally {
                // Recycling in finally hands the TypedArray back even if one of the reads throws.
                typedArray.recycle();
            }
        }

        // Type 0 picks a circle; any other value, not just 1, picks a rectangle.
        shape = type == 0 ? new CircleShape() : new RectShape();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // Only the border is anti-aliased, so the fill edge may look jagged under it.
        borderPaint.setAntiAlias(true);
        // A stroke width of 0 makes Paint draw a one-pixel hairline, not nothing.
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        shape.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is rebuilt on each layout pass, so size changes are picked up before the next
        // draw.
        shape.layout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored: the size of each spec is taken, the inset is added and the
        // result is forced to EXACTLY. For example, a 48 px spec with an 8 px inset is measured as
        // 56 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int borderWidth = DisplayUtils.dpToPx(getContext(), 4);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width + borderWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height + borderWidth, MeasureSpec.EXACTLY));
    }

    public void setBorderColor(@ColorInt int borderColor) {
        borderPaint.setColor(borderColor);
        // Geometry does not change, so a redraw is enough and no relayout is requested.
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setColor(@ColorInt int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setShape(int type) {
        // Uses the same type mapping as initFromAttributes: 0 is a circle, anything else a
        // rectangle.
        shape = type == 0 ? new CircleShape() : new RectShape();
        invalidate();
    }

}
