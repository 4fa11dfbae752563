/*
 * Uploads locally stored records to the server on the IntentService worker thread: calendar notes,
 * minute temperatures, sleep states and BBT results. Calendar notes are sent on every intent. The
 * other three are sent only when their SyncInfoPrefs flag equals "1", and each flag is cleared to
 * "" only after a return_code of "0". A flag that is still set therefore makes the next intent
 * resend the whole set. All four steps run in one try block, so an exception in any step skips the
 * steps after it. Minute temperatures are split into pages, and the successCount field is shared
 * between the pager and the per-page upload.
 */
package com.wellarix.smartpregnancy.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao2;
import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.entity.SleepStateInfo;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.net.BBT2ServerInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.CalenderRequest;
import com.wellarix.smartpregnancy.entity.net.SleepInfoBean;
import com.wellarix.smartpregnancy.entity.net.UpLoadMinTempratureBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.prefs.DevicePrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/****
 * 提交记事本数据、分钟体温数据、睡眠数据及BBT数据
 ****/
public class CommitService extends IntentService {

    /**
     * Log tag used by the paging and sleep upload messages.
     */
    private static String TAG = "CommitService";

    /**
     * Created again at the start of every intent; uploadCalendarNotes reads this field, so it must
     * be assigned before that call.
     */
    private CalendarNotesDao2 calendarDao;

    /**
     * uploadMinuteChunks mixes this constant with the literal 200, so both must change together or
     * the page bounds stop matching.
     */
    private static final int PAGE_SIZE = 200;

    public CommitService() {
        super("CommitService");
    }

