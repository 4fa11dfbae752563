/*
 * Lets the user pick one of four living habits in a pager that shows each habit's name and time
 * range, and writes the matching life_tag to SyncInfoPrefs as each page is selected. The age icon
 * chosen on the previous screen is read from "icon_age" and shown above the pager. Next opens
 * LabelActivity, which sends life_tag to the server. Back reopens MammaAgeActivity.
 */
package com.wellarix.smartpregnancy.activity.label;

import android.graphics.drawable.Drawable;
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
 * 妈妈生活习惯
 */
@SuppressWarnings("deprecation")
public class MammaLivingHabitActivity extends BaseViewActivity {

	private Button lastStepButton, nextStepButton;
	private ImageButton scrollLeftButton;
	private ViewPager viewPager;
	private TextView introduceTextView, timeTextView;
	private ImageView gravityImageView;
	private ImageButton scrollRightButton;
	/**
	 * Loaded in onCreate from the stored icon_age resource id, and must exist before initViews
	 * puts it into gravityImageView.
	 */
	private Drawable habitIcon;

	private List<ImageView> pageViews = new ArrayList<ImageView>();

	/**
	 * Index-aligned with habitNames, habitTimes and the cases in onPageSelected.
	 */
	private int[] habitIcons = new int[] { R.drawable.icon_lohas, R.drawable.icon_salaryman,
			R.drawable.icon_nightbird, R.drawable.icon_nightlife };

	private String[] habitNames = new String[] { "关注健康的乐活族 ", "缺少锻炼的上班族", "习惯熬夜的夜猫子", "经常通宵的派对女王" };

	private String[] habitTimes = new String[] { "22:30 - 6:30", "23:30 - 7:30", "00:30 - 8:30", "?? - ??" };

	private int currentPage;

	private void initPager() {
		for (int i = 0; i < habitIcons.length; i++) {
			ImageView imageView = new ImageView(this);
			// Set as the view's background, so the drawable is stretched to the view's size.
			imageView.setBackgroundResource(habitIcons[i]);
			pageViews.add(imageView);
		}

		viewPager.setAdapter(new HabitPagerAdapter());
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0); // 起始页为乐活族
		introduceTextView.setText(habitNames[0]);
		timeTextView.setText(habitTimes[0]);
		// Written directly for page 0, so life_tag holds a value even if the user never swipes.
		SyncInfoPrefs.putString(MammaLivingHabitActivity.this, "life_tag", "3001");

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

		introduceTextView = (TextView) findViewById(R.id.tv_introduce);
		timeTextView = (TextView) findViewById(R.id.tv_time);

		gravityImageView = (ImageView) findViewById(R.id.img_gravity);

		lastStepButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		scrollLeftButton.setOnClickListener(this);
		scrollRightButton.setOnClickListener(this);

		// Relies on onCreate having loaded habitIcon before calling initViews.
		gravityImageView.setImageDrawable(habitIcon);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_next_step:
			// Nothing else is saved on the way forward, because life_tag is already stored by each
			// page selection.
			startTargetActivity(LabelActivity.class);
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.bn_last_step:
			startTargetActivity(MammaAgeActivity.class);
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.img_scroll_left:
			// Stops at page 0; otherwise it moves one page left and lets onPageSelected update the
			// text and the tag.
			if (currentPage < 1)
				return;
			currentPage--;
			viewPager.setCurrentItem(currentPage, true);
			break;
		case R.id.img_scroll_right:
			// With four pages, size minus 2 is 2, so the right arrow moves on from pages 0 to 2
			// and does nothing on page 3.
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
		inflateContent(R.layout.activity_mamma_living_habit);

		// Turns the resource id saved by MammaAgeActivity into a drawable; it has to run before
		// initViews, which displays it.
		habitIcon = getResources().getDrawable(SyncInfoPrefs.getInt(this, "icon_age"));

		initViews();
		initPager();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MammaLivingHabitActivity"); // 手动统计页面("activity名称"或"页面名称")
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MammaLivingHabitActivity"); // 手动统计页面("activity名称"或"页面名称")
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		// Going back starts the age screen again, whose initPager resets age_tag to the value of
		// its first page.
		startTargetActivity(MammaAgeActivity.class);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Each case shows the name and time range and writes life_tag; the left arrow changes
			// only on pages 0 and 1, and the right arrow only on pages 2 and 3.
			currentPage = position;
			switch (position) {
			case 0:
				introduceTextView.setText(habitNames[0]);
				timeTextView.setText(habitTimes[0]);
				scrollLeftButton.setVisibility(View.GONE);
				SyncInfoPrefs.putString(MammaLivingHabitActivity.this, "life_tag", "3001");
				break;
			case 1:
				introduceTextView.setText(habitNames[1]);
				timeTextView.setText(habitTimes[1]);
				scrollLeftButton.setVisibility(View.VISIBLE);
				SyncInfoPrefs.putString(MammaLivingHabitActivity.this, "life_tag", "3002");
				break;
			case 2:
				introduceTextView.setText(habitNames[2]);
				timeTextView.setText(habitTimes[2]);
				scrollRightButton.setVisibility(View.VISIBLE);
				SyncInfoPrefs.putString(MammaLivingHabitActivity.this, "life_tag", "3003");
				break;
			case 3:
				introduceTextView.setText(habitNames[3]);
				timeTextView.setText(habitTimes[3]);
				scrollRightButton.setVisibility(View.GONE);
				SyncInfoPrefs.putString(MammaLivingHabitActivity.this, "life_tag", "3004");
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
	 * Uses the same prebuilt views as the age screen: each view is added on instantiate, matched
	 * by identity, and removed again on destroy.
	 */
	class HabitPagerAdapter extends PagerAdapter {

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
