/*
 * Renders history cycles as rows showing the ovulation day, the cycle's date range, a health-mode
 * text and a HistoryCycleProgressBar given the whole CycleInfo. The constructor does not set
 * cycles, so setCycles must be called before the list asks for its count. setCycles does not
 * notify, so later replacements need an explicit notifyDataSetChanged from the caller.
 */
package com.wellarix.smartpregnancy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.CycleInfo;
import com.wellarix.smartpregnancy.widget.HistoryCycleProgressBar;

import java.util.List;

public class CycleAdapter extends BaseAdapter {
	private List<CycleInfo> cycles;
	private Context context;

	public CycleAdapter(Context cxt) {
		this.context = cxt;
	}

	public class CycleViewHolder {
		private TextView ovulationView;
		private TextView segmentView;
		private HistoryCycleProgressBar progressBar;
		private TextView healthModeView;
	}

	public void setCycles(List<CycleInfo> cycles) {
		this.cycles = cycles;
	}

	@Override
	public int getCount() {

		return cycles.size();
	}

	@Override
	public Object getItem(int position) {

		return cycles.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CycleViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CycleViewHolder();
			// Inflated with no parent, so the root's layout_* attributes from the XML are not
			// applied.
			convertView = View.inflate(context, R.layout.item_history_cycle_list, null);
			viewHolder.ovulationView = (TextView) convertView.findViewById(R.id.textview_ovulation_day);
			viewHolder.healthModeView = (TextView) convertView.findViewById(R.id.textview_health_mode);
			viewHolder.segmentView = (TextView) convertView.findViewById(R.id.textview_segment);
			viewHolder.progressBar = (HistoryCycleProgressBar) convertView.findViewById(R.id.historycycleprogressbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CycleViewHolder) convertView.getTag();
		}
		CycleInfo cycleInfo = cycles.get(position);
		// A value longer than 2 characters must have at least 8: for "12345678", characters 4–5
		// give "56" as the month and 6–7 give "78" as the day. A value of 2 characters or fewer is
		// shown after the label unchanged.
		if(cycleInfo.ovulation_data.length() > 2){
			viewHolder.ovulationView.setText("排卵日:" + cycleInfo.ovulation_data.substring(4, 6) + "月" + cycleInfo.ovulation_data.substring(6, 8) + "日");
		}else{
			viewHolder.ovulationView.setText("排卵日:" + cycleInfo.ovulation_data);
		}
		// Takes characters 0–1 and 3–4 of each date, so "12/34" yields "12" and "34"; both dates
		// need at least 5 characters. The four parts fill string_history_time, and the result is
		// parsed as HTML.
		viewHolder.segmentView.setText(Html.fromHtml(String.format(context.getString(R.string.string_history_time),
										 cycleInfo.start_date.substring(0, 2), cycleInfo.start_date.substring(3, 5),
										 cycleInfo.end_date.substring(0, 2), cycleInfo.end_date.substring(3, 5))));
		viewHolder.healthModeView.setText(cycleInfo.health_model);
		viewHolder.progressBar.setCycleInfo(cycleInfo);
		return convertView;
	}
}
