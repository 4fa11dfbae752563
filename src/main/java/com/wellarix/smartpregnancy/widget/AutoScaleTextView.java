/*
 * Every change of text, width or maximum size ends in refitText, which starts from maxTextSize and
 * lowers the size one pixel at a time until the text fits or the 8 sp floor is reached. Only the
 * overridden setTextSize updates maxTextSize, so fitting never lowers the ceiling.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text until it fits the available width. The size set in
 * the layout (or by setTextSize) is the largest it will use.
 */
public class AutoScaleTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        // Before layout getWidth() is 0 and refitText returns; onSizeChanged fits the text once a
        // width exists.
        refitText(getText().toString(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    private void refitText(String text, int viewWidth) {
        // Returns before layout and while maxTextSize is still 0, before the constructor has set
        // it.
        if (viewWidth <= 0 || maxTextSize <= 0) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        // A copy of the view's paint keeps the font and style identical while the trial size
        // changes without touching the shown text.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        // Calls super directly: going through the override would make each fitted size the new
        // maximum and call refitText again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
