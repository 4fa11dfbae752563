/*
 * Links a third-party login, passed in the intent as a ThirdLoginUserInfo, to an existing
 * phone-number account in two steps that share one edit field. In the phone step, submit asks the
 * server whether the number is registered, and code "1001" switches the same field to the password
 * step. In the password step, submit logs in with the number, password and third-party token. On
 * code "0" it stores the login info in prefs and on the application, starts a background user
 * sync, and closes this screen. When that sync returns, it opens or refreshes home and closes the
 * login screen. The phoneMode field decides what the text watcher, submit and back button do, and
 * isLoading keeps a second request from starting while one is still running.
 */
package com.wellarix.smartpregnancy.activity.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.LoginData;
import com.wellarix.smartpregnancy.entity.net.LoginResBean;
import com.wellarix.smartpregnancy.entity.net.ThirdLoginUserInfo;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserAccountBoundActivity extends BaseViewActivity implements View.OnClickListener {

	/**
	 * Set in initData and cleared in finishBinding, so a non-null value means this screen is open.
	 */
	public static UserAccountBoundActivity instance;// 是否是本界面的标志
	/**
	 * True in the phone step and false in the password step; set only by showPhoneInputMode and
	 * showPasswordInputMode.
	 */
	private boolean phoneMode = false;
	private TextView messageView, registLink;
	private EditText phoneEdit;
	private Button submitButton;

	/**
	 * Both fields are copied from the edit field in onClick just before the matching request
	 * starts, trimmed of outer whitespace.
	 */
	private String mobileNumber = "";
	private String password = "";
	public ThirdLoginUserInfo thirdLoginInfo = null;
	public static final String ACTION_UPDATE_LOGIN_STATUS = "com.wellarix.smartpergnancy.ACTION_UPDATE_LONGIN_STATUS";

	// 查看手机号是否有帐号
	private void checkMobileRegistered() {

		CommonUtils.hideSoftInput(this);
		// A tap while a request is still running returns here, so at most one request from this
		// screen is in flight.
		if (isLoading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				// The base parameters from CommonUtils go with this request, unlike the binding
				// request, which builds its list from scratch.
				List<BasicNameValuePair> nameValuePairs = CommonUtils.getBaseParams();
				nameValuePairs.add(new BasicNameValuePair("mobile_number",
						mobileNumber));
				return WellarixApi.checkMobileNumber(nameValuePairs,
						UserAccountBoundActivity.this);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A result that is not a BaseResponsBean is cast to String and shown as the error
				// text.
				if (result != null && result instanceof BaseResponsBean) {
					BaseResponsBean resBean = (BaseResponsBean) result;
					String code = resBean.return_code;
					// Only "1001" moves on to the password step and "1004" shows a not-registered
					// toast; any other code shows nothing.
					if (code.equals("1001")) {
						showPasswordInputMode();
					} else if (code.equals("1004")) {
						showToast("该手机号未注册，请先注册");
					}
				} else {
					showToast((String) result);
				}
				// Reset on every path, so the next tap can send again.
				isLoading = false;
			};
		}.execute();
	}

	// 改变提交按钮状态
	private void setSubmitEnabled(boolean YesOrNo) {
		// The enabled state and the background change together, so a disabled button also looks
		// disabled.
		if (YesOrNo) {
			submitButton.setEnabled(true);
			submitButton
					.setBackgroundResource(R.drawable.selector_shape_regist_activity_btn);
		} else {
			submitButton.setEnabled(false);
			submitButton
					.setBackgroundResource(R.drawable.widget_disable);

		}
	}

	// 绑定本地帐号
	private void bindThirdPartyAccount() {
		CommonUtils.hideSoftInput(this);
		if (isLoading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mobile_number",
						mobileNumber));
				nameValuePairs.add(new BasicNameValuePair("pass_word", password));
				// The third-party token goes with the phone and password, which is what links the
				// two accounts in this login call.
				nameValuePairs.add(new BasicNameValuePair("token_value",
						thirdLoginInfo.tokenValue));
				return WellarixApi.login(nameValuePairs,
						UserAccountBoundActivity.this);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null && result instanceof LoginResBean) {
					LoginResBean resBean = (LoginResBean) result;
					LoginData resData = resBean.return_data;
					String code = resBean.return_code;

					if (code.equals("0")) {// 绑定成功
						
						// The server uid is written back onto thirdLoginInfo, so the stored info
						// and the sync below use the same id.
						thirdLoginInfo.Uid = resData.uid;
						
						UserLoginInfo info = new UserLoginInfo();
						info.userName = mobileNumber;
						info.passWord = password;
						info.id = thirdLoginInfo.Uid;
						info.authToken = thirdLoginInfo.tokenValue;
						info.loginType = thirdLoginInfo.loginType;
						info.isLogin = true;

						// Saved to prefs first, then set on the application, so both the persisted
						// state and the in-memory state show the user as logged in.
						LoginPrefs
								.setLoginInfo(UserAccountBoundActivity.this,
										info);
						SmartPregnancyApplication.loginInfo = info;
				
						// The sync runs in the background and finishBinding runs right after, so
						// this screen closes before the sync ends.
						loginAndEnterHome(thirdLoginInfo.Uid);
						showToast("登陆成功");
						finishBinding();
					} else {
						showToast("用户名密码不匹配");
					}
				} else {
					showToast((String) result);
				}
				isLoading = false;
			};
		}.execute();
	};


	private void initData() {
		
		Bundle bundle = getIntent().getExtras();
		// The caller must put the info under the "ThirdLoginUserInfo" key; onClick forwards it
		// under the same key to registration.
		thirdLoginInfo = (ThirdLoginUserInfo) bundle.getSerializable("ThirdLoginUserInfo");
		instance = this;
		showPhoneInputMode();
		leftButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("账户关联");
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The phone step needs exactly 11 characters: "13800001111" enables submit, and
				// one character less disables it. The password step needs 6 to 13 characters, both
				// ends included.
				if (phoneMode) {
					if (s.length() == 11) {
						setSubmitEnabled(true);
					} else {
						setSubmitEnabled(false);
					}
				} else {
					if (s.length() >= 6 && s.length() <= 13) {
						setSubmitEnabled(true);
					} else {
						setSubmitEnabled(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void findViews() {
		messageView = (TextView) findViewById(R.id.tv_msg);
		registLink = (TextView) findViewById(R.id.tv_now_regist);
		registLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phoneEdit = (EditText) findViewById(R.id.et_phonenumber);
		submitButton = (Button) findViewById(R.id.btn_checklogin);
		submitButton.setOnClickListener(this);
		registLink.setOnClickListener(this);
		// Submit starts disabled, and only the text watcher turns it on.
		setSubmitEnabled(false);
	}


	// 手机号码输入的模式
	private void showPhoneInputMode() {
		// Shows the number as plain text, and the password step swaps in masking.
		phoneEdit
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		registLink.setVisibility(View.VISIBLE);
		messageView.setText("请输入注册Acme帐号时的手机号");
		phoneEdit.setHint("输入手机号");
		submitButton.setText("立即关联");
		phoneMode = true;
	}

	// 密码输入模式
	private void showPasswordInputMode() {
		phoneEdit
				.setTransformationMethod(PasswordTransformationMethod.getInstance());
		registLink.setVisibility(View.GONE);
		phoneEdit.clearFocus();
		// Clearing the field fires the watcher while phoneMode is still true. A length of 0 fails
		// the 11-character rule, so submit is disabled until a password is typed.
		phoneEdit.setText("");
		messageView.setText("请输入注册时的密码");
		phoneEdit.setHint("6-13位：数字、字母或下划线");
		submitButton.setText("进入Acme");
		phoneMode = false;
	}

	public void finishBinding() {
		instance = null;
		// The activity is finished through AppActivityStack, and the static instance has already
		// been cleared.
		AppActivityStack.getInstance().finishActivity(this);
	}

	
	public void loginAndEnterHome(final String userId) {
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				UserSync userSync = new UserSync(UserAccountBoundActivity.this);
				// UserSync receives the uid, and its progress is passed on with publishProgress.
				return userSync.syncUserData(userId,
						new UserLoginActivity.ProgressListener() {
							@Override
							public void onProgress(int progress) {
								publishProgress(progress);
							}
						});
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Whether sync returned true or false, home is started if it is not open;
				// otherwise the broadcast tells the open home screen to update its login state.
				if (HomeActivity.instance == null) {
					startActivity(new Intent(UserAccountBoundActivity.this,
							HomeActivity.class));
				} else {
					sendBroadcast(new Intent(ACTION_UPDATE_LOGIN_STATUS));
				}
				// The login screen under this one is closed as well, so finishing the binding
				// leaves neither account screen open.
				UserLoginActivity.instance.finishLogin();
			}
		}.execute();
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_checklogin:
			if (phoneMode) {
				mobileNumber = phoneEdit.getText().toString().trim();
				checkMobileRegistered();
			} else {
				password = phoneEdit.getText().toString().trim();
				bindThirdPartyAccount();
			}
			break;
		case R.id.tv_now_regist:
			// Registration receives the token under "TOKEN" and the whole info under
			// "ThirdLoginUserInfo". Both bundles are merged into one set of extras.
			Bundle infoBundle = new Bundle();
			infoBundle.putSerializable("ThirdLoginUserInfo", thirdLoginInfo);
			Bundle tokenBundle = new Bundle();
			tokenBundle.putString("TOKEN",
					thirdLoginInfo.tokenValue);
			Intent tElog = new Intent(UserAccountBoundActivity.this,
					UserRegistActivity.class);
			tElog.putExtras(tokenBundle);
			tElog.putExtras(infoBundle);
			startActivity(tElog);
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		inflateContent(R.layout.user_account_bound_layout);
		findViews();
		initData();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserAccountBoundActivity"); // 手动统计页面
		MobclickAgent.onPause(UserAccountBoundActivity.this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserAccountBoundActivity"); // 手动统计页面
		MobclickAgent.onResume(UserAccountBoundActivity.this);
	}
	
	@Override
	protected void onLeftClick() {
		// Back leaves the screen from the phone step. From the password step it returns to the
		// phone step with an empty field, which disables submit again.
		if (phoneMode) {
			finishBinding();
		} else {
			showPhoneInputMode();
			phoneEdit.setText("");
		}
	}

}
