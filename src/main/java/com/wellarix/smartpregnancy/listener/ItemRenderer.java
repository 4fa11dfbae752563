/*
 * Callback that draws one item's data into a view holder at its position.
 */
package com.wellarix.smartpregnancy.listener;

import com.wellarix.smartpregnancy.view.CommonViewHolder;

public interface ItemRenderer<T> {
    void renderItem(CommonViewHolder holder,T data,int position);
}
