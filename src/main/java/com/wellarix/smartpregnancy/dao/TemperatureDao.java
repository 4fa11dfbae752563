/*
 * Stores and queries the signed-in user's temperature data in two LitePal models. MTempreature
 * rows hold per-minute readings with sleep state and movement counts, and TemperatureDB rows hold
 * a computed basal body temperature per date. Queries map TemperatureDB rows into BbtResult or
 * TempRecord, and saves map BbtResult or server BBT2ServerInfo back, mostly upserting by date. A
 * separate group of methods reads the raw mtemperature and dayBBT tables through
 * MTemperatureDbHelper, which exists only after openDatabase has run. trimOldRecords keeps the
 * minute table at MAX_RECORDS by deleting the oldest rows.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.db.TemperatureDB;
import com.wellarix.smartpregnancy.entity.net.BBT2ServerInfo;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.ovulation.TempRecord;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Dao 操作
 */

public class TemperatureDao {

    /**
     * Null until openDatabase; close and every raw-SQL read go through it.
     */
    private MTemperatureDbHelper dbHelper;
    public static final String TAG = "MTemperatureDao";
    public static final int MAX_RECORDS = 5000;
    /**
     * Throws NullPointerException when openDatabase has not been called on this instance.
     */
    public void close() {
        dbHelper.close();
    }

    private static TemperatureDao instance;

