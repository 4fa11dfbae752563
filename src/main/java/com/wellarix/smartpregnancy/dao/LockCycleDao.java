/*
 * Stores menstrual-cycle lock records (LockCycle) keyed by menses_date. One shared instance comes
 * from getInstance until clearInstance drops it. LitePal handles saving, deleting and the date
 * lookups on the LockCycle model, while getCount and queryAllFromDb read a per-user raw SQLite
 * table through LockCycleDbHelper, which openDb must create first. The is_commit column tells
 * server-side records (0) from those not yet sent (1).
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;

public class LockCycleDao {

    private LockCycleDbHelper dbHelper;

    /**
     * Public and mutable, so other code can read or reset it directly as well as through
     * getInstance and clearInstance.
     */
    public static LockCycleDao instance;

    /**
     * Creates the shared instance on first call; the context is passed on but not stored.
     */
    public static LockCycleDao getInstance(Context context){
        if (instance == null){
            synchronized (LockCycleDao.class){
                if (instance == null){
                    instance = new LockCycleDao(context);
                }
            }
        }
        return instance;
    }

    private LockCycleDao(Context context){
    }

    /**
     * Only drops the reference; the old instance's helper is not closed.
     */
    public static void clearInstance(){
        if (instance != null){
            instance = null;
        }
    }

    /**
     * 按当前用户创建经期数据库
     */
    public void openDb(){
        Context appContext = ResourceUtils.getAppContext();
        // The file name is built from the logged-in user's id, so user id 42 gives
        // lockcycledb42.db.
        String name = LockCycleDbHelper.DB_NAME + LoginPrefs.getLoginInfo(appContext).id +".db";
        dbHelper = new LockCycleDbHelper(appContext,name,1);
    }

    /**
     * 保存但条数据
     */
    public void save(LockCycle lockCycle){
        if (lockCycle == null){
            return;
        }
        // Upsert by menses_date: updates the row for that date if present and inserts otherwise.
        lockCycle.saveOrUpdate("menses_date=?", String.valueOf(lockCycle.menses_date));


    }

    /**
     * 批量保存到数据库
     */
    public void saveAllAsync(List<LockCycle> temp_cacleSaveList) {

        if (temp_cacleSaveList ==null||temp_cacleSaveList.size()<1){
            return;
        }

        // Returns before the rows are written. Rows of the same menses_date are removed first,
        // so saving the server list again replaces them instead of adding duplicates.
        for (LockCycle lockCycle : temp_cacleSaveList) {
            // These deletes run synchronously on the caller's thread before the asynchronous save
            // starts.
            LitePal.deleteAll(LockCycle.class, "menses_date = ?", String.valueOf(lockCycle.menses_date));
        }
        // The outcome is only logged; callers are not told whether the save failed.
        LitePal.saveAllAsync(temp_cacleSaveList).listen(new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
                Log.e("师傅成功","成功:"+success);
            }
        });

    }

    /**
     * Removes every row whose menses_date equals the given string.
     */
    public void deleteByMensesDate(String mensesDate){
        List<LockCycle> lockCycleList = LitePal
                .where("menses_date =?",mensesDate)
                .find(LockCycle.class);
        if(lockCycleList != null && lockCycleList.size() > 0){
            for(LockCycle lockCycle : lockCycleList){
                lockCycle.delete();
            }
        }
    }



    /**
     * 查询条数
     */
    public int getCount(){
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " + dbHelper.tableName, null);
            // Counts rows by loading them into a cursor. Any exception, such as openDb not having
            // run, leaves count at 0.
            if (cursor != null){
                count = cursor.getCount();
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 取得最近一次的月经日
     */
    public long getLatestMensesDate(){

        long  menses_date = 0;
        // Sorting descending and taking the first row gives the largest menses_date. An empty
        // table returns 0.
        LockCycle lockCycle = LitePal.order("menses_date desc").findFirst(LockCycle.class);
        if (lockCycle!=null) {
            menses_date = lockCycle.menses_date;
        }
        return menses_date;
    }


    /**
     * 按经期时间查询
     */
    public List<LockCycle> findFromDate(long menses_date){
        List<LockCycle> list = new ArrayList<LockCycle>();

        // The bound is inclusive, so a record on exactly menses_date is returned. No ordering is
        // applied.
        List<LockCycle> lockCycleList = LitePal.where("menses_date >=?", String.valueOf(menses_date)).find(LockCycle.class);
        return lockCycleList;
    }

    /**
     * Like findFromDate, only the locks already on the server (is_commit 0).
     */
    public List<LockCycle> findCommittedFromDate(long menses_date){
        return LitePal.where("menses_date >=? and is_commit=?", String.valueOf(menses_date), "0").find(LockCycle.class);
    }

    /**
     * 查询出全部的经期数据
     */
    public List<LockCycle> queryAllFromDb(){
        List<LockCycle> list = new ArrayList();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // uid and mensesDate are stored as text and parsed to long only when non-empty, so
            // empty values keep the field defaults. A non-numeric value throws, is printed, and
            // the rows read before it are returned.
            cursor = db.rawQuery("select * from "+dbHelper.tableName, null);
            while (cursor.moveToNext()){
                LockCycle lockCycle = new LockCycle();

                String uid = cursor.getString(cursor.getColumnIndex(dbHelper.colUid));
                //判断是否有数据
                if (!TextUtils.isEmpty(uid)){
                    lockCycle.uid = Long.parseLong(uid);
                }

                String mensesDate = cursor.getString(cursor.getColumnIndex(dbHelper.colMensesDate));
                if (!TextUtils.isEmpty(mensesDate)){
                    lockCycle.menses_date = Long.parseLong(mensesDate);
                }
                lockCycle.menses_cycle = cursor.getInt(cursor.getColumnIndex(dbHelper.colMensesCycle));
                lockCycle.float_day = cursor.getInt(cursor.getColumnIndex(dbHelper.colFloatDay));
                lockCycle.menses_day = cursor.getInt(cursor.getColumnIndex(dbHelper.colMensesDay));

                list.add(lockCycle);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
            if (db != null){
                db.close();
            }
        }


        return list;
    }

    public List<LockCycle> findUncommitted(){
        List<LockCycle> list = new ArrayList<LockCycle>();

        // is_commit 1 marks records not yet sent to the server, the counterpart of
        // findCommittedFromDate.
        List<LockCycle> lockCycleList = LitePal.where("is_commit=?", String.valueOf(1)).find(LockCycle.class);
        return lockCycleList;
    }

    /**
     * An inner non-static class, so creating one needs a LockCycleDao instance.
     */
    public class LockCycleStageComparator implements Comparator<LockCycle> {


        @Override
        public int compare(LockCycle o1, LockCycle o2) {
            // Orders ascending by stage; for stages 3 and 1, compare(3, 1) is positive, so 1 sorts
            // first.
            Integer o1Stage = Long.valueOf(o1.stage).compareTo(Long.valueOf(o2.stage));
            return o1Stage;
        }
    }

    /**
     * 取出MensesDate一样的lockcycle
     */
    public LockCycle findByMensesDate (String stage){
        // The argument is matched against menses_date. With several matches the loop keeps the
        // last one in the result list, and it returns null when none match.
        List<LockCycle> lockCycleList = LitePal.where("menses_date=?", stage).find(LockCycle.class);
        LockCycle lockCycle = null;
        if (null!=lockCycleList&&lockCycleList.size()>0){
            for (LockCycle lockCycle1:lockCycleList){
                lockCycle = lockCycle1;
            }
        }
        return lockCycle;
    }

}
