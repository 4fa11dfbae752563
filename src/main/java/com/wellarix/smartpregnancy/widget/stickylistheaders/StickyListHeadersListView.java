/*
 * Wraps a ListView in a FrameLayout and keeps a copy of the current group's header pinned on top
 * of it. Each scroll callback passes the first visible position to updateStickyHeader. That method
 * replaces the pinned view only when the header id changes, and shifts it up when the next group's
 * first row nears the top. Headers inside the list come from WrapperAdapter, which puts each
 * adapter row into a RowView. Adapter changes clear the pinned header so that the next scroll
 * rebuilds it, and the list's top padding is recomputed each time the pinned header changes.
 */
package com.wellarix.smartpregnancy.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with group headers. The header of a group is shown above the first row of that
 * group. With sticky headers on, the header of the group at the top stays pinned at the top of
 * the list while its rows scroll under it; off, headers scroll away with their rows.
 */
public class StickyListHeadersListView extends FrameLayout {

    private ListView listView;
    private StickyListHeadersAdapter adapter;
    private WrapperAdapter wrapper;
    private DataSetObserver dataSetObserver;
    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;
    /** The pinned header and the position whose header it shows. */
    private View stickyHeader;
    /**
     * Long.MIN_VALUE is the cleared value, set together with stickyHeader = null, so the next
     * scroll always rebuilds.
     */
    private long stickyHeaderId = Long.MIN_VALUE;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires during the scroll as well as at its end, so the push-up offset
                // follows the finger.
                updateStickyHeader(firstVisibleItem);
            }
        });
        // The list is added first; the pinned header added later is drawn above it because
        // FrameLayout draws children in order.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Detaching from the old adapter stops its changes from clearing this view or notifying a
        // replaced wrapper.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            dataSetObserver = null;
        }
        this.adapter = adapter;
        // A null adapter gives a null wrapper, which empties the ListView, and no observer is
        // registered.
        wrapper = adapter == null ? null : new WrapperAdapter(adapter);
        listView.setAdapter(wrapper);
        // The pinned view came from the old adapter; clearing it lets the next onScroll build one
        // from the new adapter.
        clearStickyHeader();
        if (wrapper != null) {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Clearing first makes the next scroll read the changed header id and view.
                    // The wrapper then makes the ListView ask for rows again; it holds no state of
                    // its own because every call goes to the adapter.
                    clearStickyHeader();
                    wrapper.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    clearStickyHeader();
                    wrapper.notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        if (!areHeadersSticky) {
            clearStickyHeader();
        } else {
            // Turning stickiness back on rebuilds at once from the top row instead of waiting for
            // a scroll.
            updateStickyHeader(listView.getFirstVisiblePosition());
        }
    }

    /**
     * When false, the list starts below the pinned header instead of scrolling under it.
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        // The padding depends on this flag and on the pinned header's measured height.
        updateListPadding();
    }

    public void setFastScrollEnabled(boolean enabled) {
        listView.setFastScrollEnabled(enabled);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Called by the View constructor too, before the list exists.
        if (listView != null) {
            listView.setOverScrollMode(mode);
        } else {
            super.setOverScrollMode(mode);
        }
    }

    public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * With no pinned view, updateListPadding brings the top padding back to 0.
     */
    private void clearStickyHeader() {
        if (stickyHeader != null) {
            removeView(stickyHeader);
            stickyHeader = null;
        }
        stickyHeaderId = Long.MIN_VALUE;
        updateListPadding();
    }

    /**
     * The top padding equals the header height only when a header is pinned and the list must not
     * draw under it. For example, a 48 px header with the flag false gives 48, and with the flag
     * true gives 0. setPadding runs only on a change, so scrolls that change nothing do not
     * relayout.
     */
    private void updateListPadding() {
        int top = 0;
        if (stickyHeader != null && !drawingListUnderStickyHeader) {
            top = stickyHeader.getMeasuredHeight();
        }
        if (listView.getPaddingTop() != top) {
            listView.setPadding(listView.getPaddingLeft(), top, listView.getPaddingRight(),
                    listView.getPaddingBottom());
        }
    }

    private void updateStickyHeader(int firstVisibleItem) {
        // Stickiness off, no adapter, an empty adapter or an out-of-range first position all clear
        // the pin, and getHeaderId is never called out of range.
        if (!areHeadersSticky || adapter == null || adapter.getCount() == 0 || firstVisibleItem < 0
                || firstVisibleItem >= adapter.getCount()) {
            if (stickyHeader != null) {
                clearStickyHeader();
            }
            return;
        }
        long headerId = adapter.getHeaderId(firstVisibleItem);
        // The view is rebuilt only for a new group or when none is pinned; scrolling within a
        // group only updates the offset.
        if (stickyHeader == null || headerId != stickyHeaderId) {
            View old = stickyHeader;
            // The old header is passed as convertView. If the adapter returns that same instance,
            // it stays attached.
            stickyHeader = adapter.getHeaderView(firstVisibleItem, old, this);
            if (old != stickyHeader) {
                if (old != null) {
                    removeView(old);
                }
                addView(stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            stickyHeaderId = headerId;
            // Measured by hand at the current width with unbounded height, because the padding and
            // push offset read getMeasuredHeight before the next layout pass.
            stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            updateListPadding();
        }
        // The next group's header pushes the pinned one up as it arrives.
        int offset = 0;
        // A push happens only when the row after the top one starts another group; child 1 is that
        // row on screen.
        if (firstVisibleItem + 1 < adapter.getCount()
                && adapter.getHeaderId(firstVisibleItem + 1) != headerId
                && listView.getChildCount() > 1) {
            View next = listView.getChildAt(1);
            int height = stickyHeader.getMeasuredHeight();
            if (next.getTop() < height) {
                // Example: a 40 px header with the next row's top at 25 gives an offset of -15, so
                // the header's bottom meets the incoming row. At a top of 40 or more, the offset
                // stays 0.
                offset = next.getTop() - height;
            }
        }
        // Set on every call, so an old negative shift returns to 0 once the next group has
        // scrolled on.
        stickyHeader.setTranslationY(offset);
    }

    /**
     * Puts the header above every row that starts a group. Each row is a vertical layout of
     * header holder and the adapter's own view, so rows recycle the same way.
     */
    private class WrapperAdapter extends BaseAdapter implements SectionIndexer {

        /**
         * Each ListAdapter call is forwarded unchanged, so positions, ids and view types match the
         * wrapped adapter one to one.
         */
        private final StickyListHeadersAdapter delegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows are recycled by the delegate's item type, so a reused RowView's item view has
            // the same type as the one requested.
            return delegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused RowView still holds its last header and item, and these go back to the
            // delegate as convertViews.
            RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext());
            View item = delegate.getView(position, row.item, row);
            row.setItem(item);

            // Example: with header ids A, A, B, positions 0 and 2 show a header and position 1
            // hides its header.
            boolean startsGroup = position == 0
                    || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
            if (startsGroup) {
                View header = delegate.getHeaderView(position, row.header, row);
                row.setHeader(header);
            } else {
                // The hidden header stays in the row so it can be rebound if the row is later
                // reused for a group start.
                row.hideHeader();
            }
            return row;
        }

        @Override
        public Object[] getSections() {
            // Fast-scroll sections come from the delegate only if it is a SectionIndexer;
            // otherwise there are no sections and every lookup gives 0.
            return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getSections() : new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getPositionForSection(sectionIndex) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getSectionForPosition(position) : 0;
        }
    }

    private static class RowView extends LinearLayout {

        View header;
        View item;

        RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View newHeader) {
            if (header != newHeader) {
                if (header != null) {
                    removeView(header);
                }
                header = newHeader;
                // Index 0 keeps the header above the item, even though getView sets the item
                // first.
                addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Shown again because a reused row may have hidden it.
            header.setVisibility(VISIBLE);
        }

        void hideHeader() {
            if (header != null) {
                header.setVisibility(GONE);
            }
        }

        void setItem(View newItem) {
            if (item != newItem) {
                if (item != null) {
                    removeView(item);
                }
                item = newItem;
                ViewGroup.LayoutParams lp = item.getLayoutParams();
                // The width is forced to the row's width, while the item's own height is kept;
                // with no params, it wraps its content.
                int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
                // A view that still has a parent cannot be added elsewhere; addView would throw
                // IllegalStateException.
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
        }
    }
}
