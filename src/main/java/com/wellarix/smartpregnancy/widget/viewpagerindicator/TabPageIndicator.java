/*
 * Shows one TextView tab per pager page in a horizontal LinearLayout. The view registers as the
 * pager's page listener, so any page change, whether by swipe or by a tab tap that moves the
 * pager, returns through onPageSelected to setCurrentItem. There the tabs are recoloured, the
 * chosen tab is centred and the underline is redrawn. Events are then passed on to the listener
 * set here. selectedIndex links setCurrentItem to onDraw.
 */
package com.wellarix.smartpregnancy.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab shows its page; the tab of the current page is highlighted, underlined and
 * scrolled to the middle. Page events are passed on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int NORMAL_COLOR = Color.parseColor("#666666");
    private static final int SELECTED_COLOR = Color.parseColor("#ff94a3");

    private final LinearLayout tabLayout;
    private final Paint underlinePaint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        underlinePaint.setColor(SELECTED_COLOR);
        // Without this, the scroll view skips onDraw and the underline never appears.
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // The pager keeps a single page listener, so extra listeners must go through this
            // view's setOnPageChangeListener.
            viewPager.setOnPageChangeListener(null);
        }
        // notifyDataSetChanged reads the adapter without a null check, so a pager without an
        // adapter is refused here.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's current pages.
     */
    public void notifyDataSetChanged() {
        // Rebuilding from scratch keeps each tab's index equal to its page index.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // Keeps the underline index within the new count; with 0 pages it becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        // The pager's current page decides the selection, not the old selectedIndex.
        setCurrentItem(viewPager.getCurrentItem());
    }

    private void addTab(final int index, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = dp(14);
        tab.setPadding(pad, 0, pad, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only moves the pager; the highlight follows through onPageSelected.
                viewPager.setCurrentItem(index);
            }
        });
        tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        selectedIndex = item;
        // The pager is moved only when it is elsewhere, so a call from onPageSelected does not set
        // it again.
        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
        scrollToTab(item);
        invalidate();
    }

    private void scrollToTab(final int index) {
        // Posting waits for layout, so tabs just added have real positions and widths.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabLayout.getChildAt(index);
                if (tab != null) {
                    // Example: in a 360 px view, a tab at 500 that is 100 wide scrolls to 500 −
                    // 130 = 370, centring it.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, so no underline is drawn.
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab != null) {
            int height = dp(2);
            // A 2 dp strip under the tab, in content coordinates, scrolls along with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), underlinePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The converted size is truncated to whole pixels.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
