/*
 * Fetches health-calendar data from the server and spreads it into local state. Network calls run
 * on one single-thread executor, so queued tasks run one at a time in order. A response is
 * accepted only when it is a CalendarHealthyBean with return_code "0" and non-null data; its
 * curve-chart sections then go to SyncInfoPrefs as JSON. requestCalendar hands the day list to
 * HealthCalendar.refreshData. loadCalendarHealthy instead rebuilds per-day temperature and sleep
 * series from the local DAOs, caches them and broadcasts "calculateaction". The singleton lives
 * until destroy shuts down its executor and clears it.
 */
package com.wellarix.smartpregnancy.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.BBTData;
import com.wellarix.smartpregnancy.entity.SeelpInfo;
import com.wellarix.smartpregnancy.entity.SleepStateInfo;
import com.wellarix.smartpregnancy.entity.net.CalendarHealthy;
import com.wellarix.smartpregnancy.entity.net.CalendarHealthyBean;
import com.wellarix.smartpregnancy.cycle.ChartDataProcessor;
import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.callback.ResponseCallback;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalendarHealthyManager {

    private static CalendarHealthyManager instance;
    private static String UID_KEY = "uid";
    /**
     * Created with the instance. After shutdown it rejects new tasks, so only destroy followed by
     * getInstance yields a working executor again.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private CalendarHealthyManager() {
    }

    /**
     * Clearing the field makes the next getInstance build a new manager with a fresh executor,
     * while tasks already queued still run.
     */
    public static void destroy() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    /**
     * The callback runs on the executor thread, not the caller's, and the login id is read there
     * when the task runs.
     */
    private void fetchWithUserId(Context context, ResponseCallback callback) {

        executor.execute(() -> {
            String id = LoginPrefs.getLoginInfo(context).id;

            List localList = CommonUtils.getBaseParams();
            localList.add(createUidParam(UID_KEY, id));
            Object result = WellarixApi.getIndexCalendarHealthy(context, localList);


            callback.onResponse(result);
        });
    }

    /**
     * Returns the parsed ring color of the first entry whose date equals bbt.day while its former
     * BBT is positive, and -1 otherwise. parseColor throws on a malformed color string.
     */
    private int getRingColor(final List<CalendarHealthy.IndexCalendarHealthyBean> list, BBTData bbt) {
        int res = -1;
        for (CalendarHealthy.IndexCalendarHealthyBean item : list) {
            if (item.getToday_date().equals(bbt.day) && bbt.getFormerBBT() > 0)
                return Color.parseColor(item.getIndex_ring_color());
        }
        return res;
    }

    public static CalendarHealthyManager getInstance() {
        if (instance == null) {
            instance = new CalendarHealthyManager();
        }
        return instance;
    }

    /**
     * Because the constant comes first in each equals call, a null stage name falls through to the
     * default color.
     */
    private int getStageColor(String stageName) {

        if ("排卵日".equals(stageName))
            return Color.parseColor("#FFB03E");
        else if ("后排卵期".equals(stageName))
            return Color.parseColor("#AD65F6");
        else if ("经期".equals(stageName))
            return Color.parseColor("#FF776D");

        return Color.parseColor("#92CF6B");
    }

    /**
     * Returns at once on a null or empty list, which also skips the broadcast. Otherwise the
     * broadcast is sent even when no series are rebuilt.
     */
    private void computeBbtAndSleep(Context context, List<CalendarHealthy.IndexCalendarHealthyBean> list) {
        if (list == null || list.size() <= 0)
            return;


       List<CalendarHealthy.IndexCalendarHealthyBean> rightlist = HealthCalendar.getInstance(context).setData(context,list);

        HealthCalendar.getInstance(context).updateFromList(context, list);

        if ( rightlist != null && rightlist.size() > 0 ) {

            // Series are rebuilt only when the first day returned by setData lies before today.
            int days = DateUtils3.daysBetweenStrings(rightlist.get(0).getToday_date(), DateUtils3.getTodayString());
            if ( days > 0 ) {


                TemperatureDao tempDao = TemperatureDao.getInstance(context);
                SleepInfoDao sleepDao = SleepInfoDao.getInstance(context);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtils3.parseDate(rightlist.get(0).getToday_date()));
                List<BbtResult> bbts = new ArrayList<>();
                List<SleepStateInfo> sleeps = new ArrayList<>();
                // Starting one day early and advancing before each use makes i = 0 the first day
                // and i = days today, so a first day three days back gives four iterations.
                calendar.add(Calendar.DATE, -1);

                String strReg = LoginPrefs.getRegDate(context);
                // Dates are compared as numbers built from their digits and the registration
                // bound. Without a usable registration string, the first list day is the bound, so
                // every visited day passes.
                long lReg = 0;
                if(!TextUtils.isEmpty(strReg) && strReg.length() >= 8)
                    lReg = Long.parseLong(strReg.substring(0, 8));
                else{
                    lReg = Long.parseLong(rightlist.get(0).getToday_date());
                }



                for ( int i=0;i<= days; i++ ) {

                    BbtResult item = new BbtResult();
                    calendar.add(Calendar.DATE, 1);
                    String strDate = DateUtils3.formatAsDay(calendar.getTime());

                    if (Long.parseLong(strDate) >= lReg) {
                        // Days without a reading get a bbt of 0, and days without sleep get a new
                        // record with only the date set, so both lists hold one entry per included
                        // day.
                        BbtResult result = tempDao.findTemperatureByDate(strDate);
                        if (result == null) {
                            item.date = strDate;
                            item.bbt = 0;
                        } else {
                            item = result;
                        }
                        bbts.add(item);

                        SleepStateInfo sleepStateInfo = sleepDao.findSleepByDate(strDate);
                        if (sleepStateInfo != null) {
                            sleeps.add(sleepStateInfo);
                        } else {
                            sleepStateInfo = new SleepStateInfo();
                            sleepStateInfo.date = strDate;
                            sleeps.add(sleepStateInfo);
                        }
                    }
                }

                // Each series is cached under its fixed key only when the processor yields
                // entries; an empty result leaves the cache untouched.
                List<BBTData> bbtDatas = ChartDataProcessor.getInstance().buildBbtData(bbts);
                if (bbtDatas != null && bbtDatas.size() > 0)
                    CacheManager.getInstance().put(context,"key_bbt",bbtDatas);

                List<SeelpInfo> sleepInfo = ChartDataProcessor.getInstance().buildSleepInfo(sleeps);
                if (sleepInfo != null && sleepInfo.size() > 0)
                    CacheManager.getInstance().put(context,"key_sleep",sleepInfo);
            }
        }


        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("calculateaction");
        manager.sendBroadcast(intent);

    }

    private void saveCurveChart(Context context, List<CalendarHealthy.CurveChartHealthSectionBean> list) {
        // Overwrites whatever was stored under this key.
        String sourceStr = JSON.toJSONString(list);
        SyncInfoPrefs.putString(context, "pathological_markers_key", sourceStr);
    }

    private BasicNameValuePair createUidParam(String key, String value) {
        return new BasicNameValuePair(key, value);
    }


    /**
     * Runs the network call on the calling thread. On a wrong type, a non-"0" code or null data it
     * returns without using the listener, and markers are saved even when the day list is empty.
     */
    public void requestCalendar(Context context, List<NameValuePair> params, HealthCalendar.OnDataLoadedListener listener) {
        Object result = WellarixApi.getIndexCalendarHealthy(context, params);
        if (result == null || !(result instanceof CalendarHealthyBean)) {
            return;
        }
        CalendarHealthyBean calendarHealthyBean = (CalendarHealthyBean) result;
        if(!"0".equals(calendarHealthyBean.return_code)) {
            return;
        }

        CalendarHealthy calendarHealthy = calendarHealthyBean.return_data;
        if(calendarHealthy==null) {
            return;
        }
        List<CalendarHealthy.IndexCalendarHealthyBean> calendarHealthyList = calendarHealthy.getIndex_calendar_healthy();


        if(calendarHealthyList!=null&&calendarHealthyList.size()>0) {
            HealthCalendar.getInstance(context).refreshData(context, calendarHealthyList, listener);
        }
        List<CalendarHealthy.CurveChartHealthSectionBean> markerList = calendarHealthy.getCurve_chart_health_section();
        if(markerList!=null&&markerList.size()>0)
            saveCurveChart(context, markerList);


    }

    /**
     * Queued tasks still finish, but later execute calls on this instance throw
     * RejectedExecutionException.
     */
    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    public void requestCalendarForUser(Context context, String uid, HealthCalendar.OnDataLoadedListener listener) {
        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        requestCalendar(context, params, listener);
    }

    /**
     * 异步请求健康日历数据
     */
    public void requestCalendarAsync(Context context, String userId, HealthCalendar.OnDataLoadedListener listener) {
        Runnable task = () -> {
            requestCalendarForUser(context, userId, listener);
        };
        executor.execute(task);
    }

    /**
     * 获取今日体温
     *
     * @return 体温
     */
    public String getTodayBbt(Context context) {
        BbtResult info = TemperatureDao.getInstance(context).findTemperatureByDate(DateUtils3.getTodayString());

        // A missing row yields "0"; otherwise the result is the bbt field as text.
        return info != null ? "" + info.bbt : "0";
    }


    /**
     * 加载健康日历
     */
    public void loadCalendarHealthy(Context context) {

        // Catches only exceptions raised while handing the task to the executor, such as rejection
        // after shutdown. Errors inside onResponse happen later on the executor thread.
        try {

            fetchWithUserId(context, new ResponseCallback() {

                @Override
                public void onResponse(Object result) {

                    // Same checks as requestCalendar, but here the day list goes to setData and
                    // updateFromList instead of refreshData.
                    if (result == null || !(result instanceof CalendarHealthyBean))
                        return;

                    CalendarHealthyBean calendarHealthyBean = (CalendarHealthyBean) result;

                    if (!"0".equals(calendarHealthyBean.return_code)) {
                        return;
                    }
                    CalendarHealthy calendarHealthy = calendarHealthyBean.return_data;
                    if (calendarHealthy == null) {
                        return;
                    }
                    List<CalendarHealthy.IndexCalendarHealthyBean> list = calendarHealthy.getIndex_calendar_healthy();

                    List<CalendarHealthy.CurveChartHealthSectionBean> markerList = calendarHealthy.getCurve_chart_health_section();
                    if (markerList != null && markerList.size() > 0)
                        saveCurveChart(context, markerList);


                    // Markers are already saved at this point. A null day list makes
                    // computeBbtAndSleep return early, so no broadcast is sent.
                    computeBbtAndSleep(context, list);
                }

            });

        }catch (final Exception e){

        }
    }

}
