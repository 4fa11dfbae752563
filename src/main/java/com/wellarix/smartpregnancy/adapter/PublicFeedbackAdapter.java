/*
 * Binds a sectioned feedback form to a sticky-header list, where each item is either a free-text
 * question or a five-face rating with an optional text note. The constructor scans the items once
 * to find where each group begins, and the section methods read those start offsets. getView
 * builds a fresh row per call and writes user input straight back into the bean objects, so the
 * answers end up in the same list the caller passed in. A touch on a text box records its row so
 * that the next rebind can put focus back there.
 */
package com.wellarix.smartpregnancy.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.PublicFeedBackBean;
import com.wellarix.smartpregnancy.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class PublicFeedbackAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private Context context;
	private LayoutInflater inflater;
	private List<PublicFeedBackBean> items;
	/**
	 * One title per section, in the same order as sectionStarts.
	 */
	private String[] sectionTitles;
	/**
	 * Ascending list positions where a new group name begins; the first entry is always 0.
	 */
	private int[] sectionStarts;
	/**
	 * The row whose input was last tapped, so focus can be restored after the list rebinds. It
	 * starts at -1, meaning no row.
	 */
	private int focusedPosition = -1;

	public PublicFeedbackAdapter(Context context,
			List<PublicFeedBackBean> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);

		// Starts must be built first, because buildSectionTitles indexes the items through them.
		this.sectionStarts = buildSectionStarts();
		this.sectionTitles = buildSectionTitles();
	}

	/**
	 * Reads the group name of the first item of each section.
	 */
	private String[] buildSectionTitles() {
		String[] titles = new String[sectionStarts.length];
		for (int i = 0; i < sectionStarts.length; i++) {
			titles[i] = items.get(sectionStarts[i]).group;
		}
		return titles;
	}

	/**
	 * Walks the list once and records an index whenever the group name differs from the current
	 * section's. Only neighbouring runs are compared, so groups A,A,B,A give starts 0,2,3 and two
	 * sections titled A. The list must hold at least one item, because item 0 is read without a
	 * check.
	 */
	private int[] buildSectionStarts() {
		ArrayList<Integer> starts = new ArrayList<Integer>();
		PublicFeedBackBean lastHeader = items.get(0);
		starts.add(0);
		for (int i = 1; i < items.size(); ++i) {
			if (!items.get(i).group.equals(lastHeader.group)) {
				lastHeader = items.get(i);
				starts.add(i);
			}
		}
		int[] result = new int[starts.size()];
		for (int i = 0; i < starts.size(); ++i) {
			result[i] = starts.get(i);
		}

		return result;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.view_public_feedback_headitem, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_group);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// The header shows the group name of the row it is asked for, while getHeaderId below
		// groups rows by the numeric groupid.
		String headerValue = items.get(position).group;
		holder.title.setText(headerValue);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky-header list treats consecutive rows with equal ids as one group.
		return items.get(position).groupid;
	}

	class HeaderViewHolder {
		TextView title;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section outside the range is clamped to the first or last section.
		if (section >= sectionStarts.length) {
			section = sectionStarts.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionStarts[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start that lies past position. With starts 0,3,7,
		// position 5 stops at i=2 and gives 1, and position 9 falls through to 2. A negative
		// position gives -1.
		for (int i = 0; i < sectionStarts.length; ++i) {
			if (position < sectionStarts[i]) {
				return i - 1;
			}
		}
		return sectionStarts.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of taking convertView, so the listeners and
		// text watchers of other rows never attach to this one.
		View itemview = View.inflate(context, R.layout.view_public_feedback_item, null);

		final TextView tv_title = (TextView) itemview.findViewById(R.id.tv_title);
		LinearLayout ll_choose = (LinearLayout) itemview.findViewById(R.id.ll_choose);
		final ImageView iv_1 = (ImageView) itemview.findViewById(R.id.iv_1);
		final ImageView iv_2 = (ImageView) itemview.findViewById(R.id.iv_2);
		final ImageView iv_3 = (ImageView) itemview.findViewById(R.id.iv_3);
		final ImageView iv_4 = (ImageView) itemview.findViewById(R.id.iv_4);
		final ImageView iv_5 = (ImageView) itemview.findViewById(R.id.iv_5);
		final EditText et_input = (EditText) itemview.findViewById(R.id.et_input);

		// The listeners below capture this bean and write into it directly, so edits persist in
		// the caller's list.
		final PublicFeedBackBean bean = items.get(position);

		tv_title.setText(bean.title);
		// Type 2 is the free-text question; every other type is treated as a rating.
		if (bean.type == 2) {// 输入框
			ll_choose.setVisibility(View.GONE);
			et_input.setVisibility(View.VISIBLE);

			// This runs before the watcher is attached, so it does not feed back into bean.value.
			et_input.setText(bean.value);
		} else {// 表情
			ll_choose.setVisibility(View.VISIBLE);
			et_input.setVisibility(View.GONE);
		}

		//获取焦点
		et_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only the release is recorded, and returning false lets the text box handle
					// the touch as usual.
					focusedPosition = position;
				}
				return false;
			}
		});

		et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// On a text question the box holds the answer itself; on a rating row it holds the
				// note that tapping a face prefixes with the score.
				if (bean.type == 2) {
					bean.value = s.toString();
				}else {
					bean.input = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		//按评分显示表情
		String string = bean.type == 2 ? "" : (bean.value.length() > 1 ? bean.value.substring(0, 1) : bean.value);
		// The rating is the first character of value and the rest is the note, so "4late" yields
		// "4". Text questions and empty values take the all-dark branch. A leading character
		// outside 1 to 5 sets no images here.
		if (string.equals("")) {
			iv_1.setImageResource(R.drawable.emoji_070_black);
			iv_2.setImageResource(R.drawable.emoji_070_black);
			iv_3.setImageResource(R.drawable.emoji_070_black);
			iv_4.setImageResource(R.drawable.emoji_070_black);
			iv_5.setImageResource(R.drawable.emoji_070_black);

		}else if (string.equals("1")) {
			iv_1.setImageResource(R.drawable.emoji_070);
			iv_2.setImageResource(R.drawable.emoji_070_black);
			iv_3.setImageResource(R.drawable.emoji_070_black);
			iv_4.setImageResource(R.drawable.emoji_070_black);
			iv_5.setImageResource(R.drawable.emoji_070_black);
			// Ratings 1 and 2 always show the note box, while 3 to 5 show it only when a note was
			// already typed.
			et_input.setVisibility(View.VISIBLE);
			et_input.setText(bean.input);
		}else if (string.equals("2")) {
			iv_1.setImageResource(R.drawable.emoji_070);
			iv_2.setImageResource(R.drawable.emoji_070);
			iv_3.setImageResource(R.drawable.emoji_070_black);
			iv_4.setImageResource(R.drawable.emoji_070_black);
			iv_5.setImageResource(R.drawable.emoji_070_black);
			et_input.setVisibility(View.VISIBLE);
			et_input.setText(bean.input);
		}else if (string.equals("3")) {
			iv_1.setImageResource(R.drawable.emoji_070);
			iv_2.setImageResource(R.drawable.emoji_070);
			iv_3.setImageResource(R.drawable.emoji_070);
			iv_4.setImageResource(R.drawable.emoji_070_black);
			iv_5.setImageResource(R.drawable.emoji_070_black);
			if (bean.input.equals("")) {
				et_input.setVisibility(View.GONE);
			}else {
				et_input.setVisibility(View.VISIBLE);
				et_input.setText(bean.input);
			}
		}else if (string.equals("4")) {
			iv_1.setImageResource(R.drawable.emoji_070);
			iv_2.setImageResource(R.drawable.emoji_070);
			iv_3.setImageResource(R.drawable.emoji_070);
			iv_4.setImageResource(R.drawable.emoji_070);
			iv_5.setImageResource(R.drawable.emoji_070_black);
			if (bean.input.equals("")) {
				et_input.setVisibility(View.GONE);
			}else {
				et_input.setVisibility(View.VISIBLE);
				et_input.setText(bean.input);
			}
		}else if (string.equals("5")) {
			iv_1.setImageResource(R.drawable.emoji_070);
			iv_2.setImageResource(R.drawable.emoji_070);
			iv_3.setImageResource(R.drawable.emoji_070);
			iv_4.setImageResource(R.drawable.emoji_070);
			iv_5.setImageResource(R.drawable.emoji_070);
			if (bean.input.equals("")) {
				et_input.setVisibility(View.GONE);
			}else {
				et_input.setVisibility(View.VISIBLE);
				et_input.setText(bean.input);
			}
		}

		// Each face lights itself and every face to its left, then stores the score digit followed
		// by the trimmed note, so tapping the second face with the note "tired" stores "2tired".
		iv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_1.setImageResource(R.drawable.emoji_070);
				iv_2.setImageResource(R.drawable.emoji_070_black);
				iv_3.setImageResource(R.drawable.emoji_070_black);
				iv_4.setImageResource(R.drawable.emoji_070_black);
				iv_5.setImageResource(R.drawable.emoji_070_black);

				et_input.setVisibility(View.VISIBLE);

				bean.value = "1" + et_input.getText().toString().trim();

			}
		});
		iv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_1.setImageResource(R.drawable.emoji_070);
				iv_2.setImageResource(R.drawable.emoji_070);
				iv_3.setImageResource(R.drawable.emoji_070_black);
				iv_4.setImageResource(R.drawable.emoji_070_black);
				iv_5.setImageResource(R.drawable.emoji_070_black);

				bean.value = "2" + et_input.getText().toString().trim();

				et_input.setVisibility(View.VISIBLE);
			}
		});
		iv_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_1.setImageResource(R.drawable.emoji_070);
				iv_2.setImageResource(R.drawable.emoji_070);
				iv_3.setImageResource(R.drawable.emoji_070);
				iv_4.setImageResource(R.drawable.emoji_070_black);
				iv_5.setImageResource(R.drawable.emoji_070_black);

				// From score 3 up, the note is shown and kept only if bean.input already holds
				// text; otherwise value becomes just the digit.
				if (bean.input.equals("")) {
					et_input.setVisibility(View.GONE);
				}else {
					et_input.setVisibility(View.VISIBLE);
				}

				bean.value = "3" + (bean.input.equals("") ? "" : et_input.getText().toString().trim());
			}
		});
		iv_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_1.setImageResource(R.drawable.emoji_070);
				iv_2.setImageResource(R.drawable.emoji_070);
				iv_3.setImageResource(R.drawable.emoji_070);
				iv_4.setImageResource(R.drawable.emoji_070);
				iv_5.setImageResource(R.drawable.emoji_070_black);

				if (bean.input.equals("")) {
					et_input.setVisibility(View.GONE);
				}else {
					et_input.setVisibility(View.VISIBLE);
				}

				bean.value = "4" + (bean.input.equals("") ? "" : et_input.getText().toString().trim());
			}
		});
		iv_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_1.setImageResource(R.drawable.emoji_070);
				iv_2.setImageResource(R.drawable.emoji_070);
				iv_3.setImageResource(R.drawable.emoji_070);
				iv_4.setImageResource(R.drawable.emoji_070);
				iv_5.setImageResource(R.drawable.emoji_070);

				if (bean.input.equals("")) {
					et_input.setVisibility(View.GONE);
				}else {
					et_input.setVisibility(View.VISIBLE);
				}

				bean.value = "5" + (bean.input.equals("") ? "" : et_input.getText().toString().trim());
			}
		});

		// Focus is cleared on every bind and given back only to the row last touched, so a rebind
		// keeps the cursor in the box being edited.
		et_input.clearFocus();
		if (focusedPosition != -1 && focusedPosition == position) {
			et_input.requestFocus();
		}
		// Moves the cursor to the end of the restored text.
		et_input.setSelection(et_input.getText().length());

		return itemview;
	}

}
