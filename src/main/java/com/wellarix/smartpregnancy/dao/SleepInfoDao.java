/*
 * Reads and writes the signed-in user's nightly sleep summaries, mostly through LitePal's SleepDB
 * model, where each row keeps one night's times, durations and status, plus its segment list as
 * JSON text. Lookups turn SleepDB rows into SleepStateInfo and parse that JSON into SleepInfo
 * objects with fastjson. Saves go the other way: server beans are inserted as received, and local
 * states are upserted by date. A second path reads the raw sleepInfo table through
 * SleepDatabaseHelper, and it needs openDatabase to have run first, because the constructor leaves
 * the helper unset.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.SleepInfo;
import com.wellarix.smartpregnancy.entity.SleepStateInfo;
import com.wellarix.smartpregnancy.entity.db.SleepDB;
import com.wellarix.smartpregnancy.entity.net.SleepDataBean;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 睡眠数据操作 Dao
 */

public class SleepInfoDao {
    public static final String TAG = "SleepInfoDao";
    public static final String SLEEP_DB_PREFIX = "Sleep";
    public static final int MAX_RECORDS = 5000;

    /**
     * Null until openDatabase builds it for the current login id; close and readSleepFromDb both
     * depend on it.
     */
    private SleepDatabaseHelper dbHelper;
    /**
     * The context passed to getInstance is never kept, so later calls return this object whatever
     * context they pass.
     */
    private static SleepInfoDao instance;

