/*
 * Entry guide that slides its content panel up from below the screen and offers two choices. One
 * goes to HomeActivity and the other to DeviceGuideActivity. Both clear the first-use flag before
 * navigating and then finish this screen, so either choice marks the guide as done.
 */
package com.wellarix.smartpregnancy.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;

public class GuideStateActivity extends BaseActivity{

	private Button installAppButton;
	private Button videoButton;
	private LinearLayout guideLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_state);
		initViews();
		animateLayoutIn();
		setClickListeners();
	}

	private void initViews() {
		guideLayout = (LinearLayout) findViewById(R.id.linearlayout);
		installAppButton = (Button) findViewById(R.id.button_install_app);
		videoButton = (Button) findViewById(R.id.button_videohas);
	}

	/**
	 * Reads the display height in pixels to set the starting offset of the slide-in animation.
	 */
	private void animateLayoutIn() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float deviceHeight = dm.heightPixels;
		// Moves translationY from 30 pixels below the screen height to guideLayout.getHeight() as
		// read at this moment. It runs over 600 ms and speeds up as it goes. For example, on a
		// display 1920 pixels tall the panel starts at 1950.
		ObjectAnimator animator = ObjectAnimator.ofFloat(guideLayout, "translationY",
				deviceHeight + 30, guideLayout.getHeight());
		animator.setDuration(600);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.start();
	}
	
	private void setClickListeners() {
		installAppButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both cases run the same steps in the same order: clear the flag, start the next screen,
		// then finish this one. They differ only in the target.
		case R.id.button_install_app:
			markGuideShown();
			startActivity(new Intent(this, HomeActivity.class));
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.button_videohas:
			markGuideShown();
			startActivity(new Intent(this, DeviceGuideActivity.class));
			AppActivityStack.getInstance().finishActivity(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Persists that the first-use guide has been passed, whichever button was used.
	 */
	private void markGuideShown() {
		AppFirstLoadPrefs.setFirstUse(this, false);
	}
}
