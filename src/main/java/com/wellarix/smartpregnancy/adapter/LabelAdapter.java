/*
 * Shows tags as clickable cells and lets the user pick at most three. The ids of picked tags are
 * stored as strings in the static selectedTags list, which every instance shares and which is
 * emptied whenever a new adapter is constructed. A selected cell takes the label's own colour
 * string, parsed by Color.parseColor, while an unselected cell uses color_bn_last_step. setLabels
 * must be called before the list counts rows. While animated is false, each bind spins the row a
 * full turn around the X axis over 800 ms.
 */
package com.wellarix.smartpregnancy.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.net.LabelList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LabelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LabelList> labels;
	/**
	 * Holds String.valueOf(label id), so lookups must convert ids the same way.
	 */
	public static List<String> selectedTags = new LinkedList<String>();
	private TranslateAnimation slideInFromRight, slideInFromLeft,
			slideInFromBottom, slideInFromTop;
	private boolean animated = false;

	public LabelAdapter(Context context) {
		this.context = context;
		if (selectedTags.size() > 0) {
			selectedTags.clear();
		}
	}

	/**
	 * Builds four 500 ms slides, each starting one full parent width or height off one side and
	 * ending at the view's own position.
	 */
	private void initAnimations() {
		slideInFromRight = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideInFromLeft = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideInFromBottom = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideInFromTop = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

		slideInFromRight.setDuration(500);
		slideInFromLeft.setDuration(500);
		slideInFromBottom.setDuration(500);
		slideInFromTop.setDuration(500);

	}

	public void setLabels(ArrayList<LabelList> labels) {
		this.labels = labels;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live shared list rather than a copy, after asking rows to redraw.
	 */
	public List<String> getSelectedTags() {
		this.notifyDataSetChanged();
		return selectedTags;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class LabelViewHolder {

		private TextView tagView;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final LabelList label = labels.get(position);
		LabelViewHolder viewHolder;
		View contentView;
		if (convertView == null) {
			viewHolder = new LabelViewHolder();
			contentView = View.inflate(context, R.layout.tv, null);
			viewHolder.tagView = (TextView) contentView.findViewById(R.id.tv);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (LabelViewHolder) convertView.getTag();
			contentView = convertView;
		}
		// Final copy for the click listener; the listener is replaced on each bind, so a recycled
		// row toggles the label it currently shows.
		final LabelViewHolder clickHolder = viewHolder;
		viewHolder.tagView.setText(label.getTag_name());
		if (selectedTags != null
				&& selectedTags.contains(String.valueOf(label.getId()))) {
			// The label's colour must be a string Color.parseColor accepts, such as "#RRGGBB", or
			// parsing throws.
			viewHolder.tagView.setBackgroundColor(Color.parseColor(label
					.getColor()));
		} else
			viewHolder.tagView.setBackgroundColor(context.getResources()
					.getColor(R.color.color_bn_last_step));
		viewHolder.tagView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the clicked tag: with "4", "7" and "9" selected, clicking "2" only shows
				// the toast, while clicking "7" removes it and leaves two.
				if (selectedTags.contains(String.valueOf(label.getId()))) {
					selectedTags.remove(String.valueOf(label.getId()));
					clickHolder.tagView
							.setBackgroundColor(context.getResources()
									.getColor(R.color.color_bn_last_step));
				} else if (selectedTags.size() < 3) {
					selectedTags.add(String.valueOf(label.getId()));
					clickHolder.tagView.setBackgroundColor(Color
							.parseColor(label.getColor()));
				} else {
					Toast.makeText(context, "亲,只能选择三个相关的标签!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		if (selectedTags.contains(String.valueOf(label.getId()))) {
			viewHolder.tagView.setBackgroundColor(Color.parseColor(label
					.getColor()));
		}

		// ObjectAnimator rotates the row view itself, whether it is freshly inflated or recycled.
		if (!animated) {
			ObjectAnimator.ofFloat(contentView, "rotationX", 0.0f, 360f)
					.setDuration(800).start();

		}
		return contentView;
	}
}
