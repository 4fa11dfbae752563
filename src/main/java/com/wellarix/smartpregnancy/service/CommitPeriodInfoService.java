/*
 * Sends one user's period data, taken from the intent, to the server, and records in SyncInfoPrefs
 * whether a resend is still pending. The "physiological_period_data" flag is cleared to "" when
 * the server answers with return_code "0". It is set to "1" when the server answers with another
 * code or returns something that is not a BaseResponsBean. After a successful upload, the calendar
 * health data is reloaded only when the info's state flag is true.
 */
package com.wellarix.smartpregnancy.service;

import android.app.IntentService;
import android.content.Intent;

import com.wellarix.smartpregnancy.entity.TempUserBaseInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.calendar.CalendarHealthyManager;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/****
 * 月经数据提交服务
 */

public class CommitPeriodInfoService extends IntentService {

    public CommitPeriodInfoService() {
        super("CommitPeriodInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(null != intent) {
            // Without this extra nothing runs, so the pending flag keeps whatever value it had
            // before.
            TempUserBaseInfo userBaseInfo = (TempUserBaseInfo) intent.getSerializableExtra("temp_user_base_info");
            if(null != userBaseInfo) {
                // The shared base parameters come first; the uid and the already prepared content
                // string are appended after them.
                List<BasicNameValuePair> params = CommonUtils.getBaseParams();
                params.add(new BasicNameValuePair("uid", userBaseInfo.getUid()));
                params.add(new BasicNameValuePair("data", userBaseInfo.getContent()));
                Object baseResponsBean = WellarixApi.createUserCustom(params, CommitPeriodInfoService.this);
                // The instanceof test is also false for null, so a missing reply takes the same
                // path as an unknown reply type.
                if(null != baseResponsBean && baseResponsBean instanceof BaseResponsBean) {
                    if(((BaseResponsBean) baseResponsBean).return_code.equals("0")) {
                        SyncInfoPrefs.putString(CommitPeriodInfoService.this,
                                "physiological_period_data","");
                        // The reload runs synchronously on this service's worker thread, after the
                        // pending flag has been cleared.
                        if(userBaseInfo.isState()) {
                            CalendarHealthyManager.getInstance().loadCalendarHealthy(CommitPeriodInfoService.this);
                        }
                    } else {
                        SyncInfoPrefs.putString(CommitPeriodInfoService.this,
                                "physiological_period_data","1");
                    }
                } else {
                    SyncInfoPrefs.putString(CommitPeriodInfoService.this,
                            "physiological_period_data","1");
                }
            }
        }
    }
}
