/*
 * Shows the static device help layout under a visible title bar, and reports page start and end to
 * Umeng analytics as the screen resumes and pauses.
 */
package com.wellarix.smartpregnancy.activity.device;

import android.os.Bundle;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.umeng.analytics.MobclickAgent;

public class MyDeviceHelpActivity extends BaseViewActivity {
	
	private void initTitle() {
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("帮助");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.my_device_help_activity);
		initTitle();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reported under the same page name as onPageStart in onResume, so the two analytics calls
		// pair up.
		MobclickAgent.onPageEnd("MyDeviceHelpActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyDeviceHelpActivity");
		MobclickAgent.onResume(this);
	}

}
