package com.wellarix.smartpregnancy.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView holder shared by the adapter2 adapters. Child views are looked up once by id and
 * kept, so rebinding a recycled row does not search the view tree again.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View contentView;

    private CommonViewHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    /**
     * Wraps a view built in code (footer container, empty or no-more view).
     */
    public static CommonViewHolder fromView(View view) {
        return new CommonViewHolder(view);
    }

    /**
     * Inflates the row layout against the parent, without attaching it, so its layout params apply.
     */
    public static CommonViewHolder fromLayout(Context context, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(view);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The row's own layout, where the child views clicked by ItemClickAdapter live.
     */
    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }
}
