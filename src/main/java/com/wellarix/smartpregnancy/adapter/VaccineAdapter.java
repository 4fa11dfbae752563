/*
 * Renders a vaccine schedule as a RecyclerView of age headers and vaccine rows, and each bean's
 * item type decides which one it becomes. Headers show the age from formatVaccineAge. Vaccine rows
 * show the name and a line built from a string resource with the dose number and dosage, and only
 * these rows forward taps to the listener.
 */
package com.wellarix.smartpregnancy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.net.VaccineTableBean;
import com.wellarix.smartpregnancy.listener.OnItemViewClickListener;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.List;

public class VaccineAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<VaccineTableBean> items;
	private OnItemViewClickListener listener;

	public VaccineAdapter(Context context, List<VaccineTableBean> items) {
		this.context = context;
		this.items = items;
	}

	public void setOnItemClickListener(final OnItemViewClickListener listener) {
		this.listener = listener;
	}

	private void bindItemClick(final ChildViewHolder viewHolder, final int position) {
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VaccineTableBean bean = items.get(position);

		if (holder instanceof ParentViewHolder) {
			((ParentViewHolder) holder).titleView.setText(formatVaccineAge
					(bean.getMonth()));
		} else if (holder instanceof ChildViewHolder) {
			ChildViewHolder viewHolder = (ChildViewHolder) holder;
			viewHolder.titleView.setText(bean.getName());

			// The resource is a format string that takes the number first and then the dosage.
			String info = String.format(ResourceUtils.getString(R.string
							.string_vaccine_table_info), bean.getNumber(),
					bean.getDosage());
			viewHolder.infoView.setText(info);

			bindItemClick(viewHolder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
			viewType) {
		// View type 0 makes a header holder and any other type makes a vaccine row holder.
		if (viewType == 0) {
			return new ParentViewHolder(View.inflate(context, R.layout
					.item_vaccine_table_parent, null)
			);
		} else {
			return new ChildViewHolder(View.inflate(context, R.layout
					.item_vaccine_table_child, null)
			);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Item type 0 is a header and 1 is a vaccine row; any other value throws, so every bean
		// must carry one of these two.
		if (items.get(position).getItemType() == 0) {
			return 0;
		} else if (items.get(position).getItemType() == 1) {
			return 1;
		} else {
			throw new IllegalArgumentException("getItemViewType must >= 0");
		}
	}

	public class ParentViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		public ParentViewHolder(View itemView) {
			super(itemView);
			// Set here because View.inflate with a null parent leaves the row without layout
			// params.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			));
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
		}
	}

	public class ChildViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView infoView;

		public ChildViewHolder(View itemView) {
			super(itemView);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			));

			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			infoView = (TextView) itemView.findViewById(R.id.tv_info);
		}
	}

	/**
	 * Whole years are shown in years and other ages in months. 24 gives "2年龄疫苗", 18 gives
	 * "18月龄疫苗", and 0 counts as whole years, giving "0年龄疫苗".
	 */
	private String formatVaccineAge(int month) {
		if (month % 12 == 0) {
			return String.valueOf(month / 12) + "年龄疫苗";
		} else {
			return String.valueOf(month) + "月龄疫苗";
		}
	}
}
