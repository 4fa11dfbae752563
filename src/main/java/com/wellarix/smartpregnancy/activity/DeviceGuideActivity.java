/*
 * Shows a device activation guide and clears the first-binding flag as soon as it opens. Its
 * button opens MyDeviceActivity with "isState" set to true. Back navigation and onBeforeExit both
 * go to HomeActivity instead. Every path finishes this screen.
 */
package com.wellarix.smartpregnancy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.device.MyDeviceActivity;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;

public class DeviceGuideActivity extends BaseViewActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_device_guide);
		titleText.setText("激活设备");
		// Cleared at creation, so the guide counts as seen even if the user leaves without
		// pressing the button.
		AppFirstLoadPrefs.setFirstBinding(this, false);
		findViewById(R.id.btn_know).setOnClickListener(this);
	}
	
	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		startTargetActivity(HomeActivity.class);
		AppActivityStack.getInstance().finishActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_know:
			jumpTo(new Intent(this, MyDeviceActivity.class).putExtra("isState", true));
			AppActivityStack.getInstance().finishActivity(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called. The screen starts HomeActivity and then finishes
		// itself through the activity stack.
		startTargetActivity(HomeActivity.class);
		AppActivityStack.getInstance().finishActivity(this);
	}
}