    /**
     * Reset to 0 by uploadMinuteChunks, incremented once per page that succeeds, and compared with
     * the page count on the last page.
     */
    private int successCount = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The DAO is built here rather than in the constructor because it needs this service as a
        // Context.
        calendarDao = new CalendarNotesDao2(CommitService.this);
        // If no login info is stored, reading loginInfo.id throws, the catch below handles it, and
        // nothing is uploaded.
        UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(CommitService.this);
        try {
            // No flag gates calendar notes, so the notes are read and sent on every intent.
            uploadCalendarNotes(this, loginInfo.id);
            String string = SyncInfoPrefs.getString(CommitService.this,
                    "save_minutedata_key");
            // A value of "1" means that minute data was saved and has not yet been accepted by the
            // server.
            if (!TextUtils.isEmpty(string) && "1".equals(string)) {
                uploadMinuteTemperatures(loginInfo.id);
            }

            String string1 = SyncInfoPrefs.getString(CommitService.this,
                    "save_sleepparserdata_key");
            if (!TextUtils.isEmpty(string1) && "1".equals(string1)) {
                uploadSleepStates(this, loginInfo.id);
            }

            String string2 = SyncInfoPrefs.getString(CommitService.this,
                    "save_bbtedata_key");

            if (!TextUtils.isEmpty(string2) && "1".equals(string2)) {
                // BBT comes last, so it is skipped whenever an earlier step throws.
                uploadBbtData(loginInfo.id);
            }

        } catch (Exception e) {
            // Swallowing the exception lets the worker finish this intent; flags that were not
            // cleared keep the data queued for a later intent.
            e.printStackTrace();
        }
    }

    /***
     * 上传Bbt测量数据
     *
     * @param uid
     */
    private void uploadBbtData(String uid) {
        Context context = this;
        // Results are read in ascending order, and that order is kept in the JSON array.
        List<BbtResult> bbtList = TemperatureDao.getInstance(context)
                .listAllBbtAscending();
        uploadBbtRecords(context, bbtList, uid);
    }

    /***
     * 提交BBT记录
     *
     * @param context
     * @param bbtList
     * @param uid
     */
    private void uploadBbtRecords(final Context context,
                                  final List<BbtResult> bbtList, final String uid) {
        // With no results no request is made, and the "save_bbtedata_key" flag stays as it is.
        if (bbtList != null && bbtList.size() >= 1) {
            SmartDevice theDevice = DevicePrefs.getDevice(context);
            List<BBT2ServerInfo> infoList = new ArrayList<BBT2ServerInfo>();
            for (BbtResult result : bbtList) {
                BBT2ServerInfo info2Server = new BBT2ServerInfo();
                info2Server.uid = uid;
                // When no device is stored, an empty device_id is sent.
                info2Server.device_id = theDevice == null ? "" : theDevice
                        .getDeviceAddress();
                // Numeric and boolean fields are turned into strings by concatenating them with
                // "".
                info2Server.temperature_value = result.bbt + "";// 温度
                info2Server.type = result.method;// 类型
                info2Server.is_adorn = result.valid + "";
                info2Server.is_fever = result.sustainedHigh + ""; // 是否发烧
                info2Server.time_range = result.timeRange;// 测量范围
                info2Server.bbt_range = result.tempRange + "";// 温度有效范围
                info2Server.create_date = result.date;// 创建日期
                info2Server.ext = "";
                infoList.add(info2Server);
            }
            List<BasicNameValuePair> params = CommonUtils.getBaseParams();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("data", JSON
                    .toJSONString(infoList)));
            Object params2ServerBbt = WellarixApi.uploadBbtData(params, context);
            if (params2ServerBbt != null
                    && params2ServerBbt instanceof BaseResponsBean) {
                // Only a "0" clears the flag; any other reply leaves it at "1", so the full BBT
                // list is sent again next time.
                if ("0".equals(((BaseResponsBean) params2ServerBbt).return_code)) {
                    SyncInfoPrefs.putString(context,
                            "save_bbtedata_key", "");
                }
            }
        }
    }

    /***
     * 提交记事本信息
     *
     * @param context
     * @param uid
     */
    private void uploadCalendarNotes(Context context, String uid) {
        // Every stored note is loaded, so each upload sends all notes at once, not just new ones.
        List<CalendarNotesBean> calendarNotesList = calendarDao.loadAll();
        if (calendarNotesList != null && calendarNotesList.size() > 0) {
            SmartDevice mDevice = DevicePrefs.getDevice(context);
            List<BasicNameValuePair> params = CommonUtils.getBaseParams();
            List<CalenderRequest> calenderRequestList = new ArrayList<CalenderRequest>();
            for (int i = 0; i < calendarNotesList.size(); i++) {
                CalenderRequest calenderRequest = new CalenderRequest();
                CalendarNotesBean calendarNoteBean = calendarNotesList.get(i);
                calenderRequest.uid = uid;
                calenderRequest.device_id = mDevice == null ? "" : mDevice
                        .getSnNumber();
                calenderRequest.mense_state = calendarNoteBean.mMCome;
                calenderRequest.same_room = calendarNoteBean.mSameRoom;
                calenderRequest.white_color = calendarNoteBean.mWhiteColor;
                calenderRequest.white_status = calendarNoteBean.mWhiteStatus;
                // Dates are converted from the yyyy-MM-dd pattern to yyyyMMdd, which only drops
                // the hyphens.
                calenderRequest.create_date = DateUtils3.reformatDate(calendarNoteBean.mTime, "yyyy-MM-dd", "yyyyMMdd");
                calenderRequest.ext = "";
                calenderRequestList.add(calenderRequest);
            }
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("data", JSON
                    .toJSONString(calenderRequestList)));
            Object baseResponsBean = WellarixApi.createUserCalendar(params, context);
            if (baseResponsBean != null
                    && baseResponsBean instanceof BaseResponsBean) {
                if ("0".equals(((BaseResponsBean) baseResponsBean).return_code)) {
                    Logger.info("baseResponsBean", "记一下提交成功!");
                    // Notes have no pending flag; success is recorded through the DAO instead.
                    calendarDao.markUploaded();
                }
            }
        }
    }

    private void uploadMinuteTemperatures(String uid) {
        // All stored minute readings are loaded in ascending order and sent in that order in
        // pages.
        List<MTempreature> temperatureInfo = TemperatureDao.getInstance(this)
                .findAllAscending();

        SmartDevice device = DevicePrefs.getDevice(this);
        List<UpLoadMinTempratureBean> toDevice2ServerList = new ArrayList<UpLoadMinTempratureBean>();
        for (MTempreature mTempreature : temperatureInfo) {
            UpLoadMinTempratureBean upBean = new UpLoadMinTempratureBean();
            upBean.create_time = mTempreature.date;
            upBean.device_id = device == null ? "" : device.getDeviceAddress();
            upBean.temperature_value1 = mTempreature.temperature1;
            // The second temperature is always sent as 0.
            upBean.temperature_value2 = 0;
            // A null uid becomes "unlogin_user" inside each record, but the request's own uid
            // parameter is still the raw uid.
            upBean.uid = uid == null ? "unlogin_user" : uid;
            upBean.sleep_state = mTempreature.sleepState;
            upBean.move_times = mTempreature.moveTimes;
            upBean.ext = "";
            toDevice2ServerList.add(upBean);

        }
        uploadMinuteChunks(toDevice2ServerList, uid);
    }

    /***
     * 分批上传分钟温度数据
     *
     * @param subList
     * @param uid
     * @param i
     * @param totalPages
     */
    private void uploadMinuteBatch(final List<UpLoadMinTempratureBean> subList,
                                   final String uid, final int i, final int totalPages) {
        // Each page is a separate blocking request, so pages are sent one after another in order.
        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("data", JSON.toJSONString(subList)));
        Object baseResponsBean = WellarixApi.uploadMinuteData(params, this);
        if (baseResponsBean != null
                && baseResponsBean instanceof BaseResponsBean) {
            if ("0".equals(((BaseResponsBean) baseResponsBean).return_code)) {
                Logger.info("baseResponsBean", "分钟数据提交成功!");
                successCount++;
            }
        }
        // Only the last page decides the flag, because it is the last call made. The flag is
        // cleared if every page succeeded and set to "1" otherwise, so a single failed page makes
        // the next run resend all pages.
        if (i == totalPages) {
            if (successCount == totalPages) {
                SyncInfoPrefs.putString(CommitService.this,
                        "save_minutedata_key", "");
            } else {
                SyncInfoPrefs.putString(CommitService.this,
                        "save_minutedata_key", "1");
            }
        }
    }

    private void uploadMinuteChunks(
            final List<UpLoadMinTempratureBean> toDevice2ServerList,
            final String uid) {
        {
            // Reset on every run so that counts from an earlier intent cannot make a later partial
            // upload look complete.
            successCount = 0;
            int size = 0;
            int totalPages = 0;
            // Only lists longer than one page are split; a list of exactly 200 items goes out as
            // one page.
            if (toDevice2ServerList.size() > PAGE_SIZE) {
                size = toDevice2ServerList.size();
                // The page count is rounded up; for example, 450 items give 450/200 + 1 = 3 pages.
                if (size % 200 == 0) {
                    totalPages = size / 200;
                } else {
                    totalPages = size / 200 + 1;
                }

                Logger.debug(TAG, "分钟数据分:" + totalPages + "帧上传");
                int from = 0;
                int to = 200;
                // For 450 items the pages cover items 0–200, 200–400 and 400–450; subList's end
                // index is exclusive.
                for (int i = 1; i <= totalPages; i++) {
                    List<UpLoadMinTempratureBean> subList = toDevice2ServerList
                            .subList(from, to);
                    Logger.debug(TAG, "开始上传第:" + i + "帧数据，个数为："
                            + subList.size());
                    uploadMinuteBatch(subList, uid, i, totalPages);
                    from = to;
                    // The next end is i*200 + 200, clamped to the size. After page 2 this gives
                    // 600, which is clamped to 450.
                    to = i * PAGE_SIZE + 200;// 200 400
                    to = to > size ? size : to;
                }
            } else {
                // A list of 200 or fewer items, including an empty one, is still sent as a single
                // request, and that request decides the flag.
                totalPages = 1;
                Logger.debug(TAG, "分钟数据分:" + totalPages + "帧上传");
                // 发送此帧
                List<UpLoadMinTempratureBean> subList = toDevice2ServerList
                        .subList(0, toDevice2ServerList.size());

                uploadMinuteBatch(subList, uid, 1, totalPages);
            }

        }
    }

    /***
     * 上传睡眠状态数据
     *
     * @param context
     */
    private void uploadSleepStates(Context context, String uid) {
        // This step has no empty-list check, so an empty list is still posted as an empty array.
        List<SleepStateInfo> sleepStateInfos = SleepInfoDao.getInstance(
                context).listAllSleepStates();

        SmartDevice device = DevicePrefs.getDevice(context);

        Logger.debug(TAG, "开始上传睡眠数据到服务器");

        List<SleepInfoBean> beans = new ArrayList<SleepInfoBean>();
        for (SleepStateInfo sleepStateInfo : sleepStateInfos) {
            SleepInfoBean sleepInfoBean = new SleepInfoBean();
            sleepInfoBean.uid = uid;
            // Unlike the other uploads, a missing device is sent here as the text "null", not as
            // an empty string.
            sleepInfoBean.device_id = device == null ? "null" : device
                    .getDeviceAddress();
            sleepInfoBean.start_time = sleepStateInfo.startSleepTime;
            sleepInfoBean.end_time = sleepStateInfo.stopSleepTime;
            sleepInfoBean.sleep_time = sleepStateInfo.totalTime;
            sleepInfoBean.deep_sleep = sleepStateInfo.deepTime;
            sleepInfoBean.shallow_sleep = sleepStateInfo.shallowTime;
            sleepInfoBean.clear_head = sleepStateInfo.wakeTime;
            sleepInfoBean.sleep_status = sleepStateInfo.sleepStatus;
            // The per-sleep detail list is embedded as a JSON string inside each record, so the
            // outer JSON carries it as an escaped string.
            sleepInfoBean.sleep_info = JSON
                    .toJSONString(sleepStateInfo.sleepInfoList);
            sleepInfoBean.create_date = sleepStateInfo.date;
            sleepInfoBean.ext = "";
            beans.add(sleepInfoBean);
        }

        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("data", JSON.toJSONString(beans)));
        Object sleepParsers = WellarixApi.createUserSleep(params, context);
        if (sleepParsers != null && sleepParsers instanceof BaseResponsBean) {
            // On any reply other than "0" the flag stays set, and all sleep states are sent again
            // on the next intent.
            if ("0".equals(((BaseResponsBean) sleepParsers).return_code)) {
                SyncInfoPrefs.putString(context,
                        "save_sleepparserdata_key", "");
            }
        }

    }

}
