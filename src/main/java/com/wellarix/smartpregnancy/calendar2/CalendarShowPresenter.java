/*
 * Builds a list of note records for one calendar month and hands it to a contract presenter, which
 * the constructor attaches this object to as its view. For each day, onDateSelected joins the
 * month's day tags from HealthCalendar with that date's local note row. It turns the row's string
 * codes into ints and sets a recorded flag. showNotesForDate runs the same walk in LoadDayTask off
 * the main thread, and onPostExecute reads back the notes field it rewrites. saveNote stores a
 * typed temperature, drops the cached BBT list, then either uploads the value or only sets a sync
 * flag.
 */
package com.wellarix.smartpregnancy.calendar2;

import android.os.AsyncTask;

import com.wellarix.smartpregnancy.activity.CalendarShowActivity;
import com.wellarix.smartpregnancy.bbt.BbtProcessor;
import com.wellarix.smartpregnancy.calendar.HealthCalendar;
import com.wellarix.smartpregnancy.calendar.MensesCycleLocker;
import com.wellarix.smartpregnancy.entity.BBTData;
import com.wellarix.smartpregnancy.entity.calendarnotes.UserCalendarNotes;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.net.CalendarTagItem;
import com.wellarix.smartpregnancy.calendarnotes.contract.CalendarNotesContract;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.prefs.CalendarInfoPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarShowPresenter implements CalendarNotesContract.CalendarNotesView {
    private String todayKey = null;

    private CalendarNotesDao dbHelper;
    /**
     * One tag per day of the month last passed to onDateSelected; index i pairs with day i + 1 of
     * that month.
     */
    private ArrayList<HealthCalendar.DayTag> dayStages;
    private CalendarNotesContract.CalendarNotesPresenter presenter;
    private int cachedYear = -1;
    private int cachedMonth = -1;
    private int cachedDay = -1;
    private int cachedStage = -1;
    private String cachedNote = "";
    private int selectedStage = -1;
    private CalendarShowActivity activity;
    private int retryCount = 0;
    /**
     * Rebuilt from scratch on every onDateSelected call; index i holds the record for day i + 1 of
     * the month walked.
     */
    private List<UserCalendarNotes> notes;
    private TemperatureDao bbtDao;
    private MensesCycleLocker cycleSettings;
    private int selectedDay = -1;
    private Calendar selectedMonth;

    private String today;


    public CalendarShowPresenter(CalendarShowActivity activity, CalendarNotesContract.CalendarNotesPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        presenter.attachView(this);
        initialize();
    }

    /**
     * Marks the record at this index as recorded when any of three fields carries data: mSameRoom
     * equal to 1, or either white field other than -1. A mSameRoom of 0 on its own does not count.
     */
    private void updateRecordedFlag(int day) {
        if (this.notes.get(day).mSameRoom == 1 || this.notes.get(day).mWhiteColor != -1 || this.notes.get(day).mWhiteStatus != -1) {
            this.notes.get(day).mIsRecorded = true;
            return;
        }
        this.notes.get(day).mIsRecorded = false;
    }

    private void initialize() {
        this.dbHelper = new CalendarNotesDao(activity);
        this.bbtDao = TemperatureDao.getInstance(activity);

        Date currentDate = Calendar.getInstance().getTime();
        today = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);

        String regDate = LoginPrefs.getRegDate(activity);
        // Joins characters 0-3, 4-5, 6-7 and 8 of the registration date with dashes, so
        // "ABCDEFGHIJ" becomes "ABCD-EF-GH-I". A value shorter than 9 characters throws
        // StringIndexOutOfBoundsException here, inside the constructor.
        this.todayKey = regDate.substring(0, 4) + "-" + regDate.substring(4, 6) + "-" + regDate.substring(6, 8) + "-" + regDate.substring(8, 9);
        presenter.showMessage(today);

    }

    @Override
    public void onDateSelected(boolean fromNetwork, Calendar startDate) {
        // The list is replaced, not cleared, so a list already handed to the presenter keeps its
        // old contents.
        this.notes = new ArrayList<UserCalendarNotes>();
        dayStages = HealthCalendar.getInstance(activity).getMonthDayTags(startDate);
        // This moves the caller's own Calendar to day 1, and the loop below keeps advancing it, so
        // the object passed in is changed by the call.
        startDate.set(Calendar.DAY_OF_MONTH, 1);

        for(int i = 0 ;i<dayStages.size(); i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            String currentDate = sdf.format(startDate.getTime());
            UserCalendarNotes userCalendarNotes = new UserCalendarNotes();

            // Days for which compareDate returns a positive value against todayKey get stage -1;
            // all other days take the tag's id.
            int diffResult = DateUtils2.compareDate(currentDate, this.todayKey);
            if (diffResult > 0) {
                userCalendarNotes.mStage = -1;
            } else {
                userCalendarNotes.mStage = (int) dayStages.get(i).tagId;
            }

            notes.add(i, userCalendarNotes);
            // Each string field of the row is tested with equals, so the four used below must be
            // non-null; any value outside the listed codes maps to -1.
            CalendarNotesBean calendarNotesBean = getNoteByTime(currentDate);
            if(calendarNotesBean == null) {
                notes.get(i).mIsRecorded = false;
            } else {
                if(calendarNotesBean.mSameRoom.equals("0")) {
                    notes.get(i).mSameRoom = 0;
                } else if(calendarNotesBean.mSameRoom.equals("1")) {
                    notes.get(i).mSameRoom = 1;
                } else {
                    notes.get(i).mSameRoom = -1;
                }
                if(calendarNotesBean.mWhiteColor.equals("0")) {
                    notes.get(i).mWhiteColor = 0;
                } else if(calendarNotesBean.mWhiteColor.equals("1")) {
                    notes.get(i).mWhiteColor = 1;
                } else if(calendarNotesBean.mWhiteColor.equals("2")) {
                    notes.get(i).mWhiteColor = 2;
                } else {
                    notes.get(i).mWhiteColor = -1;
                }
                if(calendarNotesBean.mWhiteStatus.equals("0")) {
                    notes.get(i).mWhiteStatus = 0;
                } else if(calendarNotesBean.mWhiteStatus.equals("1")) {
                    notes.get(i).mWhiteStatus = 1;
                } else if(calendarNotesBean.mWhiteStatus.equals("2")) {
                    notes.get(i).mWhiteStatus = 2;
                } else {
                    notes.get(i).mWhiteStatus = -1;
                }
                updateRecordedFlag(i);
                // This runs after updateRecordedFlag, so a row with mMCome "1" counts as recorded
                // even when the other three fields are unset.
                if(calendarNotesBean.mMCome.equals("1")) {
                    notes.get(i).mIsRecorded = true;
                }
            }
            notes.get(i).mItemPressed = false;
            startDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        // When the tag count matches the month's length, the loop ends on day 1 of the next month,
        // and this step brings it back to day 1 of the month shown. For example, 31 steps through
        // a 31-day month, then one month back, returns to the start.
        startDate.add(Calendar.MONTH, -1);
        // LoadDayTask passes false and delivers the list itself in onPostExecute, so only direct
        // calls with true push it from here.
        if (fromNetwork) {
            presenter.showServerNotes(notes);
        }
    }

    @Override
    public void refreshCalendar(){
        List<CalendarTagItem> items = CalendarInfoPrefs.getCalendarTags(activity);
        presenter.showTags(items);
    }

    @Override
    public String getNoteText() {
        return todayKey;
    }

    @Override
    public void showNotesForDate(int year, int month, Calendar startDate) {
        // The year is not stored; it goes through the task as its parameter and comes back as the
        // value doInBackground returns.
        selectedMonth = startDate;
        this.selectedDay = month;
        new LoadDayTask().execute(year);
    }

    @Override
    public CalendarNotesBean getNoteByTime(String time) {
        CalendarNotesBean bean = dbHelper.findByTime(time);
        if (bean != null) {
            return bean;
        }
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void saveNote(String time, float temperature, int stage, boolean isForced) {

        TemperatureDao dao = TemperatureDao.getInstance(activity);
        BbtResult result = new BbtResult();
        result.date = time;
        result.bbt = temperature;
        result.method = "2";
        dao.saveTemperature(result);

        // Removes the cached "key_bbt" list only when one is present, so the next read of that key
        // does not return the list from before this save.
        Object savedObject = CacheManager.getInstance().getList(activity, "key_bbt", BBTData.class);
        if(savedObject != null) {
            CacheManager.getInstance().remove(activity, "key_bbt");
        }

        try {
            // A forced save uploads only this one record; otherwise the only effect is
            // "save_bbtedata_key" set to "1" in the sync prefs. Failures in either branch are
            // printed and swallowed, so showError below still runs.
            if (isForced) {
                List<BbtResult> items = new ArrayList<BbtResult>();
                items.add(result);
                BbtProcessor.uploadBbtData(activity, items);
            } else {
                SyncInfoPrefs.putString(activity, "save_bbtedata_key", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        presenter.showError(time);
    }

    @Override
    public void showToast(String time) {
        BbtResult bbtResult = bbtDao.findTemperatureByDate(time);
        presenter.showSyncResult(bbtResult);
    }

    /**
     * doInBackground calls onDateSelected on a worker thread, which rewrites the shared notes
     * field. onPostExecute then runs on the main thread and passes that field, with the year, to
     * showNotes.
     */
    public class LoadDayTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            onDateSelected(false, selectedMonth);
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            presenter.showNotes(result, notes);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int year = selectedDay;
        }
    }
}
