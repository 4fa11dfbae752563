package com.wellarix.smartpregnancy.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView, pulling from both ends by default. A ScrollListener hears
 * when the content reaches its top or its bottom, and also when a pull starts from that end.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public interface ScrollListener {
        /** The content shows its top (or a pull from the top begins). */
        void onScrollTop();

        /** The content shows its bottom (or a pull from the bottom begins). */
        void onScrollBottom();
    }

    private ScrollListener scrollListener;
    /** -1 at the top, 1 at the bottom, 0 in between, so each edge is reported once. */
    private int lastEdge = 0;

    public PullToRefreshScrollView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnPullEventListener(null);
    }

    @Override
    protected Mode getDefaultMode() {
        return Mode.BOTH;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                reportEdge();
            }
        };
        scrollView.setId(View.generateViewId());
        scrollView.setVerticalScrollBarEnabled(false);
        return scrollView;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setOnPullEventListener(final OnPullEventListener<ScrollView> listener) {
        // A pull from one end also tells the scroll listener which end the content is at.
        super.setOnPullEventListener(new OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, State state, Mode direction) {
                if (state == State.PULL_TO_REFRESH && scrollListener != null) {
                    if (direction == Mode.PULL_FROM_START) {
                        lastEdge = -1;
                        scrollListener.onScrollTop();
                    } else if (direction == Mode.PULL_FROM_END) {
                        lastEdge = 1;
                        scrollListener.onScrollBottom();
                    }
                }
                if (listener != null) {
                    listener.onPullEvent(refreshView, state, direction);
                }
            }
        });
    }

    private void reportEdge() {
        int edge = 0;
        if (isReadyForPullStart()) {
            edge = -1;
        } else if (isReadyForPullEnd()) {
            edge = 1;
        }
        if (edge != lastEdge) {
            lastEdge = edge;
            if (scrollListener != null) {
                if (edge == -1) {
                    scrollListener.onScrollTop();
                } else if (edge == 1) {
                    scrollListener.onScrollBottom();
                }
            }
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return true;
        }
        return scrollView.getScrollY() >= child.getHeight() - (scrollView.getHeight()
                - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
    }
}
