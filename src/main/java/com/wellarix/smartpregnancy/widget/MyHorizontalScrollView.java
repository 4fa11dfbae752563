package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller for a wide chart. While auto scroll is on, every time the content is laid
 * out again (new data, zoom) it jumps to the right end, where the newest day is. A drag by the
 * user turns auto scroll off; setAutoScroll(true) turns it back on.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private boolean autoScroll = true;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (autoScroll) {
            scrollToEnd();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (autoScroll) {
            scrollToEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            autoScroll = false;
        }
        return super.onTouchEvent(ev);
    }

    private void scrollToEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() > 0) {
                    int end = getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
                    scrollTo(Math.max(0, end), getScrollY());
                }
            }
        });
    }
}
