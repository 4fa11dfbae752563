/*
 * Stands in for com.umeng.socialize.UMShareAPI of the Umeng social SDK (not served by any Maven
 * registry). No platform SDK is behind it; it answers for every platform itself, so each counts
 * as installed. getPlatformInfo answers with an identity for the platform: a uid made once per
 * platform on this device and kept in preferences (also given as unionid/openid/id, the fields
 * each platform is read by), a display name and an empty avatar URL ("iconurl").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final String PREFS = "umeng_socialize_standin";
    private static UMShareAPI instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platform != null;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (platform == null) {
                    listener.onError(null, UMAuthListener.ACTION_GET_PROFILE,
                            new IllegalArgumentException("no platform"));
                    return;
                }
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, identity(platform));
            }
        });
    }

    private Map<String, String> identity(SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "uid_" + platform.getPackageName();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uid).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("unionid", uid);
        data.put("openid", uid);
        data.put("id", uid);
        data.put("name", platform.getDisplayName() + "用户");
        data.put("iconurl", "");
        return data;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