    /**
     * The constructor ignores the context, so the first caller's context has no lasting effect on
     * the shared instance.
     */
    public static TemperatureDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TemperatureDao.class) {
                if (instance == null) {
                    instance = new TemperatureDao(context);
                }
            }


        }
        return instance;
    }

    /**
     * Drops the shared reference without closing dbHelper; the next instance needs openDatabase
     * before any raw read.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    private TemperatureDao(Context context) {
    }


    /**
     * Loads only the date column of every minute row to count them, then deletes the oldest excess
     * rows one at a time. Example: 5,120 rows gives limit 120, so the 120 earliest dates are
     * fetched and deleted, leaving 5,000.
     */
    public void trimOldRecords() {
        List<MTempreature> mTempreatures = LitePal.select("date")
                .order("date asc")
                .find(MTempreature.class);

        int count = mTempreatures.size();
        Logger.log(TAG, "历史分钟数据条数：" + count);

        if (count <= 0) {
            return;
        }

        if (count > MAX_RECORDS) {
            final int limit = count - MAX_RECORDS;
            Logger.log(TAG, "需要清除的历史分钟数据条数：" + limit);

            // Ascending date order with offset 0 selects the oldest rows first.
            List<MTempreature> tLists = LitePal.select("date")
                    .order("date asc")
                    .limit(limit)
                    .offset(0)//偏移量
                    .find(MTempreature.class);

            for (MTempreature tempreature : tLists) {
                tempreature.delete();
            }
            Logger.log(TAG, "历史分钟数据清除完成");
        }
    }


    /**
     * orderBy goes straight into the ORDER BY clause, so it must be a valid column expression such
     * as "date asc".
     */
    public List<MTempreature> findTemperaturesOrderedBy(String orderBy) {
        List<MTempreature> mTempreatures = new ArrayList<>();
        mTempreatures = LitePal.order(orderBy).find(MTempreature.class);
        return mTempreatures;
    }

    public List<MTempreature> findAllAscending() {
        return findTemperaturesOrderedBy("date asc");
    }

    public List<MTempreature> findAllDescending() {
        return findTemperaturesOrderedBy(" date desc");
    }


    /**
     * Uses LitePal's batch saveAll with no matching on date, unlike the BBT save methods below.
     */
    public void saveTemperatures(List<MTempreature> tempreatures) {
        LitePal.saveAll(tempreatures);
    }

    /**
     * When several TemperatureDB rows share the date, only the last one read is returned; returns
     * null when none match. The type maps to method, adorn to valid, isCommitServer to percentage
     * and fever to sustainedHigh.
     */
    public BbtResult findTemperatureByDate(String date) {

        List<TemperatureDB> mTempreatures = LitePal.where("date = ?", date).find(TemperatureDB.class);
        BbtResult bbtResult = null;
        for (TemperatureDB mTempreature : mTempreatures) {
            bbtResult = new BbtResult();
            bbtResult.bbt = mTempreature.getBbt();
            bbtResult.tempRange = mTempreature.getBbtRange();
            bbtResult.date = mTempreature.getDate();
            bbtResult.method = mTempreature.getType();
            bbtResult.valid = mTempreature.isAdorn();
            bbtResult.percentage = mTempreature.getIsCommitServer();
            bbtResult.sustainedHigh = mTempreature.isFever();
        }
        return bbtResult;
    }


    /**
     * The day's BBT as a date/temperature record, or null when the day has none.
     */
    public TempRecord getRecord(String date) {
        // Only the date and the bbt value are carried over into the record.
        BbtResult bbtResult = findTemperatureByDate(date);
        if (bbtResult == null) {
            return null;
        }
        TempRecord record = new TempRecord();
        record.date = bbtResult.date;
        record.temperature = bbtResult.bbt;
        return record;
    }

    /**
     * Returns rows dated on or after date in ascending order. Dates are compared as text, so the
     * argument must use the stored format for >= to follow calendar order.
     */
    public List<MTempreature> findTemperaturesFrom(String date) {

        List<MTempreature> mTempreatures = new ArrayList<>();
        mTempreatures = LitePal.where("date >= ?", date).order("date").find(MTempreature.class);
        return mTempreatures;
    }
    /**
     * Runs the same query as findTemperaturesFrom; the leading space in the clause has no effect
     * on the SQL.
     */
    public List<MTempreature> findTemperaturesSince(String date) {

        List<MTempreature> mTempreatures = new ArrayList<>();
        mTempreatures = LitePal.where(" date >= ?", date).order("date").find(MTempreature.class);
        return mTempreatures;
    }

    /**
     * Counts days on or after date whose bbt is above the bound string "0.0". Selecting only date
     * keeps each loaded row small, and the ordering by bbt does not change the count.
     */
    public int countPositiveBbtSince(String date) {
        List<TemperatureDB> mTempreatures = LitePal.select("date")
                .where("date >= ? and bbt > ?", date, "0.0")
                .order("bbt")
                .find(TemperatureDB.class);
        return mTempreatures.size();
    }



    /**
     * 读取排序过的 BBT
     *
     * @param orderBy 排序
     */
    public List<BbtResult> listBbtOrderedBy(String orderBy) {
        List<BbtResult> result = new ArrayList<>();
        // Applies the same field mapping as findTemperatureByDate to every row, in the requested
        // order.
        List<TemperatureDB> mTempreatures = LitePal.order(orderBy).find(TemperatureDB.class);
        BbtResult bbtResult;
        for (TemperatureDB mTempreature : mTempreatures) {
            bbtResult = new BbtResult();
            bbtResult.bbt = mTempreature.getBbt();
            bbtResult.tempRange = mTempreature.getBbtRange();
            bbtResult.date = mTempreature.getDate();
            bbtResult.method = mTempreature.getType();
            bbtResult.valid = mTempreature.isAdorn();
            bbtResult.percentage = mTempreature.getIsCommitServer();
            bbtResult.sustainedHigh = mTempreature.isFever();
            result.add(bbtResult);
        }
        return result;
    }

    public List<BbtResult> listAllBbtAscending() {
        return listBbtOrderedBy("date asc");
    }

    public List<BbtResult> listAllBbtDescending() {
        return listBbtOrderedBy("date desc");
    }


    /**
     * Returns the earliest TemperatureDB date, or an empty string when the table is empty.
     */
    public String getEarliestDate(){
        TemperatureDB wakeSleepTimeBean = LitePal.select("date").order("date asc").findFirst(TemperatureDB.class);
        if(wakeSleepTimeBean != null){
            return wakeSleepTimeBean.getDate();
        }else{
            return "";
        }

    }

    public String getLatestDate() {
        TemperatureDB wakeSleepTimeBean = LitePal.select("date").order("date desc").findFirst(TemperatureDB.class);
        if(wakeSleepTimeBean != null){
            return wakeSleepTimeBean.getDate();
        }else{
            return "";
        }
    }
    /**
     * 查询数据库中最后一个存在基础体温的日期
     */
    public String getLastBasalDate() {
        String date = "";

        // Loads every day newest first and stops at the first whose type is "1". Example: if the
        // three newest days have types 2, 2, 1, the third day's date is returned; returns an empty
        // string if no day has type "1".
        List<TemperatureDB> temperatureDBS = LitePal
                .order("date desc")
                .find(TemperatureDB.class);
        for (TemperatureDB dayBBT : temperatureDBS) {
            if (dayBBT.getType().equals("1")) {  //查找基础体温
                date = dayBBT.getDate();
                Logger.log(TAG, "最后一天计算出基础体温时间----" + date);
                break;
            }
        }
        return date;
    }

    /**
     * Returns the newest minute-reading date from MTempreature, or an empty string when there are
     * none.
     */
    public String getLatestTemperatureDate() {
        MTempreature wakeSleepTimeBean = LitePal.select("date").order("date desc").findFirst(MTempreature.class);
        if(wakeSleepTimeBean != null){
            return wakeSleepTimeBean.date;
        }else{
            return "";
        }
    }



    /**
     * Reads every raw mtemperature row oldest first, inside a transaction, filling only date,
     * temperature1, sleepState and moveTimes. The finally block ends the transaction and closes
     * the database whether or not the read failed; on failure the rows gathered so far are
     * returned.
     */
    public List<MTempreature> readAllTemperaturesFromDb() {
        List<MTempreature> result = new ArrayList<>();
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            String sql = "select * from mtemperature order by date asc";
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                //把每条数据保存到一个Temperature对象中
                MTempreature mTempreature = new MTempreature();
                mTempreature.date = cursor.getString(cursor.getColumnIndex("date"));
                mTempreature.temperature1 = cursor.getFloat(cursor.getColumnIndex("temperature1"));
                mTempreature.sleepState = cursor.getInt(cursor.getColumnIndex("sleepState"));
                mTempreature.moveTimes = cursor.getInt(cursor.getColumnIndex("moveTimes"));
                Log.e("分钟数据","日期:"+mTempreature.date+"====BBT: " + mTempreature.temperature1);
                result.add(mTempreature);
            }
            cursor.close(); //关闭游标
            // Marks the transaction successful so that endTransaction in finally commits it rather
            // than rolling it back.
            database.setTransactionSuccessful();//通知数据库当前事务是成功的。
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }


    /**
     * Reads the raw dayBBT table ordered by its day column, keeping only rows that have a nonzero
     * bbt and a day that is neither "0" nor empty.
     */
    public List<TemperatureDB> readDayBbtFromDb() {
        List<TemperatureDB> result = new ArrayList<>();
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "select * from dayBBT order by day asc";
            Cursor cursor = database.rawQuery(sql, null);
            BbtResult temperature = null;
            while (cursor.moveToNext()) {
                //把数据保存到一个Temperature对象中
                temperature = new BbtResult();
                String bbt = cursor.getString(cursor.getColumnIndex("bbt"));
                // Float.parseFloat throws on a null or non-numeric bbt, which ends the whole loop
                // through the catch and returns the rows gathered so far.
                temperature.bbt = Float.parseFloat(bbt);
                if (temperature.bbt != 0) {
                    String date = cursor.getString(cursor.getColumnIndex("day"));
                    Logger.log(TAG, "从数据库中读取保存基础体温时间----" + date);
                    if (!"0".equals(date) && !"".equals(date)) {
                        temperature.date = date;
                        temperature.method = cursor.getString(cursor.getColumnIndex("type"));
                        // isAdorn and isFever are stored as text and count as true only when they
                        // are exactly "true".
                        temperature.valid = cursor.getString(cursor.getColumnIndex("isAdorn")).equals("true");
                        temperature.sustainedHigh = cursor.getString(cursor.getColumnIndex("isFever")).equals("true");
                        temperature.timeRange = cursor.getString(cursor.getColumnIndex("tiemRange"));
                        String bbtRange = cursor.getString(cursor.getColumnIndex("bbtRange"));
                        // A null or empty bbtRange becomes 0 instead of failing to parse.
                        if (!TextUtils.isEmpty(bbtRange)) {
                            temperature.tempRange = Float.parseFloat(bbtRange);
                        } else {
                            temperature.tempRange = 0f;
                        }
                        temperature.percentage = cursor.getFloat(cursor.getColumnIndex("isCommitServer"));
                        //替换当前的BBT为2为小数
                        temperature.bbt = Math.round(temperature.bbt * 100) / (float) 100;

                        // Rows are converted to TemperatureDB objects only; nothing is written to
                        // LitePal here.
                        result.add(new TemperatureDB(temperature.date, temperature.bbt, temperature.method, temperature.valid, temperature.sustainedHigh,
                                temperature.tempRange, temperature.percentage));
                    }

                }
            }
            cursor.close(); //关闭游标
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Counts dayBBT rows with count(*) and returns 0 when no row comes back or anything throws. It
     * closes the whole helper, so the next raw read reopens the database.
     */
    public int countDayBbtRecords() {
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "select count(*) from dayBBT";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int i = cursor.getInt(0);
                cursor.close();
                dbHelper.close();
                return i;
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts mtemperature rows the same way, but closes the database it obtained rather than the
     * helper.
     */
    public int countTemperatureRecords() {
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "select count(*) from mtemperature";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int i = cursor.getInt(0);
                cursor.close();
                database.close();
                return i;
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Builds a per-account database name from the stored login id, e.g. id 7 gives
     * MTemperature7.db; creating the helper does not open the database yet.
     */
    public void openDatabase() {
        String DB_NAME = "MTemperature" + LoginPrefs.getLoginInfo(ResourceUtils.getAppContext()).id + ".db";
        dbHelper = new MTemperatureDbHelper(DB_NAME, ResourceUtils.getAppContext(), 1);
    }


    /**
     * Upserts one day: saveOrUpdate updates the rows whose date matches, and inserts a new row
     * when none does.
     */
    public void saveTemperature(BbtResult temperature) {
        TemperatureDB temperatureDB = new TemperatureDB();
        temperatureDB.setDate(temperature.date)
                .setBbt(temperature.bbt)
                .setAdorn(temperature.valid)
                .setBbtRange(temperature.tempRange)
                .setFever(temperature.sustainedHigh)
                .setIsCommitServer(temperature.percentage)
                .setType(temperature.method)
        ;
        temperatureDB.saveOrUpdate("date=?", temperatureDB.getDate());
    }

    /**
     * Null or empty lists are logged and skipped; otherwise every result is upserted.
     */
    public void saveBbtList(ArrayList<BbtResult> bbtList) {
        if (bbtList == null || bbtList.size() < 1) {
            Logger.log(TAG, "此次同步分钟数据未计算出BBT");
            return;
        }
        Logger.log(TAG, "此次同步分钟数据计算出BBT的个数为：" + bbtList.size());
        for (BbtResult temperature : bbtList) {
            TemperatureDB temperatureDB = new TemperatureDB();
            temperatureDB.setDate(temperature.date)
                    .setBbt(temperature.bbt)
                    .setAdorn(temperature.valid)
                    .setBbtRange(temperature.tempRange)
                    .setFever(temperature.sustainedHigh)
                    .setIsCommitServer(temperature.percentage)
                    .setType(temperature.method)
            ;
            // Matches rows with this date whose bbtType is not "1". When the only row for that
            // date has bbtType "1", nothing matches and saveOrUpdate inserts a new row beside it.
            temperatureDB.saveOrUpdate("date =? and bbtType !=?", temperatureDB.getDate(), "1");
        }
    }


    /**
     * Converts server records before upserting them by date. An empty temperature_value or
     * bbt_range becomes 0, is_adorn and is_fever are true only for the exact text "true", and
     * isCommitServer is fixed at 1.
     */
    public void saveServerBbtList(List<BBT2ServerInfo> bbtList) {
        if (bbtList == null || bbtList.size() < 1) {
            return;
        }

        for (BBT2ServerInfo bbt2ServerInfo : bbtList) {
            TemperatureDB temperatureDB = new TemperatureDB();
            temperatureDB.setDate(bbt2ServerInfo.create_date)
                    .setBbt(TextUtils.isEmpty(bbt2ServerInfo.temperature_value) ? 0f : Float.valueOf(bbt2ServerInfo.temperature_value))
                    .setAdorn(bbt2ServerInfo.is_adorn.equals("true"))
                    .setBbtRange(TextUtils.isEmpty(bbt2ServerInfo.bbt_range) ? 0 : Float.valueOf(bbt2ServerInfo.bbt_range))
                    .setFever(bbt2ServerInfo.is_fever.equals("true"))
                    .setIsCommitServer(1)
                    .setType(bbt2ServerInfo.type)
            ;
            temperatureDB.saveOrUpdate("date=?", temperatureDB.getDate());
        }
    }
}
