/*
 * Logs a user in through a QQ, WeChat or Weibo account using the Umeng social SDK.
 * fetchPlatformInfo asks the SDK for the platform's user data, and authListener shows a loading
 * dialog when this starts. On completion, loginWithThirdParty sends the platform's user identifier
 * and platform name to the server in the background. The result either stores a login and passes
 * the uid to the activity's syncUserData, or opens the account binding screen with the platform
 * profile. The constructor sets the SDK config, context and activity that every later call relies
 * on.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.account.UserAccountBoundActivity;
import com.wellarix.smartpregnancy.activity.account.UserLoginActivity;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.ThirdLoginData;
import com.wellarix.smartpregnancy.entity.net.ThirdLoginResBean;
import com.wellarix.smartpregnancy.entity.net.ThirdLoginUserInfo;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 第三方登录
 */
public class ThirdPartyLogin {
    /**
     * The application context is used only to obtain the UMShareAPI instance; the activity is used
     * for dialogs, toasts and starting screens.
     */
    private Context context;
    private UserLoginActivity activity;

    public ThirdPartyLogin(UserLoginActivity activity) {
        context = activity.getApplicationContext();
        this.activity = activity;
        UMShareConfig config = new UMShareConfig();
        // Turns on authorization for user-info requests before the config is applied to the shared
        // SDK instance.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(context).setShareConfig(config);
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // This loading dialog is closed on error, on cancel, and in every branch of the login
            // result except the "1001" branch, which does not close it here.
            DialogHelper.showLoadingWithTimeout(activity, "请稍等", R.drawable.loading_dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // data is the SDK's user info map, and it is reused for both the server login and the
            // binding screen.
            loginWithThirdParty(platform, data);
        }


        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            DialogHelper.dismissLoadingDialog();
            activity.showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // A cancel closes the dialog without showing any message.
            DialogHelper.dismissLoadingDialog();
        }
    };

    /**
     * 启动账号绑定界面
     *
     * @param platform
     * @param data
     */
    private void startBoundActivity(SHARE_MEDIA platform, Map<String, String> data) {

        ThirdLoginUserInfo userInfo = new ThirdLoginUserInfo();
        // The binding screen receives the login type, the token value, and the SDK's name and
        // iconurl entries, packed into a serializable ThirdLoginUserInfo.
        userInfo.loginType = getLoginType(platform);
        userInfo.tokenValue = getTokenValue(platform, data);
        userInfo.nickName = data.get("name");
        userInfo.imgUrl = data.get("iconurl");
        Bundle bundle = new Bundle();
        bundle.putSerializable("ThirdLoginUserInfo", userInfo);
        Intent intent = new Intent(activity, UserAccountBoundActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private String getTokenValue(SHARE_MEDIA platform, Map<String, String> data) {
        //取不到uid时，根据平台独有的字段取
        String tokentValue = data.get("uid");
        // For example, QQ data with no uid entry returns its openid entry. A platform outside
        // these three returns the empty uid value as it is.
        if (TextUtils.isEmpty(tokentValue)) {
            switch (platform) {
                case WEIXIN:
                    tokentValue = data.get("unionid");
                    break;
                case QQ:
                    tokentValue = data.get("openid");
                    break;
                case SINA:
                    tokentValue = data.get("id");
                    break;
            }
        }
        return tokentValue;
    }

    /**
     * 与服务器通信，执行登录接口
     *
     * @param platform 平台 type （QQ、微信、微博）
     * @param data     友盟返回的数据
     */
    private void loginWithThirdParty(final SHARE_MEDIA platform, final Map<String, String> data) {
        new net.tsz.afinal.core.AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                List<NameValuePair> nvpl = CommonUtils.getBaseParams();
                nvpl.add(new BasicNameValuePair("token_value", getTokenValue(platform, data)));//平台用户唯一标识
                nvpl.add(new BasicNameValuePair("third_party", getLoginType(platform)));//平台
                // Whatever the API returns, whether a response bean or something else, is passed
                // to onPostExecute on the UI thread.
                return WellarixApi.thirdPartyLogin(nvpl, activity);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null && o instanceof ThirdLoginResBean) {
                    ThirdLoginResBean thirdLoginResBean = (ThirdLoginResBean) o;
                    if (thirdLoginResBean.return_code.equals("0")) {
                        ThirdLoginData returnData = thirdLoginResBean.return_data;
                        final String isexist = returnData.isexist;
                        final String uid = returnData.uid;
                        // Only "1001" logs in directly. The login is saved with an empty username
                        // and password and the platform token as authToken, then the uid goes to
                        // syncUserData. Any other value opens the binding screen.
                        if (isexist.equals("1001")) {
                            //保存用户信息
                            UserLoginInfo userInfo = new UserLoginInfo();
                            userInfo.userName = "";//第三方登录，没有用户名
                            userInfo.passWord = "";
                            userInfo.id = uid;
                            userInfo.authToken = getTokenValue(platform, data);
                            userInfo.loginType = getLoginType(platform);
                            userInfo.isLogin = true;
                            LoginPrefs.setLoginInfo(activity, userInfo);
                            activity.app.loginInfo = userInfo;
                            activity.syncUserData(uid);
                        } else {
                            DialogHelper.dismissLoadingDialog();
                            //启动绑定页面
                            startBoundActivity(platform, data);
                        }
                    } else {
                        // The toast shows the return code followed by the server's message.
                        activity.showToast(thirdLoginResBean.return_code + thirdLoginResBean.return_message);
                        DialogHelper.dismissLoadingDialog();
                    }
                } else {
                    // A result that is not a ThirdLoginResBean is treated as an error message and
                    // shown through a String cast.
                    activity.showToast((String) o);
                    DialogHelper.dismissLoadingDialog();
                }
            }
        }.execute();

    }

    /**
     * Maps the platform to the name sent as third_party and stored as loginType; any other
     * platform gives an empty string.
     */
    private String getLoginType(SHARE_MEDIA platform) {
        String typeName = "";
        switch (platform) {
            case WEIXIN:
                typeName = "WeChat";
                break;
            case QQ:
                typeName = "QQ";
                break;
            case SINA:
                typeName = "WeiBo";
                break;
        }
        return typeName;
    }

    /**
     * 检测平台是否安装
     */
    public boolean isPlatformInstalled(SHARE_MEDIA platform) {
        // Lets callers check whether the platform app is installed before calling
        // fetchPlatformInfo.
        return UMShareAPI.get(context).isInstall(activity, platform);
    }

    /**
     * 获取平台数据
     *
     * @param platform
     */
    public void fetchPlatformInfo(SHARE_MEDIA platform) {
        // Results arrive through authListener, which drives the whole login flow of this class.
        UMShareAPI.get(context).getPlatformInfo(activity, platform, authListener);
    }
}
