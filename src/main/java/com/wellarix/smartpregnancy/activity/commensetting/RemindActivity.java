/*
 * Reminder screen: onCreate inflates the reminder layout into the base view's content area, sets
 * the title and keeps both the content container and the system AlarmManager in fields.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.app.AlarmManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;

/**
 * 提醒
 *
 */
public class RemindActivity extends BaseViewActivity {

	private AlarmManager alarmManager;

	private LinearLayout contentLayout2;

	private void placeholder() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.remind_layout);
		contentLayout2 = (LinearLayout) findViewById(R.id.ll_content);

		titleText.setText("提醒");

		// Obtained from the system alarm service.
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

}
