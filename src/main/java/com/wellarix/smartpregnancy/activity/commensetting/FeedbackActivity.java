/*
 * Collects free-text feedback plus optional QQ and phone fields and posts them to the server from
 * a background task. The click handler reads and trims the three fields into instance fields, and
 * the background thread reads those fields when it builds the request, so they must be set before
 * execute. A return_code of "0" closes the screen through AppActivityStack, while any other code
 * shows the code joined with the message.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseViewActivity {

	private EditText contentEdit;
	private EditText qqEdit;
	private EditText phoneEdit;
	private Button okButton;

	/**
	 * These are filled by submitFeedback on the UI thread and read later by doInBackground, so
	 * they hold the values from the most recent submit.
	 */
	private String content, qq,phone;

	private void submitFeedback() {
		CommonUtils.hideSoftInput(FeedbackActivity.this);
		content = contentEdit.getText().toString().trim();
		qq = qqEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		
		// Only content is required; QQ and phone may be empty strings and are sent as they are.
		if (TextUtils.isEmpty(content)) {
			showToast("输入内容后再提交哦~");
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// getBaseParams supplies the shared request fields, and the feedback fields are
				// appended to that list.
				List<NameValuePair> params1 = CommonUtils.getBaseParams();
				UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(FeedbackActivity.this);
				// With no stored login, the literal string "null" is sent as uid, so feedback can
				// still be submitted without logging in.
				params1.add(new BasicNameValuePair("uid",loginInfo==null?"null":loginInfo.id));
				params1.add(new BasicNameValuePair("content",content));
				// The type is fixed at "1" for every submission from this screen.
				params1.add(new BasicNameValuePair("type","1"));
				params1.add(new BasicNameValuePair("qq_number",qq));
				params1.add(new BasicNameValuePair("mobile_number",phone));
				return WellarixApi.upAppFeedback(params1,FeedbackActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				DialogHelper.dismissLoadingDialog();
				if (result != null && result instanceof BaseResponsBean) {
					BaseResponsBean response = (BaseResponsBean) result;
					// Only the exact code "0" counts as success; for example, code "1" with
					// message "X" shows the toast "1X".
					if (response.return_code.equals("0")) {
						showToast("提交成功");
						AppActivityStack.getInstance().finishActivity(FeedbackActivity.this);
					} else {
						showToast(response.return_code + response.return_message);
					}
				} else {
					// A result that is not a BaseResponsBean is used directly as the toast text.
					showToast((String) result);
				}
			}

			@Override
			protected void onPreExecute() {
				DialogHelper.showLoadingWithTimeout(FeedbackActivity.this, "正在提交...", R.drawable.loading_dialog);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.feedback_layout);

		contentEdit = (EditText) findViewById(R.id.et_content);
		qqEdit = (EditText) findViewById(R.id.et_qq);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		okButton = (Button) findViewById(R.id.btn_ok);

		titleText.setText("用户反馈");

		okButton.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedbackActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackActivity");
		MobclickAgent.onResume(this);
	}
}
