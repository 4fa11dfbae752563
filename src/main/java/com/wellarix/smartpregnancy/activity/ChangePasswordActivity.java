/*
 * Lets the signed-in user change their password. onCreate binds three input fields and the save
 * button, then loads the stored login info. A save click calls savePassword, which checks the
 * inputs and starts PasswordChangeTask with the request parameters. The task shows a loading
 * dialog and sets isLoading before the network call. Its result handler reports the outcome; on
 * success it stores the new password locally and closes the screen. In every case it clears
 * isLoading so the user can save again.
 */
package com.wellarix.smartpregnancy.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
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

public class ChangePasswordActivity extends BaseViewActivity {
	public Button saveButton;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	public TextView infoText;
	private UserLoginInfo userInfo;
	/**
	 * Kept as a field so onPostExecute can store the exact value that was sent, since the task
	 * receives only the parameter list. It is overwritten on every save attempt, including
	 * attempts that then fail a check.
	 */
	private String newPassword;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			savePassword();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.change_password_layout);
		infoText = (TextView) findViewById(R.id.tv_info);
		oldPasswordInput = (EditText) findViewById(R.id.et_old_pw);
		newPasswordInput = (EditText) findViewById(R.id.et_new_pw1);
		confirmPasswordInput = (EditText) findViewById(R.id.et_new_pw2);
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		
		titleText.setText("重置密码");
		infoText.setText("重置您的登录密码");
		// Supplies the uid for the request, so savePassword relies on onCreate having run first.
		userInfo = LoginPrefs.getLoginInfo(this);
	}

	public void savePassword() {
		// isLoading is set in onPreExecute and cleared in onPostExecute. While a request is
		// pending, further taps do nothing instead of starting a second task.
		if (isLoading) return;
		String oldPassword = oldPasswordInput.getText().toString().trim();

		newPassword = newPasswordInput.getText().toString().trim();

		String confirmPassword = confirmPasswordInput.getText().toString()
				.trim();

		// Checks run in order and stop at the first failure, so only one toast appears. Every
		// value was trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(oldPassword)) {
			showToast("请输入原始密码");
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			showToast("请输入新密码");
			return;
		}
		if (TextUtils.isEmpty(confirmPassword)) {
			showToast("请再次输入新密码");
			return;
		}

		if (!newPassword.equals(confirmPassword)) {
			showToast("两次新密码不一致，请重新输入");
			return;
		}
		// Length is counted after trimming, and both limits are inclusive. For example, 6 or 13
		// characters pass, while 5 or 14 are refused.
		if(newPassword.length() < 6 || newPassword.length() > 13) {
			showToast("密码长度应该在6~13之间");
			return;
		}
		// The shared base parameter list is extended with the uid and the new and old passwords
		// before it goes to the task.
		List<NameValuePair> params = CommonUtils.getBaseParams();
		params.add(new BasicNameValuePair("uid", userInfo.id));
		params.add(new BasicNameValuePair("new_pass_word", newPassword));
		params.add(new BasicNameValuePair("old_pass_word", oldPassword));
		new PasswordChangeTask().execute(params);
	}

	public class PasswordChangeTask extends
			AsyncTask<List<NameValuePair>, Void, Object> {

		@Override
		protected Object doInBackground(List<NameValuePair>... arg0) {
			// Runs off the main thread. onPostExecute expects either a BaseResponsBean or,
			// otherwise, a String message.
			return WellarixApi.updatePassword(arg0[0], ChangePasswordActivity.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Return code "0" is success. "1006" gets a toast saying the old password is wrong.
			// Any other code is shown together with the server message. A result that is not a
			// BaseResponsBean is cast to String and shown as is.
			if (result != null && result instanceof BaseResponsBean) {
				BaseResponsBean brb = (BaseResponsBean) result;
				if (brb.return_code.equals("0")) {
					showToast("修改成功");
					LoginPrefs.setPassword(ChangePasswordActivity.this, newPassword);
					AppActivityStack.getInstance().finishActivity(ChangePasswordActivity.this);
				} else if(brb.return_code.equals("1006")) {
					showToast("原始密码不对, 请重新输入");
				} else {
					showToast(brb.return_code + brb.return_message);
				}
			} else {
				showToast((String) result);
			}
			// Both steps run on every branch, so after a failure the dialog is gone and another
			// attempt is allowed.
			DialogHelper.dismissLoadingDialog();
			isLoading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showLoadingWithTimeout(ChangePasswordActivity.this, "请稍等", R.drawable.loading_dialog);
			isLoading = true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePasswordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswordActivity");
		MobclickAgent.onPause(this);
	}
}
