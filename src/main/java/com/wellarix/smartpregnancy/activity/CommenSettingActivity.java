/*
 * Settings hub screen. onCreate inflates the settings layout, and initViews binds seven rows,
 * registers this activity as their click listener and sets the title. onClick opens the About,
 * Feedback, Remind or gesture password screen through startTargetActivity. The notification,
 * secret and clear cache rows have listeners but no case in the switch, so their clicks reach only
 * super.onClick.
 */
package com.wellarix.smartpregnancy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.commensetting.AboutActivity;
import com.wellarix.smartpregnancy.activity.commensetting.FeedbackActivity;
import com.wellarix.smartpregnancy.activity.commensetting.GesturePasswordActivity;
import com.wellarix.smartpregnancy.activity.commensetting.RemindActivity;

public class CommenSettingActivity extends BaseViewActivity{
	private RelativeLayout notificationLayout;
	private RelativeLayout secretLayout;
	private RelativeLayout secretPasswordLayout;
	private RelativeLayout remindLayout;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs for every click before the switch, so any handling in the base class
		// still happens.
		switch (v.getId()) {
		case R.id.rl_about:
			startTargetActivity(AboutActivity.class);
			break;
		case R.id.rl_feedback:
			startTargetActivity(FeedbackActivity.class);
			break;
		case R.id.rl_remind:
			startTargetActivity(RemindActivity.class);
			break;
		case R.id.rl_secret_password:
			startTargetActivity(GesturePasswordActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.commen_setting_layout);
		initViews();
	}
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		// Each cast assumes the view with that id in commen_setting_layout is a RelativeLayout.
		notificationLayout =(RelativeLayout) findViewById(R.id.rl_notification);
		secretLayout = (RelativeLayout) findViewById(R.id.rl_secret);
		secretPasswordLayout = (RelativeLayout) findViewById(R.id.rl_secret_password);
		remindLayout = (RelativeLayout) findViewById(R.id.rl_remind);
		clearCacheLayout =(RelativeLayout) findViewById(R.id.rl_clear_cache);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		//设置监听事件
		notificationLayout.setOnClickListener(this);
		secretLayout.setOnClickListener(this);
		secretPasswordLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		// 主内容标题
		titleText.setText("通用");
	}

}
