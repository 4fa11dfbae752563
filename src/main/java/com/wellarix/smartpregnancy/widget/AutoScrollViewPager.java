/*
 * One Runnable on the main looper moves the pages: schedule() removes any pending copy before
 * posting, and it is the only place that posts, so at most one page change is queued at a time.
 * Each run reposts itself while autoScrolling is true. startAutoScroll and stopAutoScroll set that
 * flag; touch, attach and detach only remove or repost the pending run.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner ViewPager that moves to the next page every few seconds while auto scroll runs, and
 * wraps from the last page to the first. Touching it pauses the timer until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 4000;

    /**
     * Fixed at DEFAULT_INTERVAL; nothing here changes it.
     */
    private final long interval = DEFAULT_INTERVAL;
    private boolean autoScrolling = false;
    private boolean pausedByTouch = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposts after each page change; schedule posts nothing once stopAutoScroll has
            // cleared the flag.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScrolling = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(nextPage);
    }

    private void schedule() {
        handler.removeCallbacks(nextPage);
        if (autoScrolling) {
            handler.postDelayed(nextPage, interval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page nothing moves, but the timer keeps running.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // The wrap to page 0 jumps without animation while forward steps animate; with 4
            // pages, from page 3 next is 4, so it jumps to 0.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Pauses only while auto scroll is on, so a touch while stopped leaves pausedByTouch false
        // and lifting the finger does not start the timer.
        if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
            pausedByTouch = true;
            handler.removeCallbacks(nextPage);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            schedule();
        }
        // The event is always passed on, so the user can still swipe pages by hand.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts the run that onDetachedFromWindow removed; schedule posts only if autoScrolling
        // is still true.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
