/*
 * Runs a sign-up screen that takes a phone number, an SMS verification code and a password, and
 * can link a third-party login passed in through the intent extras. Text watchers keep three
 * validity flags and enable or disable the send-code and register buttons from them. A send-code
 * click requests a code in the background, then starts a one-second Timer whose ticks reach the UI
 * through a Handler that rewrites the button label. Registering posts the fields in the background
 * and, on code "0", saves the login, opens IndividualismActivity and closes the login screens and
 * itself. The shared isLoading flag keeps the two requests from overlapping.
 */
package com.wellarix.smartpregnancy.activity.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.activity.label.IndividualismActivity;
import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.LoginResBean;
import com.wellarix.smartpregnancy.entity.net.ThirdLoginUserInfo;
import com.wellarix.smartpregnancy.entity.net.UpLoadImageRequest;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.StreamUtil;
import com.wellarix.smartpregnancy.view.DialogFactory;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class UserRegistActivity extends BaseViewActivity{
	private EditText mobileEditText,passwordEditText,authCodeEditText;
	private Button sendCodeButton,registButton,showPwdButton;
	private Dialog quitDialog = null;
	/**
	 * Each flag is written only by its text watcher; the register button is enabled only when all
	 * three are true.
	 */
	private boolean isPhoneValid=false,isAuthCodeValid=false,isPasswordValid=false;
	private String token="";
	public static final String UPDATE_LOGIN_STATUS_ACTION = "com.wellarix.smartpergnancy.ACTION_UPDATE_LONGIN_STATUS";
	private ThirdLoginUserInfo thirdLoginUserInfo;
	
	private boolean isFormValid(){
		return isPhoneValid && isAuthCodeValid && isPasswordValid ;
	}
	
	/**
	 * Enabled state and background drawable change together, so a disabled button always shows the
	 * disabled look.
	 */
	private void setRegistButtonEnabled(boolean b){
		if(b){
			registButton.setEnabled(true);
			registButton.setBackgroundResource(R.drawable.selector_shape_regist_activity_btn);
		}else{
			registButton.setEnabled(false);
			registButton.setBackgroundResource(R.drawable.widget_disable);
		}
	}
	
	private void setSendCodeButtonEnabled(boolean b){
		if(b){
			sendCodeButton.setEnabled(true);
			sendCodeButton.setTextColor(getResources().getColor(R.color.color_base_titel));
			sendCodeButton.setBackgroundResource(R.drawable.selector_shape_regist_activity_code_btn);
		}else{
			sendCodeButton.setEnabled(false);
			sendCodeButton.setTextColor(getResources().getColor(R.color.gray_login_line));
			sendCodeButton.setBackgroundResource(R.drawable.selector_shape_regist_activity_code_btn_disable);
		}
	}
	
	/**
	 * Spaces are removed from anywhere in each field, not just the ends. The values are final so
	 * the background task can capture them, and they are read before the isLoading check.
	 */
	private void submitRegist() {
		CommonUtils.hideSoftInput(this);
		final String
		mobile = mobileEditText.getText().toString().replace(" ", ""),
		password = passwordEditText.getText().toString().replace(" ",""),
		authCode= authCodeEditText.getText().toString().replace(" ","");
		
		if (isLoading)
			return;
		
		AsyncTask<Void, Void, Object> loadingTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogHelper.showLoadingWithTimeout(UserRegistActivity.this,
						"请稍等", R.drawable.loading_dialog);
				// Set on the UI thread before any background work starts, and cleared at the end
				// of onPostExecute whatever the outcome, so a second tap during the request
				// returns early.
				isLoading = true;
			}

			@Override
			protected Object doInBackground(Void... params) {
				List<BasicNameValuePair> dataList = CommonUtils.getBaseParams();
				dataList.add(new BasicNameValuePair("mobile_number", mobile));
				dataList.add(new BasicNameValuePair("verify_code", authCode));
				dataList.add(new BasicNameValuePair("pass_word", password));
				// token_value is sent only when a token came from the intent; a plain sign-up
				// omits it.
				if(token!=null&&!token.equals(""))
					dataList.add(new BasicNameValuePair("token_value", token)); 
				return WellarixApi.register(dataList,UserRegistActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Any result that is not a LoginResBean is cast to String and shown as the
				// message.
				if (result != null && result instanceof LoginResBean) {
					LoginResBean loginInfoBean = (LoginResBean) result;
					String errorCode = loginInfoBean.return_code;
					// Return codes are compared as strings. Every branch except success dismisses
					// the loading dialog before showing its toast.
					if (errorCode.equals("0")) {
						UserLoginInfo loginInfo = new UserLoginInfo();
						loginInfo.userName =mobile;
						loginInfo.passWord=password ;
						loginInfo.id = loginInfoBean.return_data.uid;
						loginInfo.isLogin = true;
						// The third-party path needs both the serialized info and a non-empty
						// token. Uid is copied in before uploadThirdLoginInfo runs, because its
						// background task reads that field.
						if(thirdLoginUserInfo!=null&&!token.equals("")){
							loginInfo.loginType = thirdLoginUserInfo.loginType;
							loginInfo.authToken = thirdLoginUserInfo.tokenValue;
							thirdLoginUserInfo.Uid = loginInfo.id;
							uploadThirdLoginInfo();
						}else{
							loginInfo.loginType="local";
							loginInfo.authToken="";
						}
						LoginPrefs.setLoginInfo(UserRegistActivity.this, loginInfo);
						// Clears the stored USER_IMAGE entry so the new account does not show a
						// previously saved image.
						SharedPreferences sp = getSharedPreferences("iamge_url", Context.MODE_PRIVATE);
					    SharedPreferences.Editor editor = sp.edit();
					    editor.putString("USER_IMAGE", "");
					    editor.commit();
					    SmartPregnancyApplication.loginInfo = loginInfo;
						Intent intent=new Intent(UserRegistActivity.this,IndividualismActivity.class);
						startActivity(intent);
						showToast("注册成功");
						// Other account screens are closed through their static instances when
						// they still exist, then this activity is finished through the activity
						// stack.
						if (UserAccountBoundActivity.instance != null)
							UserAccountBoundActivity.instance.finishBinding();
						if (UserLoginActivity.instance != null)
							UserLoginActivity.instance.finishLogin();
						AppActivityStack.getInstance().finishActivity(UserRegistActivity.this);
					}else if (errorCode.equals("1")) {
						DialogHelper.dismissLoadingDialog();
						showToast("注册失败");
					}else if (errorCode.equals("10008")) {
						DialogHelper.dismissLoadingDialog();
						showToast("参数错误");
					}else if (errorCode.equals("10009")) {
						DialogHelper.dismissLoadingDialog();
						showToast("身份认证失败");
					}else if (errorCode.equals("1001")) {
						DialogHelper.dismissLoadingDialog();
						showToast("用户已存在");
					}else if (errorCode.equals("1002")) {
						DialogHelper.dismissLoadingDialog();
						showToast("验证码错误");
					}else if (errorCode.equals("1003")) {
						DialogHelper.dismissLoadingDialog();
						showToast("验证码过期");
					}
					else {
						DialogHelper.dismissLoadingDialog();
						showToast(loginInfoBean.return_message);
					}
				}else {
					DialogHelper.dismissLoadingDialog();
					showToast((String) result);
				}
				isLoading = false;
			}
		};
		loadingTask.execute();
	}

	/**
	 * Lengths are checked on the raw text, while submitRegist strips spaces. For example, "138
	 * 0000 0000" has length 13, so the phone counts as invalid even though it holds 11 digits. Any
	 * invalid field disables register at once; a valid one enables it only if the other two flags
	 * are already true.
	 */
	private void initTextWatchers(){
		mobileEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly 11 characters also enables the send-code button; any other length
				// disables it.
				if(s.length()==11){
					setSendCodeButtonEnabled(true);
					isPhoneValid=true;
					if(isFormValid()){
						setRegistButtonEnabled(true);
					}
				}else{
					isPhoneValid=false;
					setSendCodeButtonEnabled(false);
					setRegistButtonEnabled(false);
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

		authCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()==6){
					isAuthCodeValid=true;
					if(isFormValid()){
						setRegistButtonEnabled(true);
					}
				}else{
					isAuthCodeValid=false;
					setRegistButtonEnabled(false);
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

		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Accepted range is 6 to 13 characters inclusive.
				if(s.length()>=6&&s.length()<=13){
					isPasswordValid=true;
					if(isFormValid()){
						setRegistButtonEnabled(true);
					}
				}else{
					isPasswordValid=false;
					setRegistButtonEnabled(false);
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
	
	/**
	 * Must run after initViews because the watchers and the button setters use the views. Both
	 * buttons start disabled until the watchers see valid input.
	 */
	private void initDataFromIntent(){
		Bundle extra = getIntent().getExtras();
		token = extra.getString("TOKEN");	
		thirdLoginUserInfo = (ThirdLoginUserInfo)extra.getSerializable("ThirdLoginUserInfo");
		
		initTextWatchers();

		setRegistButtonEnabled(false);
		setSendCodeButtonEnabled(false);
	}
	
	private void initViews(){
		mobileEditText = (EditText) findViewById(R.id.et_cellphone);
		authCodeEditText=(EditText)findViewById(R.id.et_auth_code);
		sendCodeButton = (Button) findViewById(R.id.btn_send_phonenumber);
		showPwdButton = (Button) findViewById(R.id.btn_show_pwd);
		passwordEditText=(EditText)findViewById(R.id.et_password);
		registButton = (Button) findViewById(R.id.btn_regist);
		titleText.setText(R.string.regist);
		registButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		showPwdButton.setOnClickListener(this);
	}

	/**
	 * isCountingDown is set by the Timer thread and read by requestVerifyCode on the UI thread.
	 */
	private boolean isCountingDown = false;
	/**
	 * Remaining seconds, decremented on the Timer thread and read by the handler to build the
	 * label.
	 */
	int countdownSeconds = 60;
	// 0: countdown tick, 1: countdown finished
	private Handler countdownHandler = new Handler(){
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case 0:
				sendCodeButton.setText(countdownSeconds+"秒");
				break;
			case 1:
				sendCodeButton.setText("重新获取");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns early while any request is running or a countdown is active. Otherwise it checks the
	 * phone number before sending anything.
	 */
	private void requestVerifyCode() {
		CommonUtils.hideSoftInput(this);
		if (isLoading) return;
		if (isCountingDown) return;
		
		// Here only leading and trailing spaces are removed, so inner spaces still count toward
		// the 11-character check.
		final String mobile = mobileEditText.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)){
			showToast("请输入手机号");
			return;
		}
		if(mobile.length()==11){
			AsyncTask<Void, Void, Object> loadingTask = new AsyncTask<Void, Void, Object>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					isLoading = true;
					// The countdown is reset to 60 before the request so a new countdown always
					// starts from a full minute.
					isCountingDown = false;
					sendCodeButton.setText("发送中");
					countdownSeconds = 60;
				}

				@Override
				protected Object doInBackground(Void... params) {
					List<BasicNameValuePair> dataList = CommonUtils.getBaseParams();
					dataList.add(new BasicNameValuePair("mobile_number", mobile));
					return WellarixApi.getVerifyCode(dataList,UserRegistActivity.this);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					if (result != null && result instanceof BaseResponsBean) {
						BaseResponsBean codeBean = (BaseResponsBean) result;
						String errorCode = codeBean.return_code;
						if (errorCode.equals("0")) {
							// The first tick comes one second after success and then every second.
							// Ticks 1 to 60 take countdownSeconds from 60 to 0, showing "59秒" down
							// to "0秒". Tick 61 shows "重新获取" and cancels the timer.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {
							    public void run() {
							    	if(countdownSeconds > 0){
							    		countdownSeconds--;
							    		// Set only on the first tick; until then the label still
							    		// reads "发送中", and onClick ignores clicks on that label.
							    		isCountingDown = true;
							    		countdownHandler.sendEmptyMessage(0);
							    	}else{
							    		isCountingDown = false;
							    		countdownHandler.sendEmptyMessage(1);
							    		
							    		timer.cancel();
							    	}
							    }
							}, 1000,1000);
						}else {
							// Restoring this label lets onClick accept the next send-code click.
							sendCodeButton.setText("重新获取");
							if(errorCode.equals("1001"))
								showToast("该手机号已经注册");
							else if(errorCode.equals("1"))
								showToast("获取失败");
							else
								showToast(codeBean.return_message);
						}
					}else {
						showToast("获取失败");
						sendCodeButton.setText("重新获取");
					}
					isLoading = false;
				}
			};
			loadingTask.execute();
		}else{
			showToast("请输入11位手机号");
		}
	}

	/**
	 * In the background, saves the third-party nickname locally, sends it to the server, downloads
	 * the third-party avatar under the new Uid, then uploads the local image file as the portrait.
	 * Every response is ignored.
	 */
	public void uploadThirdLoginInfo(){
		AsyncTask<Void, Void, Object> loadingTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Void... params) {
				LoginPrefs.setNickname(UserRegistActivity.this,thirdLoginUserInfo.nickName);
				List<BasicNameValuePair> dataList = CommonUtils.getBaseParams();
				dataList.add(new BasicNameValuePair("uid",thirdLoginUserInfo.Uid));
				dataList.add(new BasicNameValuePair("nick_name",thirdLoginUserInfo.nickName));
				WellarixApi.updateUserBasic(dataList,UserRegistActivity.this);
				
				UserSync.downloadImage(thirdLoginUserInfo.imgUrl,thirdLoginUserInfo.Uid);
				
				final File file = CommonUtils.getUserImageFile(thirdLoginUserInfo.Uid);
				// When no local image file is found, only the nickname update is sent.
				if(file!=null){
					UpLoadImageRequest req = new UpLoadImageRequest();
					req.uid = thirdLoginUserInfo.Uid;
					req.personal_image = StreamUtil.readFileBytes(file);
					WellarixApi.uploadUserPortrait(req, UserRegistActivity.this);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				
			}
		};
		loadingTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_send_phonenumber:
				// The label acts as state: clicks are ignored while it shows "发送中" or a countdown,
				// and only these two labels start a request.
				if(sendCodeButton.getText().equals("重新获取")||sendCodeButton.getText().equals("获取验证码"))
					requestVerifyCode();
				break;
			case R.id.btn_regist:
				submitRegist();
				break;
			case R.id.btn_show_pwd:
				// 129: hidden password, 128: visible password
				if(passwordEditText.getInputType()==129){
					passwordEditText.setInputType(128);
					showPwdButton.setText("显示密码");
				}else{
					passwordEditText.setInputType(129);
					showPwdButton.setText("显示字符");
				}
				
				// Changing the input type can move the cursor, so it is put back at the end of any
				// existing text.
				if(passwordEditText.getText().length()>0){
					passwordEditText.setSelection(passwordEditText.getText().length());
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout must be inflated before initViews looks up views, and
		// initViews must run before initDataFromIntent attaches the watchers.
		inflateContent(R.layout.user_regist_layout);
		initViews();
		initDataFromIntent();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page end and pause pair with the start and resume calls in onResume.
		MobclickAgent.onPageEnd("UserRegistActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserRegistActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * Raw text is compared, so a field holding only a space counts as filled and brings up the
	 * confirm dialog.
	 */
	@Override
	protected void onLeftClick() {
		String mobile = mobileEditText.getText().toString(),
				password=passwordEditText.getText().toString(),
				authCode = authCodeEditText.getText().toString();
		if(mobile.equals("")&&password.equals("")&&authCode.equals("")){
			finish();
		}else{
			quitDialog = DialogFactory.showConfirmDialog(this, "取消注册", "返回后已填写信息会清除, 确定退出吗?", "对，退出", "算了，填完吧", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming finishes the screen through the activity stack; the other button
					// only closes the dialog.
					AppActivityStack.getInstance().finishActivity(UserRegistActivity.this);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (quitDialog != null)
						quitDialog.dismiss();
				}
			});
		}
	}

}
