/*
 * Edits the stored mobile number through the single-field form of ChangeUserInfoBaseActivity.
 * onCreate fills the field with the saved number. save checks the new value and sends it through
 * executeRequest. onSaveSuccess then writes it to local prefs, sets result code 5 and closes the
 * screen.
 */
package com.wellarix.smartpregnancy.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePhoneNumberActivity extends ChangeUserInfoBaseActivity {

	private String phoneNumber;

	/**
	 * Number loaded in onCreate. save compares the input with it to skip the request when nothing
	 * changed.
	 */
	private String originalPhone;

	@Override
	public void save() {
		phoneNumber = contentInput.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("手机号不能为空");
			return;
		}
		// Only an 11-character value starting with "1" passes. A 10-character value, or an
		// 11-character one starting with "2", is refused. The other characters are not checked
		// here.
		if (phoneNumber.length() != 11) {
			showToast("手机号长度不合法");
			return;
		}
		if (!phoneNumber.startsWith("1")) {
			showToast("手机号格式不正确");
			return;
		}
		// An unchanged number closes the screen without a network call and without setting a
		// result code.
		if (originalPhone.equals(phoneNumber)) {
			AppActivityStack.getInstance().finishActivity(this);
			return;
		}
		List<NameValuePair> params = CommonUtils.getBaseParams();
		params.add(new BasicNameValuePair("uid", userInfo.id));
		params.add(new BasicNameValuePair("mobile_number", phoneNumber));
		executeRequest(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("手机号码");
		contentInput.setInputType(InputType.TYPE_CLASS_PHONE);
		infoText.setText("手机号码可用于找回密码，请先设置~~");
		originalPhone = LoginPrefs.getPhoneNumber(this);
		contentInput.setText(originalPhone);
		// Places the cursor after the filled-in number.
		contentInput.setSelection(originalPhone.length());
	}

	@Override
	protected void onSaveSuccess() {
		super.onSaveSuccess();
		LoginPrefs.setPhoneNumber(this, phoneNumber);
		// Result code 5 is set only after a successful change, so the opening screen can tell it
		// apart from a plain close.
		setResult(5);
		AppActivityStack.getInstance().finishActivity(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePhoneNumberActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePhoneNumberActivity");
		MobclickAgent.onPause(this);
	}
}
