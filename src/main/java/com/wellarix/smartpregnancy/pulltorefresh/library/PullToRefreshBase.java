package com.wellarix.smartpregnancy.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh around a scrolling view. When the view is scrolled to its start (or end), a
 * further drag pulls the whole content down (or up) and reveals the header (or footer) loading
 * layout. Released beyond the layout's height, it refreshes: the layout stays visible and the
 * refresh listener is called until onRefreshComplete(). Released earlier, it springs back.
 * The layout attribute app:ptrMode (disabled, pullFromStart, pullFromEnd, both) picks the
 * directions; otherwise getDefaultMode() applies.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }

        static Mode fromAttribute(String value, Mode fallback) {
            if (value == null) {
                return fallback;
            }
            String v = value.trim();
            if ("disabled".equalsIgnoreCase(v) || "0".equals(v) || "0x0".equals(v)) {
                return DISABLED;
            } else if ("pullFromStart".equalsIgnoreCase(v) || "pullDownFromTop".equalsIgnoreCase(v)
                    || "1".equals(v) || "0x1".equals(v)) {
                return PULL_FROM_START;
            } else if ("pullFromEnd".equalsIgnoreCase(v) || "pullUpFromBottom".equalsIgnoreCase(v)
                    || "2".equals(v) || "0x2".equals(v)) {
                return PULL_FROM_END;
            } else if ("both".equalsIgnoreCase(v) || "3".equals(v) || "0x3".equals(v)) {
                return BOTH;
            }
            return fallback;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    /** A finger movement of n pixels moves the content n / FRICTION pixels. */
    private static final float FRICTION = 2.0f;
    private static final long SCROLL_DURATION = 250;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    private final int touchSlop;

    private final Mode mode;
    /** The direction of the pull in progress (or of the refresh). */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean scrollingWhileRefreshingEnabled = false;
    private boolean beingDragged = false;
    private float initialY;
    private float lastY;
    private ValueAnimator scrollAnimator;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mode = Mode.fromAttribute(attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "ptrMode"),
                getDefaultMode());

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        loadingLayoutProxy.addLayout(headerLayout);
        loadingLayoutProxy.addLayout(footerLayout);

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(refreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updateLoadingLayoutVisibility();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    protected Mode getDefaultMode() {
        return Mode.PULL_FROM_START;
    }

    /**
     * Children declared inside this view in a layout go into the scrolling view when it can hold
     * them (a ScrollView's single child, for example).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Whether the content may still be scrolled (and touched) while a refresh runs.
     */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /**
     * Ends the refresh: the loading layout scrolls away and returns to its pull text.
     */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void updateLoadingLayoutVisibility() {
        headerLayout.setVisibility(mode.showHeaderLoadingLayout() ? VISIBLE : GONE);
        footerLayout.setVisibility(mode.showFooterLoadingLayout() ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is exactly as tall as this view; header and footer sit outside it and are
        // hidden by negative padding until pulled in.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) refreshableViewWrapper.getLayoutParams();
        lp.height = height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int headerHeight = headerLayout.getVisibility() == VISIBLE ? headerLayout.getMeasuredHeight() : 0;
        int footerHeight = footerLayout.getVisibility() == VISIBLE ? footerLayout.getMeasuredHeight() : 0;
        if (getPaddingTop() != -headerHeight || getPaddingBottom() != -footerHeight) {
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing() && scrollingWhileRefreshingEnabled) {
                    // The content scrolls normally during a refresh.
                    return false;
                }
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        startDrag(event.getY(), Mode.PULL_FROM_START);
                    } else if (dy < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        startDrag(event.getY(), Mode.PULL_FROM_END);
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    private void startDrag(float y, Mode direction) {
        lastY = y;
        initialY = y;
        beingDragged = true;
        currentMode = direction;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else if (!isRefreshing()) {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        int size;
        if (currentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            size = footerLayout.getHeight();
        } else {
            scroll = -Math.round(Math.max(lastY - initialY, 0) / FRICTION);
            size = headerLayout.getHeight();
        }
        // Never further than the content height.
        int limit = Math.max(size, getHeight());
        scroll = Math.max(-limit, Math.min(limit, scroll));
        scrollTo(0, scroll);
        if (scroll != 0 && !isRefreshing()) {
            if (state != State.PULL_TO_REFRESH && size >= Math.abs(scroll)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && size < Math.abs(scroll)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State newState) {
        state = newState;
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (newState) {
            case RESET:
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? footerLayout.getHeight() : -headerLayout.getHeight());
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentMode);
        }
        if (newState == State.REFRESHING && onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void smoothScrollTo(int target) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (getScrollY() == target) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), target);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
