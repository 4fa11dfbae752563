/*
 * Callback that receives the clicked view and the position of its item.
 */
package com.wellarix.smartpregnancy.listener;

import android.view.View;

public interface OnItemViewClickListener {
    void onItemClick(View v, int position);
}
