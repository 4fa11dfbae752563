/*
 * Lets the user change the email address stored for the account. onCreate fills the input with the
 * address saved in LoginPrefs. The save button calls submitEmail, which trims the input and checks
 * that it is present, matches the pattern and is at most 64 characters long. An unchanged address
 * just closes the page; otherwise the uid and new email are sent with EmailUpdateTask. That task
 * calls WellarixApi.updateUserBasic in the background. On return code "0", onSaveSuccess stores
 * the address, sets result 6 and closes the page. The inherited isLoading flag stops a second
 * request while one is running.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeEmailActivity extends BaseViewActivity {
    private TextView infoText;
    private EditText emailEdit;
    private Button saveButton;
    private UserLoginInfo loginInfo;
    /**
     * The address read at onCreate; the trimmed input is compared with it to skip saves that
     * change nothing.
     */
    private String oldEmail;
    private String newEmail;

    private void submitEmail() {
        String email = emailEdit.getText().toString().trim();
        // Set before validation; onSaveSuccess saves this value once the server accepts it.
        newEmail = email;
        if (TextUtils.isEmpty(email)) {
            showToast("邮箱地址不能为空");
            return;
        } else {
            if (!isValidEmail(email)) {
                showToast("邮箱地址不合法");
                return;
            }
        }
        // Checked after the pattern, so a 65-character address in valid form is still rejected.
        if (email.length() > 64) {
            showToast("邮箱最多长度64个字符");
            return;
        }

        if (oldEmail.equals(email)) {
            // 邮箱未改变，直接关闭此页
            AppActivityStack.getInstance().finishActivity(this);
            return;
        }
        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", loginInfo.id));
        params.add(new BasicNameValuePair("email", newEmail));
        executeRequest(params);
    }

    /**
     * Inner class, so it reads and sets the activity's isLoading and calls its methods. The result
     * is either a BaseResponsBean or, otherwise, treated as an error string to show.
     */
    class EmailUpdateTask extends AsyncTask<List<NameValuePair>, Void, Object> {

        @Override
        protected Object doInBackground(List<NameValuePair>... params) {
            return WellarixApi.updateUserBasic(params[0], ChangeEmailActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showLoadingWithTimeout(ChangeEmailActivity.this, "请稍等", R.drawable.loading_dialog);
            // Set on the UI thread before the request and cleared in onPostExecute. executeRequest
            // returns early while it is true, so repeated taps send only one request.
            isLoading = true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null && result instanceof BaseResponsBean) {
                BaseResponsBean bBaseResponsBean = (BaseResponsBean) result;
                // "0" is treated as success. Any other code is shown together with the server's
                // message.
                if (bBaseResponsBean.return_code.equals("0")) {
                    showToast("修改成功");
                    onSaveSuccess();
                } else {
                    showToast(bBaseResponsBean.return_code + bBaseResponsBean.return_message);
                }
            } else {
                showToast((String) result);
            }
            DialogHelper.dismissLoadingDialog();
            isLoading = false;
        }
    }

    public void executeRequest(List<NameValuePair> params) {
        if (isLoading) {
            return;
        }

        new EmailUpdateTask().execute(params);
    }

    public boolean isValidEmail(String email) {
        boolean valid = false;
        if (email == null || "".equals(email)) {
            return false;
        }
        String test = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern pattern = Pattern.compile(test);
        Matcher m = pattern.matcher(email);
        System.out.println("11111111111 " + email + "  " + m.matches());
        valid = m.matches();
        return valid;
    }

    protected void onSaveSuccess() {
        LoginPrefs.setEmail(ChangeEmailActivity.this, newEmail);
        // Result code 6 tells the calling screen that the email changed.
        ChangeEmailActivity.this.setResult(6);
        AppActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 完成
            case R.id.btn_save:
                submitEmail();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_change_email);
        titleText.setText("我的邮箱");
        titleText.setVisibility(View.VISIBLE);
        loginInfo = LoginPrefs.getLoginInfo(this);
        infoText = (TextView) findViewById(R.id.tv_info);
        emailEdit = (EditText) findViewById(R.id.et_content);
        saveButton = (Button) findViewById(R.id.btn_save);
        infoText.setText("请先设置邮箱地址~~");
        oldEmail = LoginPrefs.getEmail(this);
        emailEdit.setText(oldEmail);
        // Puts the cursor after the prefilled address.
        emailEdit.setSelection(oldEmail.length());
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangeEmailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChangeEmailActivity");
        MobclickAgent.onResume(this);
    }
}
