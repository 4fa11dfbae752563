/*
 * Pushes locally stored health data to the server on a background thread: period settings with the
 * menses law, a custom key/value record, lock cycle records, the "记一下" health record and a pending
 * lock-cycle delete. Each method sends only when something is pending. That can be a non-empty
 * SyncInfoPrefs marker, a set isState flag on the custom record, or uncommitted rows reported by
 * LockCycleDao. A "0" return code clears what was pending, so the methods can be called repeatedly
 * and only unsent data goes out. All network work is handed to WorkerThreadPool, so nothing is
 * returned to the caller and results are seen only through the stores.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.dao.LockCycleDao;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.CustomPublicBean;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.entity.net.LockCycleBean;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserBaseInfoBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据相关
 */
public class DataUploader {

    /**
     * 经期数据与经期法则同步
     *
     * @param context
     * @param uid
     */
    public static void uploadPeriodData(final Context context, final String uid) {
        // A non-empty physiological_period_data marker counts as pending work; when it is empty or
        // missing, the method returns before any task is queued.
        String periodState = SyncInfoPrefs.getString(context, "physiological_period_data");
        if (TextUtils.isEmpty(periodState)) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The values are read inside the task, so the upload uses what UserHealthStore
                // holds when the worker runs, not when the method was called.
                DateBean lastMensesDate = UserHealthStore.getLastMenstruationDate(context);
                MenstruationDay menstruationDay = UserHealthStore.getMenstruationDay(context);
                MenstruationDay menstruationCycle = UserHealthStore.getMenstruationRange(context);
                MensesLawBean mensesLawBean = UserHealthStore.getMensesLaw(context);
                MensesLawBean mensesLawBeanExtra = new MensesLawBean();
                List<NameValuePair> nvpl = CommonUtils.getBaseParams();
                UserBaseInfoBean userBaseInfo = new UserBaseInfoBean();
                userBaseInfo.uid = uid;
                // A missing setting is sent as "-1". A present one has the "天" character stripped,
                // so a stored "28天" goes out as "28".
                userBaseInfo.menses_day = menstruationDay == null ? "-1" : menstruationDay.value.replace("天", "");
                // Menarche age, state and height are always sent as "-1" from here.
                userBaseInfo.menarche_age = "-1";
                userBaseInfo.menses_cycle = menstruationCycle == null ? "-1" : menstruationCycle.value.replace("天", "");
                // The month is shifted by one before formatting, so a DateBean with monthOfYears 4
                // is built as month 5.
                userBaseInfo.last_menses_date = lastMensesDate == null ? "-1" : DateUtils3.buildDateString(lastMensesDate.years, lastMensesDate.monthOfYears + 1, lastMensesDate.dayOfMonths);
                userBaseInfo.state = "-1";
                userBaseInfo.height = "-1";
                // The menses law travels inside ext as its own JSON string, and uses empty strings
                // instead of "-1" when no law is stored.
                mensesLawBeanExtra.float_day = mensesLawBean == null ? "" : mensesLawBean.float_day.replace("天", "");
                mensesLawBeanExtra.menses_law = mensesLawBean == null ? "" : mensesLawBean.menses_law;
                userBaseInfo.ext = JSON.toJSONString(mensesLawBeanExtra);
                nvpl.add(new BasicNameValuePair("uid", uid));
                // The whole UserBaseInfoBean is serialized with fastjson into the single data
                // parameter, sent next to uid and the base params.
                nvpl.add(new BasicNameValuePair("data", JSON.toJSONString(userBaseInfo)));
                Object o = WellarixApi.createUserCustom(nvpl, context);
                if (o != null && o instanceof BaseResponsBean && "0".equals(((BaseResponsBean) o).return_code)) {
                    // Only a "0" return code clears the marker. Any other code, or a result that
                    // is not a BaseResponsBean, leaves it set so a later call retries.
                    SyncInfoPrefs.putString(context, "physiological_period_data", "");
                }
            }
        };
        WorkerThreadPool.getInstance().execute(runnable);
    }


    /**
     * 自定义数据上传接口
     *
     * @param context
     * @param uid
     */
    public static void uploadCustomPublic(final Context context, final String uid) {
        // A null record, or one whose isState is false, means nothing is pending, and no task is
        // queued.
        CustomPublicBean.CustomPublic customPublic = UserHealthStore.getCustomPublic(context);
        if (customPublic == null) return;
        if (customPublic.isState) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The request is sent under the id stored in LoginPrefs, and the task does
                    // nothing when no user is logged in.
                    UserLoginInfo userLoginInfo = LoginPrefs.getLoginInfo(context);
                    if (!userLoginInfo.isLogin) {
                        return;
                    }
                    List<NameValuePair> nvpl = CommonUtils.getBaseParams();
                    // The record is reloaded inside the task, so the key and value sent are the
                    // latest stored ones.
                    CustomPublicBean.CustomPublic lastCache = UserHealthStore.getCustomPublic(context);
                    nvpl.add(new BasicNameValuePair("uid", userLoginInfo.id));
                    nvpl.add(new BasicNameValuePair("key_name", lastCache.getKey_name()));
                    nvpl.add(new BasicNameValuePair("text_value", lastCache.getText_value()));
                    Object o = WellarixApi.addCustomPublic(nvpl, context);
                    if (o != null && o instanceof BaseResponsBean) {
                        if ("0".equals(((BaseResponsBean) o).return_code)) {
                            // isState acts as the pending flag: success clears it, and any other
                            // code keeps it true for a retry. The record is saved back in both
                            // cases, but not when the response is not a BaseResponsBean.
                            lastCache.isState = false;
                        } else {
                            lastCache.isState = true;
                        }
                        UserHealthStore.saveCustomPublic(context, lastCache);
                    }
                }
            };
            WorkerThreadPool.getInstance().execute(runnable);
        }
    }


    /**
     * 上传所有锁定记录
     *
     * @param context
     * @param uid
     */
    public static void uploadLockCycles(final Context context, final String uid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only records the DAO reports as uncommitted are sent, one request per record, in
                // list order.
                List<LockCycle> lockCycleList = LockCycleDao.getInstance(context).findUncommitted();
                if (lockCycleList == null || lockCycleList.size() <= 0) return;
                for (int i = 0; i < lockCycleList.size(); i++) {
                    LockCycle localLockCycle = lockCycleList.get(i);
                    List<NameValuePair> nvpl = CommonUtils.getBaseParams();
                    nvpl.add(new BasicNameValuePair("uid", uid));
                    nvpl.add(new BasicNameValuePair("menses_date", localLockCycle.menses_date + ""));
                    nvpl.add(new BasicNameValuePair("menses_cycle", localLockCycle.menses_cycle + ""));
                    nvpl.add(new BasicNameValuePair("menses_day", localLockCycle.menses_day + ""));
                    nvpl.add(new BasicNameValuePair("float_day", localLockCycle.float_day + ""));
                    Object o = WellarixApi.editUserLockCycle(nvpl, context);
                    if (o != null && o instanceof LockCycleBean) {
                        LockCycleBean realLockCycleBean = (LockCycleBean) o;
                        // A non-zero return code ends the whole task, so the remaining records
                        // stay uncommitted until the next call. On success, the record returned by
                        // the server is saved through the DAO.
                        if (!"0".equals(realLockCycleBean.return_code)) return;
                        LockCycleDao.getInstance(context).save(realLockCycleBean.return_data);
                    }
                }


            }
        };
        WorkerThreadPool.getInstance().execute(runnable);
    }

    /**
     * 同步记一下信息
     *
     * @param context
     * @param uid
     */
    public static void uploadRememberKey(final Context context, final String uid) {
        // Work is queued only while save_critical_key holds a non-empty value.
        String rememberKey = SyncInfoPrefs.getString(context, "save_critical_key");
        if (TextUtils.isEmpty(rememberKey)) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // This method sends under the logged-in id from LoginPrefs, and the task stops
                // when no user is logged in.
                UserLoginInfo userLoginInfo = LoginPrefs.getLoginInfo(context);
                if (!userLoginInfo.isLogin) {
                    return;
                }

                UserHealthBean.Data data = UserHealthStore.getUserHealth(context);
                List<NameValuePair> nvpl = CommonUtils.getBaseParams();
                nvpl.add(new BasicNameValuePair("uid", userLoginInfo.id));
                // symptom_id values 0 and 5 are both sent as 8; any other value, such as 3, is
                // sent unchanged.
                int temp = data.symptom_id;
                if (data.symptom_id == 0 || data.symptom_id == 5) {
                    temp = 8;
                }
                nvpl.add(new BasicNameValuePair("symptom_id", temp + ""));

                nvpl.add(new BasicNameValuePair("menses_date", data.menses_date + ""));
                nvpl.add(new BasicNameValuePair("menses_cycle", data.menses_cycle + ""));
                nvpl.add(new BasicNameValuePair("menses_day", data.menses_day + ""));
                nvpl.add(new BasicNameValuePair("float_day", data.float_day + ""));
                Object o = WellarixApi.editUserHealth(nvpl, context);
                if (o != null && o instanceof BaseResponsBean) {
                    if ("0".equals(((BaseResponsBean) o).return_code)) {
                        Logger.info("记一下", "提交成功");
                        // Success empties the marker, and any other code sets it to "1" so it
                        // stays pending. A response that is not a BaseResponsBean leaves it as it
                        // was.
                        SyncInfoPrefs.putString(context, "save_critical_key", "");
                    } else {
                        SyncInfoPrefs.putString(context, "save_critical_key", "1");
                    }
                }

            }
        };
        WorkerThreadPool.getInstance().execute(runnable);
    }

    /**
     * 删除锁定记录
     *
     * @param context
     * @param uid
     */
    public static void deleteLockCycles(final Context context, final String uid) {
        // The stored value serves both as the pending flag and as the stage parameter; it is
        // captured once here and reused in the task.
        final String stage = SyncInfoPrefs.getString(context, "delete_lock_cycle_key");
        if (TextUtils.isEmpty(stage)) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvpl = CommonUtils.getBaseParams();
                nvpl.add(new BasicNameValuePair("uid", uid));
                nvpl.add(new BasicNameValuePair("stage", stage));
                Object o = WellarixApi.delUserLockCycle(nvpl, context);
                if (o != null && o instanceof BaseResponsBean) {
                    if ("0".equals(((BaseResponsBean) o).return_code)) {
                        SyncInfoPrefs.putString(context, "delete_lock_cycle_key", "");
                        Logger.info("======", "锁定删除成功");
                    } else {
                        // A failed delete writes the same stage back, which keeps the request
                        // pending for the next call.
                        SyncInfoPrefs.putString(context, "delete_lock_cycle_key", stage);
                    }
                }
            }
        };
        WorkerThreadPool.getInstance().execute(runnable);
    }

}
