/*
 * First-launch guide. It clears the first-load flag and builds a pager of three full-screen images
 * followed by a final page with two buttons. GuidePagerAdapter holds every page in memory and adds
 * or removes the stored views as the pager asks. The have-device button goes to login. The
 * experience button first clears any bound device, both in the device store and in the
 * application's static Bluetooth state. It then opens home if the user is logged in, or login
 * otherwise. The push agent is started on creation, and analytics page events follow resume and
 * pause.
 */
package com.wellarix.smartpregnancy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.account.UserLoginActivity;
import com.wellarix.smartpregnancy.ble.SharedPrefsDeviceStore;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面<br>
 * <li>app首次安装启动界面
 */
public class GuideViewActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "GuideViewActivity";
	private ViewPager guidePager;
	/**
	 * Backgrounds for pager positions 0 to 2. Position 3 is an inflated layout, not an image.
	 */
	private final int[] guideImages = { R.drawable.guide_one,
			R.drawable.guide_two, R.drawable.guide_three };
	private Button haveDeviceButton;
	private Button toExperienceButton;

	private SharedPrefsDeviceStore deviceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide_view);
		initViews();
		PushAgent.getInstance(this).onAppStart();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// Cleared before anything else, so the flag is already off even if the user leaves before
		// pressing a button.
		AppFirstLoadPrefs.setFirstLoad(this, false);
		deviceManager = SharedPrefsDeviceStore
				.getInstance(this.getApplicationContext());
		guidePager = (ViewPager) findViewById(R.id.guide_view);
		View guideThreeView = null;
		List<View> pagerViews = new ArrayList<View>();
		// Runs four times. For i = 0, 1 and 2, an ImageView takes guideImages[i] as its
		// background. For i = 3, the button page is inflated instead. Raising the count without
		// adding an image would index past the array.
		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				guideThreeView = getLayoutInflater().inflate(
						R.layout.layout_guide_three, null);
				haveDeviceButton = (Button) guideThreeView
						.findViewById(R.id.have_device);
				toExperienceButton = (Button) guideThreeView
						.findViewById(R.id.to_experience);
				haveDeviceButton.setOnClickListener(this);
				toExperienceButton.setOnClickListener(this);
				pagerViews.add(guideThreeView);
			} else {
				ImageView pageOne = new ImageView(this);
				pageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pageOne.setBackgroundResource(guideImages[i]);
				pagerViews.add(pageOne);
			}
		}
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this, pagerViews);
		guidePager.setAdapter(pagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.have_device:
			startActivity(new Intent(GuideViewActivity.this,
					UserLoginActivity.class));
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.to_experience:
			// Resets the binding in three places: the persistent store, the static bond state and
			// the static device list. Later screens read any of these and find no device.
			deviceManager.clearDevice();
			SmartPregnancyApplication.bleBondState = SmartPregnancyApplication.BleBondState.NOT_BOUND;
			SmartPregnancyApplication.bluetoothDevices.clear();
			Logger.log(TAG, "... cancel bound device ...");
			// 检查是否登录.
			if (LoginPrefs.getLoginInfo(this).isLogin)
				startActivity(new Intent(GuideViewActivity.this,
						HomeActivity.class));
			else
				startActivity(new Intent(GuideViewActivity.this,
						UserLoginActivity.class));
			// Runs after either start, so this guide does not stay on the back stack.
			AppActivityStack.getInstance().finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideViewActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideViewActivity");
		MobclickAgent.onPause(this);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		/**
		 * Holds the same view objects the pager shows, which lets isViewFromObject compare by
		 * identity.
		 */
		private List<View> pages = new ArrayList<View>();

		public GuidePagerAdapter(Context context, List<View> list) {
			pages = list;
		}

		/**
		 * Removes the view from the pager but keeps it in pages, so instantiateItem can add it
		 * again when the user swipes back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Returns the page view itself as the key object, which is what isViewFromObject compares
		 * against.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK together with request code 0 closes the guide. Any other result leaves it
		// open.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			AppActivityStack.getInstance().finishActivity(this);
		}
	}
}
