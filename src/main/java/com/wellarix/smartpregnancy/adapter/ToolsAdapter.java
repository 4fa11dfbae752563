/*
 * Lays out tool entries in a RecyclerView, where the rows at positions 0 and 5 are section labels
 * and every other row is a tappable tool with its icon drawn above its name. getItemViewType picks
 * the kind and onCreateViewHolder inflates the matching layout. onBindViewHolder then fills the
 * row and, for tools only, forwards taps to the listener set by setOnItemClickListener.
 */
package com.wellarix.smartpregnancy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.ToolsListItem;
import com.wellarix.smartpregnancy.listener.OnItemViewClickListener;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter {
	private final LayoutInflater inflater;
	private final List<ToolsListItem> items;
	private Context context;
	private OnItemViewClickListener listener;

	public ToolsAdapter(Context context, List<ToolsListItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	private void bindItemClick(final ContentViewHolder holder,
	                           final int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
	}

	public void setOnItemClickListener(final OnItemViewClickListener listener) {
		this.listener = listener;
	}

	public class ContentViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		public ContentViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv);
		}
	}

	public class DividerViewHolder extends RecyclerView.ViewHolder {
		private TextView dividerView;

		public DividerViewHolder(View itemView) {
			super(itemView);
			dividerView = (TextView) itemView.findViewById(R
					.id.tv_divide);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Dividers are fixed by position rather than by the item, so the list must put its section
		// labels at indexes 0 and 5. Every other row uses the default type 0, and a list shorter
		// than six items has only the divider at 0.
		if (position == 0 || position == 5) {
			return 1;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ToolsListItem item = items.get(position);

		// Divider rows get only their text and no click listener.
		if (holder instanceof DividerViewHolder) {
			((DividerViewHolder) holder).dividerView.setText(item.getName());
		} else if (holder instanceof ContentViewHolder) {
			ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
			contentViewHolder.titleView.setText(item.getName());

			// The drawable needs explicit bounds, because setCompoundDrawables draws with whatever
			// bounds it has; here they are set to its intrinsic size.
			Drawable drawable = ResourceUtils.getResources()
					.getDrawable(item.getIcon());

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			contentViewHolder.titleView.setCompoundDrawables(null, drawable,
					null, null);

			bindItemClick(contentViewHolder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                                  int viewType) {
		// Type 1 builds a divider holder and any other type builds a tool holder, matching
		// getItemViewType.
		return viewType == 1 ? new DividerViewHolder(inflater.inflate(
				R.layout
						.layout_tools_divide, null)) : new ContentViewHolder
				(inflater.inflate(R.layout.layout_tools_content, null));
	}
}
