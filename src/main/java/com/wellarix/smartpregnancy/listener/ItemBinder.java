/*
 * Callback that fills a view holder with one item's data at a position.
 */
package com.wellarix.smartpregnancy.listener;

import com.wellarix.smartpregnancy.view.CommonViewHolder;

public interface ItemBinder<T> {
    void bindItem(CommonViewHolder holder, T data, int position);
}
