/*
 * Binds every data row from one layout and wires click callbacks. The whole row goes to the
 * ItemRenderer, and registered child view ids go to ItemBinder or ItemUpdater listeners. Ids and
 * listeners sit in parallel lists paired by index. All wiring happens in onBindViewHolder, so a
 * registration reaches only rows bound after it. Load-more, empty and footer rows are left to
 * HeaderFooterAdapter.
 */
package com.wellarix.smartpregnancy.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.smartpregnancy.listener.ItemBinder;
import com.wellarix.smartpregnancy.listener.ItemRenderer;
import com.wellarix.smartpregnancy.listener.ItemUpdater;
import com.wellarix.smartpregnancy.view.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemClickAdapter<T> extends HeaderFooterAdapter<T> {

    protected ItemRenderer<T> itemClickListener;
    protected ArrayList<Integer> childViewIds = new ArrayList<>();
    protected ArrayList<ItemUpdater<T>> childViewListeners = new ArrayList<>();
    private ArrayList<Integer> childClickIds = new ArrayList<>();
    protected ArrayList<ItemBinder<T>> childItemListeners = new ArrayList<>();

    public ItemClickAdapter(Context c, List<T> items, boolean loadMoreEnabled) {
        super(c, items, loadMoreEnabled);
    }

    protected abstract void convert(CommonViewHolder holder, T item);

    protected abstract int getLayoutId();

    @Override
    protected int getItemType(int position, T item) {
        return TYPE_ITEM;
    }

    private void bindItemClicks(final RecyclerView.ViewHolder holder, final int position) {
        final CommonViewHolder viewHolder = ((CommonViewHolder) holder);
        convert((viewHolder), items.get(position));
        //click
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time, so after inserts or removals the click
                    // reports the row's current item; NO_POSITION, such as for a row removed
                    // before the click, is ignored.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemClickListener.renderItem(viewHolder, items.get(pos), pos);
                }
            }
        });
        for (int i = 0; i < childClickIds.size(); i++) {
            // Ids not found in this row's layout are skipped, and id keeps the index so the click
            // calls the listener paired with that view id.
            if (viewHolder.getItemView().findViewById(childClickIds.get(i)) != null) {
                final int id = i;
                viewHolder.getItemView().findViewById(childClickIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = viewHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        childItemListeners.get(id).bindItem(viewHolder, items.get(pos), pos);
                    }
                });
            }
        }
        // These ids are looked up inside the holder's content view rather than the whole item
        // view, and only when both lists have entries and a content view exists.
        if (childViewIds.size() > 0 && childViewListeners.size() > 0 && viewHolder.getContentView() != null) {
            //adopter child view
            ViewGroup children = (ViewGroup) viewHolder.getContentView();
            for (int i = 0; i < childViewIds.size(); i++) {
                final int id = i;
                children.findViewById(childViewIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = viewHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        childViewListeners.get(id).updateItem(viewHolder, items.get(pos), pos);
                    }
                });
            }
        }
    }

    public void addChildItemClick(int viewId, ItemBinder<T> binder) {
        // Registering the same view id twice leaves only the later listener active, because the
        // second setOnClickListener in bindItemClicks replaces the first.
        childClickIds.add(viewId);
        childItemListeners.add(binder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are bound; footer, empty and placeholder holders come from the base class
        // and need no binding.
        if (isDataViewType(holder.getItemViewType())) {
            bindItemClicks(holder, position);
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isDataViewType(viewType)) {
            return CommonViewHolder.fromLayout(context, getLayoutId(), parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public void setItemClickListener(ItemRenderer<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addChildClick(int res, ItemUpdater<T> listener) {
        childViewIds.add(res);
        childViewListeners.add(listener);
    }
}
