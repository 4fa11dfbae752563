/*
 * Stand-in for Umeng push's PushAgent (com.umeng.sdk:push is served, but its PushAgent needs Umeng's device-id library,
 * which no registry serves, and an app key, and throws under Robolectric). No push server is reached: registration
 * gives a device token made on this device, enable/disable and aliases are kept in preferences, and a message that the
 * push service would deliver is handed to the click handler by deliver().
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final SharedPreferences prefs;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public String getRegistrationId() {
        return prefs.getString("device_token", "");
    }

    public void enable(IUmengCallback callback) {
        prefs.edit().putBoolean("enabled", true).apply();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        prefs.edit().putBoolean("enabled", false).apply();
        callback.onSuccess();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        prefs.edit().putString("alias_" + type, alias).apply();
        callback.onMessage(true, "alias set");
    }

    public String getAlias(String type) {
        return prefs.getString("alias_" + type, null);
    }

    /** A message the push service would deliver and the user opens: handled as a click when push is enabled. */
    public void deliver(UMessage message) {
        if (isEnabled() && clickHandler != null) {
            clickHandler.dealWithCustomAction(context, message);
        }
    }
}
