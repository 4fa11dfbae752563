/*
 * Signs a user in by phone number and password, or starts a third-party login for three platforms.
 * A phone login that the server accepts is saved as a "local" login, then UserSync runs in the
 * background. onSyncFinished then either marks the stored login as not logged in, or picks the
 * next screen: label setup, base info setup, the guide, or home. If home is already open it sets a
 * result instead. The loading dialog opened with the request is dismissed on each failure path,
 * after a finished sync, and in onStop. The static instance lets the account-binding screen close
 * this screen once binding is done.
 */
package com.wellarix.smartpregnancy.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.GuideStateActivity;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.activity.commensetting.UserBaseInfoSettingActivity;
import com.wellarix.smartpregnancy.activity.label.IndividualismActivity;
import com.wellarix.smartpregnancy.bbt.ThirdPartyLogin;
import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.LoginData;
import com.wellarix.smartpregnancy.entity.net.LoginResBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserLoginActivity extends BaseViewActivity {

	/**
	 * Set in initLoginState and cleared in finishLogin; UserAccountBoundActivity calls finishLogin
	 * through it.
	 */
	public static UserLoginActivity instance;

	private EditText phoneEdit, passwordEdit;
	private Button loginButton;
	private TextView forgetPasswordLink, registLink;
	private ImageView wechatIcon, qqIcon, sinaIcon;
	private ThirdPartyLogin shareHelper;
	public Dialog loadingDialog;

	private final int DISMISS_DIALOG_MSG = 1;
	/**
	 * On DISMISS_DIALOG_MSG it dismisses the shared loading dialog; onDestroy removes any pending
	 * message.
	 */
	Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG_MSG:// 消除此会话框的消息机制
				DialogHelper.dismissLoadingDialog();
				break;
			}
		}
	};

	/**
	 * UserSync reports through this from the background thread, and each caller passes the value
	 * on with publishProgress.
	 */
	public interface ProgressListener {
		public void onProgress(int progress);
	}


	private DateBean getPregnancyDate() {
		return UserHealthStore.getLastMenstruationDate(this);
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If a field is missing, the error is presented and no actual login
	 * attempt is made.
	 */
	private void attemptLogin() {
		CommonUtils.hideSoftInput(this);
		// Strips the spaces the text watcher inserts, so "138 0000 1111" is sent as "13800001111".
		final String account = phoneEdit.getText().toString().replace(" ", "");
		final String pwd = passwordEdit.getText().toString().replace(" ", "");

		// The empty-field checks come before the isLoading guard, so a toast shows even while a
		// request is running.
		if (account.equals("")) {
			showToastById(R.string.user_null);
			return;
		}
		if (pwd.equals("")) {
			showToastById(R.string.pwd_null);
			return;
		}
		if (isLoading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mobile_number",
						account));
				nameValuePairs.add(new BasicNameValuePair("pass_word", pwd));
				return WellarixApi.login(nameValuePairs, UserLoginActivity.this);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				DialogHelper.showLoadingWithTimeout(UserLoginActivity.this,  "登录中...",
						R.drawable.loading_dialog);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null && result instanceof LoginResBean) {
					LoginResBean resBean = (LoginResBean) result;
					String code = resBean.return_code;
					// A code of "0" means success; any other code is shown as a password mismatch.
					if ("0".equals(code)) {
						LoginData resData = resBean.return_data;
						// The uid stays "" when the server returns no data.
						String uid = "";
						if (resData != null) {
							uid = resData.uid;
						}
						UserLoginInfo info = new UserLoginInfo();
						info.userName = account;
						info.passWord = pwd;
						info.id = uid;
						// Marked "local" to set it apart from the third-party login type stored
						// when an account is bound.
						info.loginType = "local";
						info.isLogin = true;

						LoginPrefs.setLoginInfo(UserLoginActivity.this, info);
						
						SmartPregnancyApplication.loginInfo = info;

						// The loading dialog stays up through the sync, and onSyncFinished
						// dismisses it.
						syncUserData(uid);
					} else {
						DialogHelper.dismissLoadingDialog();
						showToast("用户名密码不匹配");
					}
				} else {
					DialogHelper.dismissLoadingDialog();
					showToast((String) result);
				}
				isLoading = false;
			}
		}.execute();
	}


	private void initLoginState() {
		instance = this;
		shareHelper = new ThirdPartyLogin(this);
		if (HomeActivity.instance != null) {
			sendBroadcast(new Intent(
					UserAccountBoundActivity.ACTION_UPDATE_LOGIN_STATUS));
		} else {
			// The left button is hidden only when no home screen is open.
			leftButton.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.et_cellphone);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		forgetPasswordLink = (TextView) findViewById(R.id.tv_forget_password);
		registLink = (TextView) findViewById(R.id.tv_regist);
		wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
		qqIcon = (ImageView) findViewById(R.id.iv_qq);
		sinaIcon = (ImageView) findViewById(R.id.iv_sina);
		titleText.setText("登录");

		loginButton.setOnClickListener(this);
		forgetPasswordLink.setOnClickListener(this);
		wechatIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		registLink.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Rebuilds the text as "ddd dddd dddd". Spaces are dropped, except at index 3 or
				// 8, and whenever the built text reaches 4 or 9 characters without ending in a
				// space, a space is put before its last character. For example, "1380" becomes
				// "138 0".
				if (s == null || s.length() == 0) {
					return;
				}
				// 重新设置空格
				int index = 0;
				StringBuilder stringBuilder = new StringBuilder();
				while (index < s.length()) {
					if (index == 3 || index == 8) {
						stringBuilder.append(s.charAt(index));
					} else {
						if (s.charAt(index) != ' ') {
							stringBuilder.append(s.charAt(index));
						}
					}
					if (stringBuilder.length() == 4
							|| stringBuilder.length() == 9) {
						if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
							stringBuilder.insert(stringBuilder.length() - 1,
									' ');
						}
					}
					index++;
				}

				// setText below fires this watcher again, and this check stops that loop once the
				// text is already formatted.
				if (stringBuilder.toString().equals(s.toString())) {
					return;
				}
				// The cursor goes after the changed character. It moves one further when a typed
				// character lands on a space, and one back on a delete. Typing the fourth digit of
				// "1380" gives start 3 and before 0, and builder[3] is a space, so the cursor goes
				// to 5, the end of "138 0".
				index = start + 1;
				try {
					if (stringBuilder.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}
					phoneEdit.setText(stringBuilder.toString());
					phoneEdit.setSelection(index);

				} catch (Exception e) {
					// An index past the rebuilt text lands here and leaves the field as typed.
					e.printStackTrace();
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

	private boolean hasCompletedSetup() {
		// Setup counts as done once labels are stored.
		return UserHealthStore.hasLabels(this);
	}

	public void finishLogin() {
		instance = null;
		AppActivityStack.getInstance().finishActivity(this);
	}

	public void syncUserData(final String uid) {
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				UserSync userSync = new UserSync(UserLoginActivity.this);
				return userSync.syncUserData(uid, new ProgressListener() {
					@Override
					public void onProgress(int progress) {
						publishProgress(progress);
					}
				});
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onSyncFinished(result);
			}
		}.execute();
	}

	public void onSyncFinished(boolean success) {

		// A failed sync rewrites the stored info with isLogin false, so the saved state no longer
		// shows a login.
		if (!success) {
			DialogHelper.dismissLoadingDialog();
			UserLoginInfo info = SmartPregnancyApplication.loginInfo;
			if (info != null) {
				info.isLogin = false;
				LoginPrefs.setLoginInfo(UserLoginActivity.this, info);
			}
			showToast("登录失败!");
			return;
		} else {
			
			if (HomeActivity.instance != null) {
				Intent openLoginIntent = new Intent();
				openLoginIntent.putExtra("upDateUI", true);
				// With home already open, no screen is started; the result carries "upDateUI" for
				// the caller.
				setResult(RESULT_CANCELED, openLoginIntent);
			} else {
				// The checks run in order: no labels opens label setup, then no last menstruation
				// date opens base info with "showMore", then first use opens the guide, and
				// otherwise home.
				if (!hasCompletedSetup()) {
					startActivity(new Intent(UserLoginActivity.this,
							IndividualismActivity.class));// 个性化标签
				} else if (getPregnancyDate() == null) {
					startActivity(new Intent(UserLoginActivity.this,
							UserBaseInfoSettingActivity.class)
							.putExtra("showMore", true));
				} else {
					if (shouldShowGuide()) {
						startActivity(new Intent(UserLoginActivity.this,
								GuideStateActivity.class));
					} else {
						startActivity(new Intent(UserLoginActivity.this,
								HomeActivity.class));
					}
				}
			}
		}

		// Reached only after a successful sync, which then closes this screen.
		DialogHelper.dismissLoadingDialog();
		finishLogin();
	}

	public boolean shouldShowGuide() {
		
		return AppFirstLoadPrefs.isFirstUse(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed to UMShareAPI so that a third-party login started by shareHelper
		// can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			attemptLogin();
			break;
		case R.id.tv_regist:
			Bundle infoBundle = new Bundle();
			// Registration gets the same keys the binding screen sends, but with no info and an
			// empty token.
			infoBundle.putSerializable("ThirdLoginUserInfo", null);
			Bundle tokenBundle = new Bundle();
			tokenBundle.putString("TOKEN", "");
			Intent tElog = new Intent(this, UserRegistActivity.class);
			tElog.putExtras(tokenBundle);
			tElog.putExtras(infoBundle);
			this.startActivity(tElog);
			break;
		case R.id.iv_wechat:
			// Each platform button checks that its app is installed before asking the helper for
			// the platform's user info.
			if (shareHelper.isPlatformInstalled(SHARE_MEDIA.WEIXIN)) {
				shareHelper.fetchPlatformInfo(SHARE_MEDIA.WEIXIN);
			} else {
				showToast("请先安装微信客户端");
			}
			break;
		case R.id.iv_qq:
			if (shareHelper.isPlatformInstalled(SHARE_MEDIA.QQ)) {
				shareHelper.fetchPlatformInfo(SHARE_MEDIA.QQ);
			} else {
				showToast("请先安装QQ客户端");
			}
			break;
		case R.id.iv_sina:
			if (shareHelper.isPlatformInstalled(SHARE_MEDIA.SINA)) {
				shareHelper.fetchPlatformInfo(SHARE_MEDIA.SINA);
			} else {
				showToast("请先安装新浪微博客户端");
			}
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, FindPassWordActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.user_login_layout);
		initViews();
		initLoginState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler4.removeMessages(DISMISS_DIALOG_MSG);
		// UMShareAPI is released when the screen goes away, after any pending dismiss message has
		// been removed.
		UMShareAPI.get(UserLoginActivity.this).release();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserLoginActivity"); // 手动统计页面
		MobclickAgent.onPause(UserLoginActivity.this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserLoginActivity"); // 手动统计页面
		MobclickAgent.onResume(UserLoginActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		UMShareAPI.get(this).onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The shared loading dialog is dismissed whenever this screen stops, so it does not stay
		// over the next screen.
		DialogHelper.dismissLoadingDialog();
	}
}
