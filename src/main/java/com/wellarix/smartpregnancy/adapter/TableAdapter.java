/*
 * Shows a list of strings as fixed-height rows in a RecyclerView and reports taps to an optional
 * listener with the tapped row's position.
 */
package com.wellarix.smartpregnancy.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.listener.OnItemViewClickListener;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

public class TableAdapter extends RecyclerView.Adapter {
	private final LayoutInflater inflater;
	private final List<String> items;
	private OnItemViewClickListener listener;

	/**
	 * Row height in pixels: 50 dp converted once with the activity's screen density.
	 */
	private int itemHeight;

	public TableAdapter(Activity activity, List<String> items) {
		this.inflater = LayoutInflater.from(activity);
		this.itemHeight = CommonUtils.dip2px(activity, 50.0F);
		this.items = items;
	}

	private void bindItemClick(final TableViewHolder holder,
							   final int position) {
		// The listener field is read when the tap happens, so setting it after binding still
		// works. The position passed is the one given at this bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TableViewHolder tableViewHolder = (TableViewHolder) holder;
		tableViewHolder.contentView.setText(items.get(position));
		bindItemClick(tableViewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the layout has no layout params of its own and the holder
		// constructor sets width and height itself.
		return new TableViewHolder(inflater.inflate(
				R.layout.item_table_layout, null
		));
	}

	public class TableViewHolder extends RecyclerView.ViewHolder {
		private TextView contentView;

		public TableViewHolder(View itemView) {
			super(itemView);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight
			));

			contentView = (TextView) itemView.findViewById(R.id.tv_content);
		}
	}
}
