/*
 * Callback that updates a view holder with an item's data at its position.
 */
package com.wellarix.smartpregnancy.listener;

import com.wellarix.smartpregnancy.view.CommonViewHolder;

public interface ItemUpdater<T> {
    void updateItem(CommonViewHolder holder,T data,int position);
}