    /**
     * Synchronized so that two first calls on different threads cannot each build an instance.
     */
    public static synchronized SleepInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new SleepInfoDao(context);
        }
        return instance;
    }

    /**
     * Only drops the reference and does not close dbHelper; the next getInstance starts with no
     * helper, so openDatabase is needed again.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    private SleepInfoDao(Context context) {
    }

    /**
     * Throws NullPointerException if openDatabase has not been called on this instance.
     */
    public void close() {
        dbHelper.close();
    }
    /**
     * Loads every SleepDB row into memory just to take the list size.
     */
    public int countSleepRecords() {
        List<SleepDB> sleepInfos = LitePal.findAll(SleepDB.class);
        return sleepInfos.size();
    }

    /**
     * Picks the greatest date value in descending order; returns an empty string when there are no
     * rows.
     */
    public String getLatestSleepDate() {
        SleepDB sleepInfo = LitePal.order("date desc").findFirst(SleepDB.class);
        if(sleepInfo != null){
            return sleepInfo.getDate();
        }else{
            return "";
        }
    }

    /**
     * When several rows share the date, each one is converted in turn and only the last one read
     * is returned; returns null when none match.
     */
    public SleepStateInfo findSleepByDate(String date) {
        List<SleepDB> sleepDBList = LitePal.where("date = ?", date).order("date").find(SleepDB.class);
        SleepStateInfo sleepStateInfo = null;

        for (SleepDB sleepDB : sleepDBList) {
            sleepStateInfo = new SleepStateInfo();
            sleepStateInfo.date = sleepDB.getDate();
            sleepStateInfo.startSleepTime = sleepDB.getStartSleepTime();
            sleepStateInfo.stopSleepTime = sleepDB.getStopSleepTime();
            sleepStateInfo.totalTime = sleepDB.getTotalTime();
            sleepStateInfo.deepTime = sleepDB.getDeepTime();
            sleepStateInfo.shallowTime = sleepDB.getShallowTime();
            sleepStateInfo.wakeTime = sleepDB.getWakeTime();
            sleepStateInfo.sleepStatus = sleepDB.getSleepStatus();
            sleepStateInfo.sleepInfoList = JSON.parseArray(sleepDB.getSleepInfoList(), SleepInfo.class);
        }
        return sleepStateInfo;
    }

    /**
     * Uses the same conversion as findSleepByDate for every row, in whatever order LitePal returns
     * them, because no ordering is requested.
     */
    public List<SleepStateInfo> listAllSleepStates() {
        List<SleepStateInfo> sleepStateInfoList = new ArrayList<>();
        List<SleepDB> sleepDBList = LitePal.findAll(SleepDB.class);

        for (SleepDB sleepDB : sleepDBList) {
            SleepStateInfo sleepStateInfo = new SleepStateInfo();
            sleepStateInfo.date = sleepDB.getDate();
            sleepStateInfo.startSleepTime = sleepDB.getStartSleepTime();
            sleepStateInfo.stopSleepTime = sleepDB.getStopSleepTime();
            sleepStateInfo.totalTime = sleepDB.getTotalTime();
            sleepStateInfo.deepTime = sleepDB.getDeepTime();
            sleepStateInfo.shallowTime = sleepDB.getShallowTime();
            sleepStateInfo.wakeTime = sleepDB.getWakeTime();
            sleepStateInfo.sleepStatus = sleepDB.getSleepStatus();
            sleepStateInfo.sleepInfoList = JSON.parseArray(sleepDB.getSleepInfoList(), SleepInfo.class);
            sleepStateInfoList.add(sleepStateInfo);
        }
        return sleepStateInfoList;
    }


    /**
     * Reads the raw sleepInfo table through dbHelper rather than through LitePal. Any exception,
     * including one from a null helper, is printed and the rows gathered so far are returned.
     */
    public List<SleepDB> readSleepFromDb() {
        List<SleepDB> result = new ArrayList<>();
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "select * from sleepInfo";
            Cursor cursor = database.rawQuery(sql, null);
            SleepStateInfo temperature = null;
            while (cursor.moveToNext()) {
                // Values pass through a SleepStateInfo before being copied into SleepDB; the four
                // duration columns are read with getInt, so SQLite does the text-to-number
                // conversion.
                temperature = new SleepStateInfo();
                temperature.date = cursor.getString(cursor.getColumnIndex("date"));
                temperature.startSleepTime = cursor.getString(cursor.getColumnIndex("startSleepTime"));
                temperature.stopSleepTime = cursor.getString(cursor.getColumnIndex("stopSleepTime"));
                temperature.totalTime = cursor.getInt(cursor.getColumnIndex("totalTime"));
                temperature.deepTime = cursor.getInt(cursor.getColumnIndex("deepTime"));
                temperature.shallowTime = cursor.getInt(cursor.getColumnIndex("shallowTime"));
                temperature.wakeTime = cursor.getInt(cursor.getColumnIndex("wakeTime"));
                temperature.sleepStatus = cursor.getString(cursor.getColumnIndex("sleepStatus"));
                String sleepInfoList = cursor.getString(cursor.getColumnIndex("sleepInfoList"));

                SleepDB sleepDB = new SleepDB();
                sleepDB.setDate(temperature.date)
                        .setDeepTime(temperature.deepTime)
                        .setShallowTime(temperature.shallowTime)
                        .setSleepStatus(temperature.sleepStatus)
                        .setStartSleepTime(temperature.startSleepTime)
                        .setSleepInfoList(sleepInfoList)
                        .setWakeTime(temperature.wakeTime)
                        .setTotalTime(temperature.totalTime)
                        .setStopSleepTime(temperature.stopSleepTime);
                result.add(sleepDB);
            }
            cursor.close(); //关闭游标
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * Builds a per-account database name from the stored login id, e.g. id 42 gives Sleep42.db.
     * Creating the helper does not open the database; that happens on the first
     * getReadableDatabase call.
     */
    public void openDatabase() {
        String DB_NAME = SLEEP_DB_PREFIX + LoginPrefs.getLoginInfo(ResourceUtils.getAppContext()).id + ".db";
        dbHelper = new SleepDatabaseHelper(DB_NAME, ResourceUtils.getAppContext(), 1);
        Logger.log(TAG, DB_NAME + "");
    }

    /**
     * Each bean becomes a new SleepDB stored with save(). This inserts a row rather than matching
     * on date as saveSleepStates does, and sleep_info is kept as the server's text.
     */
    public void saveSleepData(List<SleepDataBean> sleepDataBeans) {
        if (sleepDataBeans == null || sleepDataBeans.size() <= 0) {
            return;
        }

        for (SleepDataBean sleepDataBean : sleepDataBeans) {
            SleepDB sleepDB = new SleepDB();

            sleepDB.setDate(sleepDataBean.create_date)
                    .setDeepTime(sleepDataBean.deep_sleep)
                    .setShallowTime(sleepDataBean.shallow_sleep)
                    .setSleepStatus(sleepDataBean.sleep_status)
                    .setStartSleepTime(sleepDataBean.start_time)
                    .setSleepInfoList(sleepDataBean.sleep_info)
                    .setWakeTime(sleepDataBean.clear_head)
                    .setTotalTime(sleepDataBean.sleep_time)
                    .setStopSleepTime(sleepDataBean.end_time)
            ;
            sleepDB.save();
        }

    }


    /**
     * Null or empty lists return without touching storage. Each state is upserted with
     * saveOrUpdate on date, so an existing row for that day is updated instead of a new row being
     * added.
     */
    public void saveSleepStates(List<SleepStateInfo> sleepStateInfoList) {

        if (sleepStateInfoList == null) {
            return;
        }

        if (sleepStateInfoList.size() == 0) {
            return;
        }

        for (SleepStateInfo sleepStateInfo : sleepStateInfoList) {
            SleepDB sleepDB = new SleepDB();
            sleepDB
                    .setDate(sleepStateInfo.date)
                    .setDeepTime(sleepStateInfo.deepTime)
                    .setShallowTime(sleepStateInfo.shallowTime)
                    .setSleepStatus(sleepStateInfo.sleepStatus)
                    .setStartSleepTime(sleepStateInfo.startSleepTime)
                    .setSleepInfoList(JSON.toJSONString(sleepStateInfo.sleepInfoList))
                    .setWakeTime(sleepStateInfo.wakeTime)
                    .setTotalTime(sleepStateInfo.totalTime)
                    .setStopSleepTime(sleepStateInfo.stopSleepTime)
            ;
            sleepDB.saveOrUpdate("date=?", sleepDB.getDate());
        }

    }

}
