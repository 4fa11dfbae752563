/*
 * Runs the two-step password recovery screen: the user enters a phone number, requests an SMS
 * code, has the code checked, and then sets a new password. A successful check stores the server's
 * uid in userId, hides upLayout, shows downLayout and moves step to STEP_NEW_PASSWORD. The
 * new-password request therefore depends on that earlier check. All three requests run as
 * AsyncTasks and share the inherited isLoading flag. The resend countdown runs on a Timer thread
 * that posts messages to countdownHandler, which relabels the send button.
 */
package com.wellarix.smartpregnancy.activity.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.LoginResBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPassWordActivity extends BaseViewActivity {
	private static final int STEP_VERIFY_CODE = 0;
	private static final int STEP_NEW_PASSWORD = 1;

	private EditText cellphoneInput;
	private EditText authCodeInput;
	private Button sendCodeButton;
	private Button showPwdButton;
	private EditText passwordInput;
	private Button registButton;

	private boolean passwordHidden = true;

	private LinearLayout upLayout;
	private LinearLayout downLayout;

	private int step = STEP_VERIFY_CODE;

	private String userId;

	/**
	 * The Timer thread must not touch views, so it posts what=0 on each tick and what=1 when the
	 * countdown ends; this handler relabels sendCodeButton in response.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendCodeButton.setText("重新获取(" + countdown + ")");
				break;
			case 1:
				sendCodeButton.setText("重新获取");
			default:
				break;
			}
		}
	};
	// true while the resend countdown is running
	private boolean codeSending = false;
	/**
	 * Seconds left before a resend is allowed; it is reset to 60 before each send. The first tick
	 * takes it to 59 and shows "重新获取(59)"; the tick after it reaches 0 sends what=1 instead.
	 */
	int countdown = 60;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send_phonenumber:
			// Clicks only go through while the button shows one of its two idle labels. While it
			// reads "发送中" or shows a countdown, taps do nothing.
			if (sendCodeButton.getText().equals("重新获取") || sendCodeButton.getText().equals("获取验证码")) {
				sendAuthCode();
			}
			break;
		case R.id.btn_regist:
			// The same button serves both steps; submitCurrentStep routes the click by step.
			submitCurrentStep();
			break;
		case R.id.btn_show_pwd:
			// When the password is hidden, switching to HideReturnsTransformationMethod reveals
			// the text; the else branch masks it again.
			if (passwordHidden) {
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPwdButton.setText("显示字符");
			} else {
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPwdButton.setText("显示密码");
			}
			passwordHidden = passwordHidden ? false : true;
			passwordInput.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = passwordInput.getText();
			// Selection.setSelection needs a Spannable. Moving the cursor to the end keeps it from
			// jumping to the start after the transformation changes.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.find_password_layout);

		upLayout = (LinearLayout) findViewById(R.id.ll_up);
		downLayout = (LinearLayout) findViewById(R.id.ll_down);

		cellphoneInput = (EditText) findViewById(R.id.et_cellphone);
		authCodeInput = (EditText) findViewById(R.id.et_auth_code);
		sendCodeButton = (Button) findViewById(R.id.btn_send_phonenumber);
		showPwdButton = (Button) findViewById(R.id.btn_show_pwd);
		passwordInput = (EditText) findViewById(R.id.et_password);
		registButton = (Button) findViewById(R.id.btn_regist);

		registButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		showPwdButton.setOnClickListener(this);

		titleText.setText("找回密码");

		// The screen always starts at the verify-code step, with only the upper layout shown.
		upLayout.setVisibility(View.VISIBLE);
		downLayout.setVisibility(View.GONE);
	}

	/**
	 * The keyboard is hidden first, then the click is dispatched to the request that matches the
	 * current step.
	 */
	private void submitCurrentStep() {
		CommonUtils.hideSoftInput(this);
		if (step == STEP_VERIFY_CODE) {
			verifyAuthCode();
		} else if (step == STEP_NEW_PASSWORD) {
			submitNewPassword();
		}
	}

	private void sendAuthCode() {
		CommonUtils.hideSoftInput(this);
		// A request already in flight, or a running countdown, blocks a new send.
		if (isLoading) {
			return;
		}
		if (codeSending) {
			return;
		}
		final String mobile = cellphoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号");
		} else if (mobile.length() == 11) {
			AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

				@Override
				protected Object doInBackground(Void... params) {
					List<NameValuePair> paramsList = CommonUtils.getBaseParams();
					paramsList.add(new BasicNameValuePair("mobile_number", mobile));
					return WellarixApi.sendFindPwdVerifyCode(paramsList, FindPassWordActivity.this);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);

					// A null result, or any result that is not a BaseResponsBean, counts as
					// failure and restores the idle label so the user can retry.
					if (result == null || !(result instanceof BaseResponsBean)) {
						showToast("获取失败");
						sendCodeButton.setText("重新获取");
					} else {
						BaseResponsBean resBean = (BaseResponsBean) result;
						String code = resBean.return_code;
						if (code.equals("0")) {
							// The countdown starts only when return_code is "0". It first fires
							// after one second and then every second. Until the first tick sets
							// codeSending, the "发送中" label is what blocks repeat clicks.
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									if (countdown > 0) {
										countdown--;
										codeSending = true;

										countdownHandler.sendEmptyMessage(0);
									} else {
										codeSending = false;

										countdownHandler.sendEmptyMessage(1);

										// The Timer cancels itself from its own task once the
										// countdown is spent, so its thread stops.
										timer.cancel();
									}
								}
							}, 1000, 1000);
						} else if (code.equals("1001")) {
							showToast("该手机号已经注册");
							sendCodeButton.setText("重新获取");
						} else if (code.equals("1")) {
							showToast("获取失败");
							sendCodeButton.setText("重新获取");
						} else if (code.equals("1004")) {
							showToast("不存在该用户");
							sendCodeButton.setText("重新获取");
						}else{
							showToast(resBean.return_message);
							sendCodeButton.setText("重新获取");
						}
					}
					// Cleared on every outcome, so a failed send does not lock out later requests.
					isLoading = false;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Set before the request starts so the guards in sendAuthCode and
					// verifyAuthCode see it. The countdown and codeSending are reset for the new
					// round.
					isLoading = true;
					codeSending = false;
					sendCodeButton.setText("发送中");
					countdown = 60;
				}

			};
			task.execute();
		} else {
			showToast("请输入11位手机号");
		}
	}

	private void verifyAuthCode() {
		final String mobile = cellphoneInput.getText().toString().trim();
		final String code = authCodeInput.getText().toString().trim();

		if (mobile.equals("")) {
			showToastById(R.string.user_null);
			return;
		}

		if (code.equals("")) {
			showToast("请输入验证码");
			return;
		}

		// This method never sets isLoading itself. Here the check only waits out an in-flight code
		// send.
		if (isLoading) {
			return;
		}

		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {

				List<NameValuePair> paramsList = CommonUtils.getBaseParams();
				paramsList.add(new BasicNameValuePair("mobile_number", mobile));
				paramsList.add(new BasicNameValuePair("verify_code", code));

				return WellarixApi.checkFindPwdVerifyCode(paramsList, FindPassWordActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null && result instanceof LoginResBean) {
					DialogHelper.dismissLoadingDialog();
					LoginResBean resBean = (LoginResBean) result;
					String return_code = resBean.return_code;

					if (return_code.equals("0")) {
						// userId is kept for submitNewPassword, which sends it as "uid". Switching
						// step makes the next button click submit the password.
						userId = resBean.return_data.uid;
						showToast("验证通过,请输入新密码");
						upLayout.setVisibility(View.GONE);
						downLayout.setVisibility(View.VISIBLE);
						step = STEP_NEW_PASSWORD;

					} else if ("1002".equals(return_code)) {

						showToast("验证码错误");

					}
				} else {
					// Any result that is not a LoginResBean is cast to String and shown as the
					// message.
					showToast((String) result);
				}

			}

			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				DialogHelper.showLoadingWithTimeout(FindPassWordActivity.this, "请稍等", R.drawable.loading_dialog);
			}

		};
		task.execute();

	}

	private void submitNewPassword() {
		final String newPassword = passwordInput.getText().toString().trim();
		if (newPassword.equals("")) {
			showToastById(R.string.pwd_null);
			return;
		}
		// The trimmed password must have at least 6 characters, so "abc12" is rejected.
		if (newPassword.length() < 6) {
			showToast("密码长度最小是六位");
			return;
		}
		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {

				List<NameValuePair> paramsList = CommonUtils.getBaseParams();
				paramsList.add(new BasicNameValuePair("uid", userId));
				paramsList.add(new BasicNameValuePair("new_pass_word", newPassword));

				return WellarixApi.setPassword(paramsList, FindPassWordActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Known codes map to fixed toasts. Other codes show the code followed by the
				// server message.
				if (result != null && result instanceof BaseResponsBean) {
					BaseResponsBean resBean = (BaseResponsBean) result;
					String return_code = resBean.return_code;

					if (return_code.equals("0")) {

						showToast("修改成功,请使用新密码登录");

						// On success the activity is removed through AppActivityStack, which ends
						// the flow.
						AppActivityStack.getInstance().finishActivity(FindPassWordActivity.this);

					} else if ("10008".equals(return_code)) {

						showToast("参数错误");

					} else if ("1004".equals(return_code)) {

						showToast("用户不存在");

					} else {
						showToast(resBean.return_code + resBean.return_message);
					}
				} else {
					showToast((String) result);
				}
				// The loading dialog is dismissed after every outcome of the password request.
				DialogHelper.dismissLoadingDialog();
			}

			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				DialogHelper.showLoadingWithTimeout(FindPassWordActivity.this, "请稍等", R.drawable.loading_dialog);
			}

		};
		task.execute();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Page timing is paired: onPageEnd here closes the onPageStart made in onResume, under the
		// same page name.
		MobclickAgent.onPageEnd("FindPassWordActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindPassWordActivity");
		MobclickAgent.onResume(this);
	}
}
