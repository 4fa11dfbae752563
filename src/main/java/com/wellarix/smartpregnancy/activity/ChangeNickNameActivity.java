/*
 * Edits the account nickname, using the input field, info text, user info and request handling of
 * ChangeUserInfoBaseActivity. onCreate fills the input with the stored nickname. save trims the
 * input and rejects it if empty or longer than 8 characters. An unchanged name just closes the
 * page; otherwise the uid and nick_name are sent. onSaveSuccess stores the new name in LoginPrefs,
 * sets result code 4 and closes the page.
 */
package com.wellarix.smartpregnancy.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeNickNameActivity extends ChangeUserInfoBaseActivity {
    private String oldNickName;
    private String newNickName;

    @Override
    protected void onSaveSuccess() {
        super.onSaveSuccess();
        LoginPrefs.setNickname(this, newNickName);
        // Result code 4 tells the calling screen that the nickname changed.
        this.setResult(4);
        AppActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void save() {
        String nickName = contentInput.getText().toString().trim();
        // Kept so that onSaveSuccess can store exactly what was sent.
        newNickName = nickName;
        if (TextUtils.isEmpty(nickName)) {
            showToast("昵称不能为空");
            return;
        }
        // length counts UTF-16 units, so 8 Chinese characters pass and a 9th is rejected.
        if (nickName.length() > 8) {
            showToast("昵称不能大于8个字符");
            return;
        }

        if (nickName.equals(oldNickName)) {
            // 昵称未改变，直接关闭此页
            AppActivityStack.getInstance().finishActivity(this);
            return;
        }

        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", userInfo.id));
        params.add(new BasicNameValuePair("nick_name", nickName));
        executeRequest(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("我的昵称");
        infoText.setText("昵称是您在Hi妈妈特殊的身份标识，请先设置~~");
        String nickname = LoginPrefs.getNickname(this);
        oldNickName = nickname;
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT);
        contentInput.setText(nickname);
        // Puts the cursor after the prefilled nickname.
        contentInput.setSelection(nickname.length());
    }
}
