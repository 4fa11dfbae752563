/*
 * Lets the user pick a birth-year range by paging through six images, either by swiping or with
 * the left and right arrow buttons. Each page selection writes its age_tag string to SyncInfoPrefs
 * at once and updates the caption and the selected icon. The chosen icon's resource id is saved as
 * "icon_age" only when moving on, and MammaLivingHabitActivity reads it back in its onCreate.
 */
package com.wellarix.smartpregnancy.activity.label;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 妈妈年龄
 */
public class MammaAgeActivity extends BaseViewActivity {

	private Button lastStepButton,  nextStepButton;

	private ImageButton scrollLeftButton;

	private ViewPager viewPager;

	private TextView ageTextView;

	private ImageButton scrollRightButton;

	/**
	 * One ImageView per icon, built once in initPager; the adapter hands out these same views by
	 * position.
	 */
	private List<ImageView> pageViews = new ArrayList<ImageView>();

	/**
	 * Index-aligned with ageLabels and with the cases in onPageSelected, so adding a range needs a
	 * label and a case too.
	 */
	private int[] ageIcons = new int[] { R.drawable.icon_age_70, R.drawable.icon_age_75, R.drawable.icon_age_80,
			R.drawable.icon_age_85, R.drawable.icon_age_90, R.drawable.icon_age_95 };

	private String[] ageLabels = new String[] { "75年以前", "75年 - 79年", "80年 - 84年", "85年 - 89年", "90年 - 94年", "95年以后" };

	/**
	 * Kept in step with the pager by onPageSelected, and used by the arrow buttons to work out the
	 * target page.
	 */
	private int currentPage;
	/**
	 * A drawable resource id, passed on to the next screen as "icon_age".
	 */
	private int selectedAgeIcon;

	private void initPager() {
		for (int i = 0; i < ageIcons.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(ageIcons[i]);
			pageViews.add(imageView);
		}

		viewPager.setAdapter(new AgePagerAdapter());
		viewPager.setOnPageChangeListener(pageChangeListener);
		// The state for page 0 is also set directly in the next lines, mirroring case 0, so
		// age_tag has a value even if the user never swipes.
		viewPager.setCurrentItem(0);
		ageTextView.setText(ageLabels[0]);
		selectedAgeIcon = ageIcons[0];
		SyncInfoPrefs.putString(this, "age_tag", "2001");
	}

	private void initViews() {
		titleText.setText("个人特征");
		lastStepButton = (Button) findViewById(R.id.bn_last_step);
		nextStepButton = (Button) findViewById(R.id.bn_next_step);

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		scrollLeftButton = (ImageButton) findViewById(R.id.img_scroll_left);
		// Hidden at start because page 0 has no page to its left.
		scrollLeftButton.setVisibility(View.GONE);
		scrollRightButton = (ImageButton) findViewById(R.id.img_scroll_right);

		ageTextView = (TextView) findViewById(R.id.tv_age);

		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		scrollLeftButton.setOnClickListener(this);
		scrollRightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_next_step:
			final Intent intent = new Intent(MammaAgeActivity.this, MammaLivingHabitActivity.class);
			// Stored before jumping so that the habit screen can load this icon in its onCreate.
			SyncInfoPrefs.putInt(this, "icon_age", selectedAgeIcon);
			jumpTo(intent);
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.bn_last_step:
			startTargetActivity(IndividualismActivity.class);
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.img_scroll_left:
			// Stops at page 0; otherwise it moves one page left, and onPageSelected then updates
			// the caption and the tag.
			if (currentPage < 1)
				return;
			currentPage--;
			viewPager.setCurrentItem(currentPage, true);
			break;
		case R.id.img_scroll_right:
			// With six pages, size minus 2 is 4, so the right arrow does nothing on page 5 and
			// moves on from any other page, e.g. from 4 to 5.
			if (currentPage > pageViews.size() - 2)
				return;
			currentPage++;
			viewPager.setCurrentItem(currentPage, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_mamma_age);
		initViews();
		initPager();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MammaAgeActivity"); // 手动统计页面("activity名称"或"页面名称")
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MammaAgeActivity"); // 手动统计页面("activity名称"或"页面名称")
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onBeforeExit() {
		// Going back reopens the previous step, the same target as the last-step button.
		super.onBeforeExit();
		startTargetActivity(IndividualismActivity.class);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Each case shows the caption, keeps the icon and writes age_tag; arrow visibility
			// only changes on pages 0, 1, 4 and 5, next to the two ends.
			currentPage = position;
			switch (position) {
			case 0:
				ageTextView.setText(ageLabels[0]);
				scrollLeftButton.setVisibility(View.GONE);
				selectedAgeIcon = ageIcons[0];
				SyncInfoPrefs.putString(MammaAgeActivity.this, "age_tag", "2001");
				break;
			case 1:
				ageTextView.setText(ageLabels[1]);
				scrollLeftButton.setVisibility(View.VISIBLE);
				selectedAgeIcon = ageIcons[1];
				SyncInfoPrefs.putString(MammaAgeActivity.this, "age_tag", "2002");
				break;
			case 2:
				ageTextView.setText(ageLabels[2]);
				selectedAgeIcon = ageIcons[2];
				SyncInfoPrefs.putString(MammaAgeActivity.this, "age_tag", "2003");
				break;
			case 3:
				ageTextView.setText(ageLabels[3]);
				selectedAgeIcon = ageIcons[3];
				SyncInfoPrefs.putString(MammaAgeActivity.this, "age_tag", "2004");
				break;
			case 4:
				ageTextView.setText(ageLabels[4]);
				scrollRightButton.setVisibility(View.VISIBLE);
				selectedAgeIcon = ageIcons[4];
				SyncInfoPrefs.putString(MammaAgeActivity.this, "age_tag", "2005");
				break;
			case 5:
				ageTextView.setText(ageLabels[5]);
				scrollRightButton.setVisibility(View.GONE);
				selectedAgeIcon = ageIcons[5];
				SyncInfoPrefs.putString(MammaAgeActivity.this, "age_tag", "2006");
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * instantiateItem adds the prebuilt view and returns that view as the page key,
	 * isViewFromObject compares by identity, and destroyItem removes the same view so it can be
	 * added again later.
	 */
	class AgePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

	}

}
