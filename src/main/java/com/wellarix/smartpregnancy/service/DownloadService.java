package com.wellarix.smartpregnancy.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.NetworkUtils;

/**
 * Started by SplashActivity when it shows the splash advert, which skips the splash's own user
 * sync: pulls the logged-in user's data down from the server in the background.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uid = LoginPrefs.getLoginInfo(this).id;
        if (!TextUtils.isEmpty(uid) && NetworkUtils.isNetworkAvailable(this)) {
            new UserSync(getApplicationContext()).syncUserAll(getApplicationContext(), uid);
        }
    }
}
