/*
 * A horizontal scroll container that notifies a listener whenever a scroll leaves its right edge
 * at or past the end of the content. It lays out its first child at that child's measured size.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 功能描述 : 自定义滚动到底部监听Scrollview
 */

public class ScrollBottomScrollView extends HorizontalScrollView {

    private View             contentView;
    private OnScrollToBottomListener listener;


    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.listener = listener;
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child is captured after inflation, so onLayout relies on the layout declaring a
        // child.
        contentView = getChildAt(0);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The child is laid out at its measured size, in this view's own coordinates.
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This fires on every scroll change at the end, not just once: with range 1000 and width
        // 400, it fires whenever l is 600 or more.
        if (l + getWidth() >= computeHorizontalScrollRange()) {
            listener.onScrolledToBottom();
        }
    }

    /**
     * The empty body means the base class's per-frame scroll computation is not run.
     */
    @Override
    public void computeScroll() {
    }


    public interface OnScrollToBottomListener {
        public void onScrolledToBottom();
    }
}
