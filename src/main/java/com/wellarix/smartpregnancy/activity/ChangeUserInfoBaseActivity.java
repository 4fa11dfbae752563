/*
 * Base screen for editing one user field. It inflates a shared layout with an info label, one text
 * input and a save button, and loads the login info that subclasses use for the uid. A save click
 * calls the subclass's save, which builds the parameters and passes them to executeRequest.
 * UserInfoSaveTask sends them, shows the outcome, and calls onSaveSuccess only when the server
 * returns code "0". isLoading is set before each request and cleared after it, which blocks
 * overlapping requests.
 */
package com.wellarix.smartpregnancy.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.widget.DialogHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class ChangeUserInfoBaseActivity extends BaseViewActivity {

	public Button saveButton;

	public EditText contentInput;

	public TextView infoText;

	public UserLoginInfo userInfo;

	public abstract void save();
	/**
	 * Runs after the success toast. It does nothing by default, so each subclass decides what to
	 * store locally and whether to close.
	 */
	protected void onSaveSuccess() {

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_save:
				save();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before touching contentInput or infoText, because
		// those fields are bound here.
		inflateContent(R.layout.change_nickname_layout);
		infoText = (TextView) findViewById(R.id.tv_info);
		contentInput = (EditText) findViewById(R.id.et_content);
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		userInfo = LoginPrefs.getLoginInfo(this);
	}

	public void executeRequest(List<NameValuePair> params) {
		// A request that is still pending makes this call return without starting another task.
		if(isLoading) {
			return;
		}
		new UserInfoSaveTask().execute(params);
	}

	public class UserInfoSaveTask extends AsyncTask<List<NameValuePair>, Void, Object> {

		@Override
		protected Object doInBackground(List<NameValuePair>... arg0) {
			return WellarixApi.updateUserBasic(arg0[0], ChangeUserInfoBaseActivity.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A result that is not a BaseResponsBean is cast to String and shown. The dialog and
			// isLoading are reset on every path.
			if (result != null && result instanceof BaseResponsBean) {
				BaseResponsBean brb = (BaseResponsBean) result;
				if (brb.return_code.equals("0")) {
					showToast("修改成功");
					onSaveSuccess();
				} else {
					showToast(brb.return_code + brb.return_message);
				}
			} else {
				showToast((String) result);
			}
			DialogHelper.dismissLoadingDialog();
			isLoading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showLoadingWithTimeout(ChangeUserInfoBaseActivity.this, "请稍等", R.drawable.loading_dialog);
			isLoading = true;
		}
	}
}
