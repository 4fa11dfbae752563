/*
 * Backs a RecyclerView whose data rows come from a subclass. It adds one trailing footer row when
 * load-more is enabled and the list has items, and one row for an empty or no-more-data state when
 * the list is empty. The footer is one shared RelativeLayout that shows at most one of the header,
 * loading or retry views at a time, and the setters swap it. A scroll listener, installed when the
 * adapter is attached, asks the OnToggleListener for more data when the footer comes into view,
 * but only while the loading view is the one shown.
 */
package com.wellarix.smartpregnancy.adapter2;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellarix.smartpregnancy.listener.OnToggleListener;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with header, footer and load more view
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these for the built-in rows, and isDataViewType treats every other
     * value as a data row, so types returned by getItemType must avoid the last four.
     */
    public static final int TYPE_ITEM = 100001;
    public static final int TYPE_LOAD_MORE = 100002;
    public static final int TYPE_EMPTY = 100003;
    public static final int TYPE_EMPTY_PLACEHOLDER = 100004;
    public static final int TYPE_NO_MORE_DATA = 100005;

    /**
     * Holds at most one child, because addToContainer clears it before adding; it is created on
     * first use, either there or when the footer holder is first made.
     */
    private RelativeLayout headerFooterContainer;
    protected List<T> items;
    protected Context context;
    private View headerView;
    private View loadingView;
    private View retryView;
    private View emptyView;
    private View noMoreView;
    private OnToggleListener loadMoreListener;
    /**
     * canLoadMore starts true, so the first scroll callback that finds the footer visible loads at
     * once; any scroll that misses the footer turns it false, and loading then waits for the
     * scroll to go idle.
     */
    private boolean loadMoreEnabled, canLoadMore = true;//default can load more
    private boolean noMoreData;

    public HeaderFooterAdapter(Context c, List<T> items, boolean loadMoreEnabled) {
        this.context = c;
        // A null list becomes a new ArrayList; otherwise the caller's list itself is kept, so the
        // clear, add and remove calls here change that list too.
        this.items = items == null ? new ArrayList<T>() : items;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    private void addLoadMoreScrollListener(RecyclerView recyclerView, final RecyclerView.LayoutManager
            layoutManager) {
        // The listener is checked only here, on attach, so setLoadMoreListener must be called
        // before the adapter is set on the RecyclerView.
        if (!loadMoreEnabled || loadMoreListener == null) return;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The footer is the last position: 10 items give getItemCount 11, so a last
                // visible position of 10 gives 10 + 1 == 11 and triggers loadMore.
                if (canLoadMore && findLastVisiblePosition(layoutManager) + 1 == getItemCount()) {
                    loadMore();
                } else if (canLoadMore) {
                    canLoadMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !canLoadMore && findLastVisiblePosition
                        (layoutManager) + 1 == getItemCount()) {
                    loadMore();
                }
            }
        });
    }

    protected boolean isDataViewType(int type) {
        return type != TYPE_EMPTY && type != TYPE_LOAD_MORE && type != TYPE_EMPTY_PLACEHOLDER &&
                type != TYPE_NO_MORE_DATA;
    }

    private void addToContainer(View view) {
        if (view == null) {
            return;
        }
        if (headerFooterContainer == null) {
            headerFooterContainer = new RelativeLayout(context);
        }
        clearContainer();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerFooterContainer.addView(view, params);
    }

    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ResourceUtils.max(((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null));
        }
        // GridLayoutManager extends LinearLayoutManager and so takes the first branch; for other
        // managers -1 matches the end check only when getItemCount is 0.
        return -1;
    }

    protected abstract int getItemType(int position, T item);

    public T getItem(int position) {
        return items.isEmpty() ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        // An empty list shows one row only if an empty view was set, and none otherwise.
        if (items.isEmpty() && emptyView != null) {
            return 1;
        }
        return items.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            // The empty view is used until setNoMoreData or setNoMoreView sets noMoreData; after
            // that the no-more view is used if it is set, and otherwise a blank placeholder view.
            if (emptyView != null && !noMoreData) {
                return TYPE_EMPTY;
            } else if (noMoreData && noMoreView != null) {
                return TYPE_NO_MORE_DATA;
            }
            return TYPE_EMPTY_PLACEHOLDER;
        }
        if (isLoadMorePosition(position)) {
            return TYPE_LOAD_MORE;
        }
        return getItemType(position, items.get(position));
    }

    public int getFooterCount() {
        return loadMoreEnabled && !items.isEmpty() ? 1 : 0;
    }

    private boolean isLoadMorePosition(int position) {
        // With items present, only the last position qualifies: 5 items give a count of 6, so only
        // position 5 is the footer.
        return loadMoreEnabled && position >= getItemCount() - 1;
    }

    private void loadMore() {
        // More data is requested only while the loading view is in the container, so a retry or
        // header view that is showing blocks further onToggle(false) calls.
        if (headerFooterContainer.getChildAt(0) == loadingView && loadMoreListener != null) {
            loadMoreListener.onToggle(false);
        }
    }

    public void resetItems(boolean canLoadMore) {
        // Clears without any notify call, so the caller must notify the adapter afterwards.
        this.canLoadMore = canLoadMore;
        items.clear();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes a whole grid row, and every other row takes one span.
                    return isLoadMorePosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
        addLoadMoreScrollListener(recyclerView, layoutManager);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
                layoutParams.setFullSpan(true);
            }
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                if (headerFooterContainer == null) {
                    headerFooterContainer = new RelativeLayout(context);
                }
                holder = CommonViewHolder.fromView(headerFooterContainer);
                break;

            case TYPE_EMPTY:
                holder = CommonViewHolder.fromView(emptyView);
                break;

            case TYPE_NO_MORE_DATA:
                holder = CommonViewHolder.fromView(noMoreView);
                break;

            case TYPE_EMPTY_PLACEHOLDER:
                holder = CommonViewHolder.fromView(new View(context));
                break;
        }
        return holder;
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public void setNoMoreData() {
        noMoreData = true;
        notifyDataSetChanged();
    }

    public void clearContainer() {
        headerFooterContainer.removeAllViews();
    }

    public void addItems(List<T> items) {
        int old = this.items.size();
        this.items.addAll(items);
        // Only the added range is reported: 5 old items plus 3 new ones report an insert of 3 at
        // position 5, which also moves the footer down.
        notifyItemRangeInserted(old, items.size());
    }

    public void addItemsToFront(List<T> items) {
        this.items.addAll(0, items);
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void setHeaderView(int id) {
        setHeaderView(ResourceUtils.inflate(context, id));
    }

    public void setHeaderView(View headerView) {
        // The header view goes into the same footer container, so it replaces the loading or retry
        // view, and loadMore does nothing while it is shown.
        this.headerView = headerView;
        addToContainer(headerView);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setLoadingView(int res) {
        setLoadingView(ResourceUtils.inflate(context, res));
    }

    public void setLoadingView(View view) {
        loadingView = view;
        addToContainer(view);
    }

    public void setLoadMoreListener(OnToggleListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setNoMoreView(View noMoreView) {
        this.noMoreView = noMoreView;
        noMoreData = true;
        notifyDataSetChanged();
    }

    public void setRetryView(int res) {
        setRetryView(ResourceUtils.inflate(context, res));
    }

    public void setRetryView(View retryView) {
        if (retryView == null) {
            return;
        }
        this.retryView = retryView;
        addToContainer(retryView);
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click first puts the loading view back, so the scroll listener can request
                // data again, and then calls onToggle(true).
                addToContainer(loadingView);
                if (loadMoreListener != null) {
                    loadMoreListener.onToggle(true);
                }
            }
        });
    }
}
