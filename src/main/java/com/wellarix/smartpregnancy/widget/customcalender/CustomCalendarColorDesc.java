/*
 * Draws a legend item: a coloured rounded square and a text label laid out as one horizontally
 * centred group. onMeasure sizes the view to that group plus padding and onDraw places it, so
 * setters that change sizes or text request a new layout as well as a redraw, while colour setters
 * only redraw.
 */
package com.wellarix.smartpregnancy.widget.customcalender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * One entry of the calendar legend: a small rounded colour square followed by its name, both
 * centred in the view. Sizes are in pixels.
 */
public class CustomCalendarColorDesc extends View {

    private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String descText = "";
    /**
     * Pixel gap, 4 by default.
     */
    private int colorPadding = 4;
    private int colorSize = 20;

    public CustomCalendarColorDesc(Context context) {
        this(context, null);
    }

    public CustomCalendarColorDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.GRAY);
        // 24 is in pixels, not scaled by screen density.
        textPaint.setTextSize(24);
    }

    public void setDescText(String descText) {
        this.descText = descText == null ? "" : descText;
        requestLayout();
        invalidate();
    }

    public void setDescColor(int color) {
        colorPaint.setColor(color);
        invalidate();
    }

    /** Gap between the colour square and the text. */
    public void setColorPadding(int colorPadding) {
        this.colorPadding = colorPadding;
        requestLayout();
        invalidate();
    }

    /** Side of the colour square. */
    public void setColorSize(int colorSize) {
        this.colorSize = colorSize;
        requestLayout();
        invalidate();
    }

    public void setDescTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setDescTextSize(float size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int contentWidth = (int) Math.ceil(colorSize + colorPadding + textPaint.measureText(descText))
                + getPaddingLeft() + getPaddingRight();
        // Height is whichever is taller, the square or one line of text from ascent to descent.
        int contentHeight = (int) Math.ceil(Math.max(colorSize, fm.descent - fm.ascent))
                + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the content size within an AT_MOST limit and takes the given size
        // outright when it is EXACTLY.
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
                resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = TextUtils.isEmpty(descText) ? 0 : textPaint.measureText(descText);
        float total = colorSize + colorPadding + textWidth;
        // The group's left edge is half the spare width in from the left padding; when the view is
        // narrower than the group, it overflows on both sides.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        rect.set(startX, cy - colorSize / 2f, startX + colorSize, cy + colorSize / 2f);
        // Corner radius is a fifth of the side, 4 px for the default 20 px square.
        canvas.drawRoundRect(rect, colorSize / 5f, colorSize / 5f, colorPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text starts right after the square and gap; subtracting half of ascent plus descent
        // centres it on the square's middle.
        canvas.drawText(descText, startX + colorSize + colorPadding, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
