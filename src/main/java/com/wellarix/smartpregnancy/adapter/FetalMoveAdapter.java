/*
 * Supplies the row layout and per-row binding for fetal-move records, passing context, items and
 * the multiSelect flag up to ItemClickAdapter. Each row shows the date, the time and the count.
 */
package com.wellarix.smartpregnancy.adapter;

import android.content.Context;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.adapter2.ItemClickAdapter;
import com.wellarix.smartpregnancy.entity.net.FetalMoveBean;
import com.wellarix.smartpregnancy.view.CommonViewHolder;

import java.util.List;

/**
 * Fetal move adapter
 */
public class FetalMoveAdapter extends ItemClickAdapter<FetalMoveBean> {

    public FetalMoveAdapter(Context context, List<FetalMoveBean> items, boolean multiSelect) {
        super(context, items, multiSelect);
    }

    @Override
    protected void convert(CommonViewHolder holder, FetalMoveBean item) {
        holder.setText(R.id.item_fetal_move_date, item.getYears());
        holder.setText(R.id.item_fetal_move_time, item.getTime());
        holder.setText(R.id.item_fetal_move_number, item.getNumber());
        // "1".equals tolerates a null state, which leaves the description visible; INVISIBLE keeps
        // the view's space, unlike GONE.
        holder.getView(R.id.item_fetal_move_number_desc)
                .setVisibility("1".equals(item.getState()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_fetal_move_list;
    }

}
