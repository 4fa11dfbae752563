/*
 * Decides which day starts the latest menstrual period after a calendar entry changes. It then
 * derives cycle length and float days from that day, stores them as the health record, and keeps
 * period locks in step locally and on the server. setupParams, run by the constructor, fixes
 * mensesDate, cycleLength and a one-cycle window [windowStart, windowEnd) that later steps compare
 * yyyyMMdd numbers against. saveRecord saves the note, picks the longest run of period days inside
 * or outside the window and passes it to saveMensesDate. saveMensesDate writes records at once and
 * queues network work on worker threads, which read the shared fields when they run.
 */
package com.wellarix.smartpregnancy.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellarix.smartpregnancy.activity.health.BBTListActivity;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.dao.LockCycleDao;
import com.wellarix.smartpregnancy.entity.GlobalLockList;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.CustomPublicBean;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.entity.net.LockCycleBean;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.CalendarNoteComparator;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.NetworkUtils;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance keeps the state of one editing flow. saveRecord and getNextMensesDate rely on the
 * window that setupParams produced. The public fields resultDate and recordedDate are overwritten
 * by those calls.
 */
public class MensesCycleLocker {

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a thread with a Looper. Because dispatchMessage itself is overridden,
     * message what 0 shows a short toast, 1 broadcasts BBTListActivity.REFRESH_BBT_ACTION, and
     * other values are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "周期信息已用于计算,请校正最近的月经日", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Intent intent = new Intent(BBTListActivity.REFRESH_BBT_ACTION);
                    context.sendBroadcast(intent);
                    break;
            }
        }
    };
    /**
     * Reference period start as yyyyMMdd text. saveMensesDate may move it by whole cycles, and the
     * worker in syncLockCycle reads whatever value it holds when that worker runs.
     */
    private String mensesDate;
    /**
     * Cycle length in days, kept as text and parsed with Integer.parseInt at each use, so a
     * non-numeric value makes those steps throw.
     */
    private String cycleLength;
    /**
     * Window bounds as yyyyMMdd numbers; every range test here treats the start as inclusive and
     * the end as exclusive. Both stay 0 until calculateWindow succeeds.
     */
    private long windowStart;
    private long windowEnd;
    private Context context;
    /**
     * Only float_day is read from this object. It must be numeric text, because saveMensesDate
     * parses it when it builds a lock.
     */
    private MensesLawBean mensesLaw;
    private CycleCalculator2 cycleCalculator;
    private CalendarNotesDao calendarNotesDao;
    private CalendarNoteComparator noteComparator;
    private long today;
    /**
     * Date chosen by the last saveRecord or getNextMensesDate call, with 0 meaning none. In
     * saveRecord, 0 makes the note query start at windowStart.
     */
    public long resultDate = 0;
    /**
     * Period length in days, where 0 means unset. syncLockCycle fills it from the calculator
     * before uploading, but records saved before that point carry 0.
     */
    private int mensesDay = 0;
    /**
     * Stage of the lock being removed. saveMensesDate sets it before syncLockCycle is queued, so
     * the worker can send it to the server.
     */
    private long lockStage = 0;
    /**
     * Previous period start, set by saveRecord when the new day is at or past windowEnd.
     * saveMensesDate measures the cycle from it when it is non-zero. Nothing here clears it, so a
     * value from an earlier call still applies.
     */
    public long recordedDate;

    /**
     * Passing a null date and length makes setupParams fall back to the stored health record and
     * then to the calculator.
     */
    public MensesCycleLocker(Context context) {
        this.context = context;
        calendarNotesDao = new CalendarNotesDao(context);
        init(context, null, null);
    }

    /**
     * Runs on the worker pool and does nothing for a logged-out user. Whenever a BaseResponsBean
     * comes back, it caches the key and value locally, with isState set when the return code is
     * not "0"; a null or other response caches nothing. saveMensesDate passes the yyyyMMdd date as
     * key and the parsed degree as value.
     */
    private void uploadCustomValue(final String key, final int value) {
        Logger.debug("修改周期信息临界值===", value + "");
        Runnable run = new Runnable() {

            @Override
            public void run() {
                UserLoginInfo userLoginInfo = LoginPrefs.getLoginInfo(context);
                if (!userLoginInfo.isLogin) {
                    return;
                }
                List<NameValuePair> params = CommonUtils.getBaseParams();
                params.add(new BasicNameValuePair("uid", userLoginInfo.id));
                params.add(new BasicNameValuePair("key_name", key));
                params.add(new BasicNameValuePair("text_value", value + ""));
                Object object = WellarixApi.addCustomPublic(params, context);
                if (object != null && object instanceof BaseResponsBean) {
                    BaseResponsBean response = (BaseResponsBean) object;
                    CustomPublicBean.CustomPublic customPublic = new CustomPublicBean.CustomPublic();
                    customPublic.uid = userLoginInfo.id;
                    customPublic.setKey_name(key);
                    customPublic.setText_value(value + "");
                    if (!"0".equals(response.return_code)) {
                        customPublic.isState = true;
                    }
                    UserHealthStore.saveCustomPublic(context, customPublic);
                }
            }
        };
        WorkerThreadPool.getInstance().execute(run);
    }

    /**
     * Queued on the worker pool; it returns early when the user is logged out. It runs up to three
     * requests in order: upload of a new lock when isAdd is set, removal of the lock in lockStage
     * when isDelete is set, then always the health record. The parameter mensesDate shadows the
     * field, so the lock upload sends the field and cycleLength while the health upload sends the
     * arguments.
     */
    private void syncLockCycle(final long mensesDate, final int cycle,
                               final int floatDay, final boolean isAdd, final boolean isDelete) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(context);
                if (!loginInfo.isLogin) {
                    return;
                }
                if (isAdd) {
                    List<LockCycle> lockCycles = LockCycleDao.getInstance(context)
                            .findCommittedFromDate(windowStart);
                    // A lock is uploaded only when no lock on the server (is_commit 0) exists from
                    // windowStart onward; the one just saved waits with is_commit 1. A null list
                    // also skips the upload.
                    if (lockCycles != null && lockCycles.size() == 0) {
                        Logger.debug("提交锁定===", MensesCycleLocker.this.mensesDate + "");
                        List<NameValuePair> params = CommonUtils.getBaseParams();
                        params.add(new BasicNameValuePair("uid", loginInfo.id));
                        params.add(new BasicNameValuePair("menses_date", MensesCycleLocker.this.mensesDate
                                + ""));
                        params.add(new BasicNameValuePair("menses_cycle",
                                cycleLength + ""));
                        params.add(new BasicNameValuePair("menses_day",
                                cycleCalculator.getPeriodDays() + ""));
                        params.add(new BasicNameValuePair("float_day", mensesLaw.float_day + ""));
                        Object object = WellarixApi.editUserLockCycle(params,
                                context);
                        // The lock is saved again only when the server answers "0" with data; any
                        // other outcome leaves the copy stored by saveMensesDate as it is.
                        LockCycle lockCycle = new LockCycle();
                        if (object != null && object instanceof LockCycleBean) {
                            LockCycleBean response = (LockCycleBean) object;
                            if ("0".equals(response.return_code)) {
                                lockCycle = response.return_data;
                                if (lockCycle != null) {
                                    LockCycleDao.getInstance(context).save(
                                            lockCycle);
                                }
                            }
                        }
                    }
                }

                if (isDelete) {
                    List<NameValuePair> params = CommonUtils.getBaseParams();
                    params.add(new BasicNameValuePair("uid", loginInfo.id));
                    params.add(new BasicNameValuePair("stage", lockStage + ""));
                    Object object = WellarixApi.delUserLockCycle(params, context);
                    if (object != null && object instanceof BaseResponsBean) {
                        BaseResponsBean responsBean = (BaseResponsBean) object;
                        // On success the local row is removed. On a non-zero code the stage is
                        // written to delete_lock_cycle_key instead, and a null or other response
                        // does neither.
                        if ("0".equals(responsBean.return_code)) {
                            Logger.debug("======", "锁定删除成功");
                            LockCycleDao.getInstance(context).deleteByMensesDate(
                                    lockStage + "");
                        } else {
                            SyncInfoPrefs.putValue(
                                    context, "delete_lock_cycle_key", String
                                            .valueOf(lockStage));
                        }
                    }
                }

                // 上传健康记录
                UserHealthBean.Data data = UserHealthStore.getUserHealth(context);
                List<NameValuePair> params = CommonUtils.getBaseParams();
                params.add(new BasicNameValuePair("uid", loginInfo.id));
                // 缺省值
                int symptom_id = 8;
                if (data.symptom_id != 0 && data.symptom_id != 5) {
                    symptom_id = data.symptom_id;
                }
                params.add(new BasicNameValuePair("symptom_id", symptom_id + ""));
                params.add(new BasicNameValuePair("menses_date", mensesDate
                        + ""));
                params.add(new BasicNameValuePair("menses_cycle", cycle
                        + ""));
                // This fills the shared field, so later saves and uploads from this instance reuse
                // the calculator's period length.
                if (mensesDay == 0) {
                    mensesDay = cycleCalculator.getPeriodDays();
                }
                params.add(new BasicNameValuePair("menses_day", mensesDay + ""));
                params.add(new BasicNameValuePair("float_day", floatDay + ""));
                Logger.debug("记一下算法", "data.symptom_id==" + symptom_id + "  day==" + mensesDate + "  cycle===" + cycle + "float_day===" + floatDay);

                Object object = WellarixApi.editUserHealth(params, context);
                if (object != null && object instanceof BaseResponsBean) {
                    BaseResponsBean responsBean = (BaseResponsBean) object;
                    // save_critical_key is cleared after a successful upload and set to "1" on any
                    // other return code; a missing response leaves it unchanged.
                    if ("0".equals(responsBean.return_code)) {
                        Logger.debug("记一下", "提交成功");
                        SyncInfoPrefs.putValue(
                                context, "save_critical_key", "");
                    } else {
                        SyncInfoPrefs.putValue(
                                context, "save_critical_key", "1");
                    }
                }
            }
        };
        WorkerThreadPool.getInstance().execute(run);
    }

    /**
     * Places a one-cycle window near mensesDate using integer half cycles. With a 28-day cycle and
     * mensesDate at day D: if today is after D+14, the window is [D-14, D+14); otherwise it is
     * [D-42, D-14). A parse failure is only printed and leaves the old bounds.
     */
    private void calculateWindow() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils3.parseDate(mensesDate));
            calendar
                    .add(Calendar.DATE, Math.round(Integer.parseInt(cycleLength) / 2));
            long menstrualval = Long.parseLong(DateUtils3
                    .formatAsDay(calendar.getTime()));
            String todayStr = DateUtils3.getTodayString();
            today = Long.parseLong(todayStr);
            if (today > menstrualval) {
                calendar.setTime(DateUtils3.parseDate(mensesDate));
                calendar
                        .add(Calendar.DATE, -Math.round(Integer.parseInt(cycleLength) / 2));
                windowStart = Long.parseLong(DateUtils3.formatAsDay(calendar
                        .getTime()));
                calendar.add(Calendar.DATE, Integer.parseInt(cycleLength));
                windowEnd = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
            } else {
                calendar.setTime(DateUtils3.parseDate(mensesDate));
                calendar
                        .add(Calendar.DATE, -Math.round(
                                (Integer.parseInt(cycleLength) / 2 + Integer
                                        .parseInt(cycleLength))));
                windowStart = Long.parseLong(DateUtils3.formatAsDay(calendar
                        .getTime()));
                calendar.add(Calendar.DATE, Integer.parseInt(cycleLength));
                windowEnd = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
                // This last move changes only the local calendar and sets no field.
                calendar
                        .add(Calendar.DATE, -Math.round(Integer.parseInt(cycleLength) / 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one lock on the worker pool: first on the server by stage, then the local row by
     * menses_date whatever the server replied, then it notifies GlobalLockList. A logged-out user
     * skips all of it, including the local delete, and a refused server delete writes the stage to
     * delete_lock_cycle_key.
     */
    private void deleteLockCycle(final LockCycle cycle) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(context);
                if (!loginInfo.isLogin) {
                    return;
                }
                List<NameValuePair> params = CommonUtils.getBaseParams();
                params.add(new BasicNameValuePair("uid", loginInfo.id));
                params.add(new BasicNameValuePair("stage", cycle.stage + ""));
                Object object = WellarixApi.delUserLockCycle(params, context);
                if (object != null && object instanceof BaseResponsBean) {
                    BaseResponsBean responsBean = (BaseResponsBean) object;
                    if ("0".equals(responsBean.return_code)) {
                        Logger.debug("======", "锁定删除成功");
                    } else {
                        SyncInfoPrefs.putValue(
                                context, "delete_lock_cycle_key", String
                                        .valueOf(cycle.stage));
                    }
                }
                LockCycleDao.getInstance(context).deleteByMensesDate(
                        cycle.menses_date + "");
                GlobalLockList.getInstans(context).notifyList(context);
            }
        };
        WorkerThreadPool.getInstance().execute(run);
    }

    /**
     * Scans notes in list order (saveRecord sorts them first) for runs of period days, meaning
     * mMCome "1", on consecutive calendar days. minValue ends as the longest run length and label
     * as the first day of the first such run. maxValue counts the runs of that length, and a later
     * tying run sets label to its own last day. Example, if minValue starts at 0: marked days 1,
     * 2, 3, an unmarked day 4, then marked 6 and 7 give minValue 3, label day 1, maxValue 1.
     */
    private CycleDayInfo findLongestStreak(List<CalendarNotesBean> cal) {
        CycleDayInfo result = new CycleDayInfo();
        String value = "";
        int interval = 0;
        int length = 0;
        String label = "";
        for (int i = 0; i < cal.size(); i++) {
            CalendarNotesBean calendarNotesBean = cal.get(i);
            String time = calendarNotesBean.mTime;
            if (calendarNotesBean.mMCome.equals("1")) {
                if (length == 0) {
                    length++;
                    label = time;
                    value = label;
                } else {
                    // stripDashes turns yyyy-MM-dd into yyyyMMdd for daysBetweenStrings. Any gap
                    // other than exactly one day closes the open run and starts a new one at this
                    // note.
                    interval = DateUtils3.daysBetweenStrings(stripDashes(value),
                            stripDashes(time));
                    if (interval == 1) {
                        length++;
                        value = time;
                    } else {
                        interval = length;
                        if (interval > result.minValue) {
                            result.minValue = interval;
                            result.label = label;
                            result.maxValue = 1;
                        } else if (interval == result.minValue) {
                            result.label = value;
                            result.maxValue++;
                        }
                        length = 1;
                        label = time;
                        value = label;
                    }
                }
            } else {
                // An unmarked note closes the open run. With no open run, the comparison still
                // uses length 0, so a tie at minValue 0 raises maxValue.
                interval = length;
                if (interval > result.minValue) {
                    result.minValue = interval;
                    result.label = label;
                    result.maxValue = 1;
                } else if (interval == result.minValue) {
                    result.label = value;
                    result.maxValue++;
                }
                length = 0;
            }
        }

        // The last run has no closing note, so it is compared once more after the loop.
        interval = length;
        if (interval > result.minValue) {
            result.minValue = interval;
            result.label = label;
            result.maxValue = 1;
        } else if (interval == result.minValue) {
            result.label = value;
            result.maxValue++;
        }
        return result;
    }

    /**
     * Keeps the same bookkeeping as findLongestStreak, with two differences. A marked note joins
     * the open run when it is at most interval days after the run's latest marked day, and
     * unmarked notes are skipped instead of closing runs. Example with interval 5: marked days 1,
     * 3 and 10 give a best run of two starting at day 1, because day 3 to day 10 is 7 days.
     */
    private CycleDayInfo findLongestStreakWithin(List<CalendarNotesBean> cal, int interval) {
        CycleDayInfo result = new CycleDayInfo();
        String value = "";
        int length = 0;
        String label = "";

        for (int i = 0; i < cal.size(); i++) {
            CalendarNotesBean calendarNotesBean = cal.get(i);
            String time = calendarNotesBean.mTime;
            if (calendarNotesBean.mMCome.equals("1")) {
                if (length == 0) {
                    length++;
                    label = time;
                    value = label;
                } else {
                    int diff = DateUtils3.daysBetweenStrings(stripDashes(value),
                            stripDashes(time));
                    if (diff <= interval) {
                        length++;
                        value = time;
                    } else {
                        diff = length;
                        if (diff > result.minValue) {
                            result.minValue = diff;
                            result.label = label;
                            result.maxValue = 1;
                        } else if (diff == result.minValue) {
                            result.label = value;
                            result.maxValue++;
                        }
                        length = 1;
                        label = time;
                        value = label;
                    }
                }
            }
        }

        int diff = length;
        if (diff > result.minValue) {
            result.minValue = diff;
            result.label = label;
            result.maxValue = 1;
        } else if (diff == result.minValue) {
            result.label = value;
            result.maxValue++;
        }
        return result;
    }

    /**
     * Steps date forward by whole cycles toward today. It returns null unless daysBetween is
     * positive, returns date itself when the gap is at most one cycle, and otherwise returns date
     * plus the largest multiple of cycle strictly below the gap. With cycle 28, a gap of 60 gives
     * date+56 and a gap of 56 gives date+28. A cycle of 0 with a gap above 0 makes the modulo
     * throw ArithmeticException.
     */
    private Date alignToCycle(String date, int cycle) {
        Date target = DateUtils3.parseDate(date);
        Date today = DateUtils3.getTodayDate();
        int daysBetween = DateUtils3.daysBetween(target, today);
        Logger.debug("daysBetween", daysBetween + "");
        if (daysBetween > 0) {
            if (daysBetween <= cycle) {
                return target;
            }
            int remainder = daysBetween % cycle;
            int count = daysBetween / cycle;
            if (remainder == 0) {
                count--;
                return DateUtils3.addDays(target, count * cycle);
            }
            return DateUtils3.addDays(target, count * cycle);
        }
        return null;
    }

    /**
     * The calculator must exist first, because setupParams falls back to it for cycle length and
     * period start.
     */
    private void init(Context context, String mensesDateStr, String lengthStr) {
        cycleCalculator = new CycleCalculator2(context);
        setupParams(mensesDateStr, lengthStr);
    }

    /**
     * Turns yyyy-MM-dd into yyyyMMdd; text without dashes passes through unchanged. Null or empty
     * text gives null, which makes a following Long.parseLong throw.
     */
    private String stripDashes(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.replace("-", "");
        } else {
            return null;
        }
    }

    /**
     * Turns a chosen period start (yyyyMMdd in value) into a saved health record, a lock change
     * and a queued sync; a null value does nothing. When isMenses is true, value is a start
     * already known from a lock or the stored record, and its cycle and float days are reused.
     * Otherwise the cycle is measured from an earlier start, and a new lock is made when value
     * opens a new window. A non-empty degree is uploaded keyed by the date, and a floatDay above 6
     * then replaces the computed float days.
     */
    private void saveMensesDate(String value, boolean isMenses,
                                final String degree, int floatDay) {
        if (value != null) {
            UserHealthBean.Data data = UserHealthStore.getUserHealth(context);
            // 缺省值
            int symptom_id = 8;
            if (data.symptom_id != 0 && data.symptom_id != 5) {
                symptom_id = data.symptom_id;
            }
            long menstrualdate = Long.parseLong(stripDashes(value));
            if (!isMenses) {
                long mensesDateLong
                        = Long.parseLong(mensesDate);
                LockCycle lockCycle = null;
                int cycle = 0;
                int float_day;
                Logger.debug("============", menstrualdate + "=============" + windowEnd + "=====" + mensesDateLong);

                int val = DateUtils3.daysBetweenStrings(mensesDateLong + "",
                        menstrualdate + "");
                // A new lock is made only when value is past windowEnd, the reference start is
                // not, and the two lie more than 14 days apart, as counted by val.
                if (menstrualdate > windowEnd && mensesDateLong <= windowEnd
                        && val > 14) {
                    // Float days are the excess of the measured gap over cycleLength, with a floor
                    // of 6, taken from the raw gap before the clamps below. For a 28-day cycle, a
                    // 35-day gap gives 7 and a 30-day gap gives 6.
                    cycle = DateUtils3.daysBetweenStrings(
                            mensesDate, stripDashes(value));
                    float_day = cycle - Integer.parseInt(cycleLength);
                    if (float_day < 6) {
                        float_day = 6;
                    }
                    if (cycle < 15) {
                        cycle = Integer.parseInt(cycleLength);
                    }
                    // A gap over 90 days moves mensesDate forward by whole cycles with
                    // alignToCycle, measured to today, and remeasures the cycle from there. If
                    // that leaves under 15 days, the start steps back one cycle. Example with
                    // cycle 28, value equal to today and a gap of 86: alignToCycle adds 84,
                    // leaving 2, so mensesDate becomes the old start plus 56 and the cycle 30.
                    if (cycle > 90) {
                        Date date = alignToCycle(mensesDate,
                                Integer.parseInt(cycleLength));
                        if (date != null) {
                            cycle = DateUtils3.daysBetweenStrings(DateUtils3
                                            .formatAsDay(date),
                                    menstrualdate + "");
                            if (cycle < 15) {
                                mensesDate = DateUtils3.formatAsDay(DateUtils3
                                        .addDays(date, -Integer
                                                .parseInt(cycleLength)));
                                cycle = cycle + Integer.parseInt(cycleLength);
                            } else {
                                mensesDate = DateUtils3.formatAsDay(date);
                            }
                        }
                    }
                    // The lock stores mensesDate after any realignment, not value, parsed into an
                    // int. It also stores cycleLength, the law's float days and the calculator's
                    // period length.
                    lockCycle = new LockCycle();
                    lockCycle.menses_cycle = Integer.parseInt(cycleLength);
                    lockCycle.float_day = Integer.parseInt(mensesLaw.float_day);
                    lockCycle.menses_date = Integer.parseInt(mensesDate);
                    lockCycle.menses_day = cycleCalculator.getPeriodDays();
                    lockCycle.is_commit = 1;
                    LockCycleDao.getInstance(context).save(lockCycle);

                    if (!TextUtils.isEmpty(degree)) {
                        uploadCustomValue(stripDashes(value),
                                Integer.parseInt(degree));
                        if (floatDay > 6) {
                            float_day = floatDay;
                        }
                    }
                    Logger.debug("提交参数", "月经日:" + menstrualdate + "周期" + cycle + "浮动天数"
                            + float_day);
                    // 保存健康记录
                    UserHealthBean.Data uploadData = new UserHealthBean.Data();
                    // The stored record always takes value as its start, together with the final
                    // cycle, the float days, mensesDay (0 if never set) and the symptom.
                    uploadData.float_day = float_day;
                    uploadData.menses_day = mensesDay;
                    uploadData.menses_date = (int) menstrualdate;
                    uploadData.menses_cycle = cycle;
                    uploadData.symptom_id = symptom_id;
                    UserHealthStore.saveUserHealth(context, uploadData);
                } else {
                    // recordedDate from saveRecord is the preferred previous start. Without it,
                    // the latest lock counts only if it lies no more than 1.5 cycles before value;
                    // otherwise the cycle defaults to 28. With cycleLength 30 the limit is 45 days
                    // back, so a lock 40 days earlier gives a cycle of 40.
                    if (recordedDate != 0) {
                        cycle = DateUtils3.daysBetweenStrings(recordedDate
                                        + "",
                                stripDashes(value));
                    } else {
                        Date gapDate = DateUtils3
                                .parseDate(stripDashes(value));
                        gapDate = DateUtils3.addDays(gapDate, -(int) Math
                                .round(1.5 * Integer.parseInt(cycleLength)));
                        long recentDate = LockCycleDao.getInstance(context)
                                .getLatestMensesDate();
                        if (recentDate >= Long.parseLong(DateUtils3
                                .formatAsDay(gapDate))) {
                            cycle = DateUtils3.daysBetweenStrings(recentDate + "",
                                    stripDashes(value));
                        } else {
                            cycle = 28;
                        }
                    }
                    float_day = cycle - Integer.parseInt(cycleLength);
                    if (float_day < 6) {
                        float_day = 6;
                    }
                    // A cycle under 15 days moves mensesDate back one cycle and removes every lock
                    // from there on, both locally and through deleteLockCycle. The cycle is then
                    // remeasured from the shifted start. Example: with cycleLength 28 and
                    // recordedDate equal to mensesDate, a measured 10 becomes 38.
                    if (cycle < 15) {
                        mensesDate = DateUtils3
                                .formatAsDay(DateUtils3.addDaysFromString(
                                        mensesDate, -Integer
                                                .parseInt(cycleLength)));
                        List<LockCycle> lockCycles = LockCycleDao.getInstance(
                                context).findFromDate(
                                Long.parseLong(mensesDate));
                        if (lockCycles != null && lockCycles.size() > 0) {
                            for (int i = 0; i < lockCycles.size(); i++) {
                                LockCycleDao.getInstance(context)
                                        .deleteByMensesDate(
                                                lockCycles.get(i).menses_date
                                                        + "");
                                deleteLockCycle(lockCycles.get(i));
                            }
                        }
                        cycle = DateUtils3.daysBetweenStrings(
                                mensesDate, stripDashes(value));
                    }

                    if (!TextUtils.isEmpty(degree)) {
                        uploadCustomValue(stripDashes(value),
                                Integer.parseInt(degree));
                        if (floatDay > 6) {
                            float_day = floatDay;
                        }
                    }
                    Logger.debug("提交参数", "月经日:" + menstrualdate + "周期" + cycle + "浮动天数"
                            + float_day);
                    // 保存健康记录
                    UserHealthBean.Data uploadData = new UserHealthBean.Data();
                    uploadData.float_day = float_day;
                    uploadData.menses_day = mensesDay;
                    uploadData.menses_date = (int) menstrualdate;
                    uploadData.menses_cycle = cycle;
                    uploadData.symptom_id = symptom_id;
                    UserHealthStore.saveUserHealth(context, uploadData);
                }

                // isAdd is true only when the first branch built a lock in this call.
                GlobalLockList.getInstans(context).notifyList(context);
                syncLockCycle(menstrualdate, cycle, float_day,
                        (lockCycle != null), false);
            } else {
                // Here value is a known start: a lock on that date supplies cycle and float days.
                // cycleLength replaces a cycle under 15, and float days are kept at 6 or more.
                LockCycle lockCycle = LockCycleDao.getInstance(context)
                        .findByMensesDate(stripDashes(value));
                boolean isDeleteLock = false;
                if (lockCycle != null) {
                    // Offline, the lock stays in the table and only its stage is written to
                    // delete_lock_cycle_key. Online, it is deleted locally now and lockStage is
                    // set before syncLockCycle is queued, so the worker also removes it from the
                    // server.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        SyncInfoPrefs.putValue(
                                context, "delete_lock_cycle_key", String
                                        .valueOf(lockCycle.stage));
                    } else {
                        isDeleteLock = true;
                        lockStage = lockCycle.stage;
                        LockCycleDao.getInstance(context).deleteByMensesDate(
                                lockCycle.menses_date + "");
                    }
                    int cycle = lockCycle.menses_cycle;
                    if (cycle < 15) {
                        cycle = Integer.parseInt(cycleLength);
                    }
                    int float_day = lockCycle.float_day;
                    if (float_day < 6) {
                        float_day = 6;
                    }
                    Logger.debug("提交参数", "月经日:" + menstrualdate + "周期" + cycle + "浮动天数"
                            + float_day);
                    // 保存健康记录
                    UserHealthBean.Data uploadData = new UserHealthBean.Data();
                    uploadData.float_day = float_day;
                    uploadData.menses_day = mensesDay;
                    uploadData.menses_date = (int) menstrualdate;
                    uploadData.menses_cycle = cycle;
                    uploadData.symptom_id = symptom_id;
                    UserHealthStore.saveUserHealth(context, uploadData);
                    GlobalLockList.getInstans(context).notifyList(context);
                    syncLockCycle(menstrualdate, cycle, float_day, false,
                            isDeleteLock);
                } else {
                    // Without a lock, the stored record's cycle and float days are reused, falling
                    // back to cycleLength and 6, and float days never drop below 6.
                    int cycle = Integer.parseInt(cycleLength);
                    if (data != null && data.menses_cycle != 0) {
                        cycle = data.menses_cycle;
                    }
                    int float_day = 6;
                    if (data != null && data.float_day != 0) {
                        float_day = data.float_day;
                        if (float_day <= 6) {
                            float_day = 6;
                        }
                    }
                    // 保存健康记录
                    UserHealthBean.Data uploadData = new UserHealthBean.Data();
                    uploadData.float_day = float_day;
                    uploadData.menses_day = mensesDay;
                    uploadData.menses_date = (int) menstrualdate;
                    uploadData.menses_cycle = cycle;
                    uploadData.symptom_id = symptom_id;
                    UserHealthStore.saveUserHealth(context, uploadData);
                    GlobalLockList.getInstans(context).notifyList(context);
                    syncLockCycle(menstrualdate, cycle, float_day, false,
                            isDeleteLock);
                }
            }
        }
    }

    /**
     * Returns windowStart unless the latest lock already lies in [windowStart, windowEnd), in
     * which case it returns the day after windowEnd; the answer is also left in resultDate. For a
     * 28-day window starting at day S, no lock inside gives S and a lock inside gives S+29.
     */
    public long getNextMensesDate() {
        resultDate = 0;
        long recentDate = LockCycleDao.getInstance(context)
                .getLatestMensesDate();
        boolean isInRange = false;
        if (recentDate != 0) {
            if (recentDate >= windowStart && recentDate < windowEnd) {
                isInRange = true;
            }
        }
        if (!isInRange) {
            resultDate = windowStart;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils3.parseDate(windowEnd + ""));
            calendar.add(Calendar.DATE, 1);
            resultDate = Long.parseLong(DateUtils3.formatAsDay(calendar
                    .getTime()));
        }
        return resultDate;
    }

    /**
     * Zero is ignored, so an earlier non-zero value is kept.
     */
    public void setMensesDay(int mensesDay) {
        if (mensesDay != 0) {
            this.mensesDay = mensesDay;
        }
    }

    /**
     * Each input comes from the argument, else from the stored health record when that value is
     * positive, else from the calculator. mensesDate is left unchanged when the calculator has no
     * next period start. Float days come from the stored record when non-zero, otherwise from the
     * stored menses law. The window is recomputed last, so call this again after changing dates or
     * cycle and before saveRecord or getNextMensesDate.
     */
    public void setupParams(String mensesDateStr, String lengthStr) {
        UserHealthBean.Data data = UserHealthStore.getUserHealth(context);

        if (TextUtils.isEmpty(lengthStr)) {
            if (data.menses_cycle <= 0) {
                cycleLength = String.valueOf(cycleCalculator.getCycleLength());
            } else {
                cycleLength = String.valueOf(data.menses_cycle);
            }
        } else {
            cycleLength = lengthStr;
        }

        if (TextUtils.isEmpty(mensesDateStr)) {
            if (data.menses_date <= 0) {
                if (cycleCalculator.getNextPeriodStart() != null) {
                    mensesDate = DateUtils3.formatAsDay(cycleCalculator
                            .getNextPeriodStart());
                }
            } else {
                mensesDate = String.valueOf(data.menses_date);
            }
        } else {
            mensesDate = mensesDateStr;
        }

        if (data.float_day == 0) {
            mensesLaw = UserHealthStore.getMensesLaw(context);
            if (mensesLaw != null && !TextUtils.isEmpty(mensesLaw.float_day)) {
                // Strips the day-unit character so the text can be parsed as a number later.
                mensesLaw.float_day = mensesLaw.float_day.replace("天", "");
            }
        } else {
            mensesLaw = new MensesLawBean();
            mensesLaw.float_day = String.valueOf(data.float_day);
        }

        calculateWindow();
    }

    /**
     * Reverses stripDashes, turning yyyyMMdd into yyyy-MM-dd. Text shorter than 8 characters
     * throws from substring, and null or empty text gives null.
     */
    public String formatDate(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.substring(0, 4) + "-" + value.substring(4, 6) + "-"
                    + value.substring(6, 8);
        } else {
            return null;
        }
    }

    /**
     * Entry point after a calendar day is edited; value is that day, with or without dashes. It
     * sets resultDate and recordedDate from the window, saves calendarNotesBean, chooses a period
     * start from the notes and calls saveMensesDate. A given note overrides isMens through its
     * mMCome, and isDelete passes the chosen start without degree or float days. Exceptions are
     * printed and swallowed, and the method returns true in every case.
     */
    public boolean saveRecord(String value, boolean isMens, boolean isDelete,
                              String degree, int floatDay, CalendarNotesBean calendarNotesBean) {
        try {
            if (!TextUtils.isEmpty(value)) {
                value = stripDashes(value);
                long val = Long.parseLong(value);
                resultDate = 0;
                long recentDate = LockCycleDao.getInstance(context)
                        .getLatestMensesDate();
                // Before windowEnd the note query starts at windowStart either way, because
                // resultDate 0 falls back to windowStart below; only the public resultDate
                // differs.
                if (val < windowEnd) {
                    boolean isInRange = false;
                    if (recentDate != 0) {
                        if (recentDate >= windowStart && recentDate < windowEnd) {
                            isInRange = true;
                        }
                    }
                    if (!isInRange) {
                        resultDate = windowStart;
                    } else {
                        resultDate = 0;
                    }
                } else {
                    // At or after windowEnd the query starts at windowEnd. recordedDate becomes
                    // the previous start: the latest lock when it is after windowStart, otherwise
                    // a date taken from mensesDate.
                    if (recentDate != 0 && recentDate > windowStart) {
                        recordedDate = recentDate;
                    } else {
                        if (val < windowEnd) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(DateUtils3.parseDate(mensesDate));
                            calendar.add(Calendar.DATE, -Math.round(Integer.parseInt(cycleLength)));
                            recordedDate = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
                        } else {
                            recordedDate = Long.parseLong(mensesDate);
                        }
                    }
                    resultDate = windowEnd;
                }
                // The note is saved and a record_changed broadcast is sent before the notes are
                // read back, so the query can include this entry.
                if (calendarNotesBean != null) {
                    calendarNotesDao.save(calendarNotesBean);
                    context.sendBroadcast(new Intent("record_changed"));
                    if ("1".equals(calendarNotesBean.mMCome)) {
                        isMens = true;
                    } else if ("0".equals(calendarNotesBean.mMCome)) {
                        isMens = false;
                    }
                }
                String dateString = String.valueOf(resultDate != 0 ? resultDate : windowStart);
                dateString = dateString.substring(0, 4) + "-"
                        + dateString.substring(4, 6) + "-"
                        + dateString.substring(6, 8);
                String result = null;
                List<CalendarNotesBean> calendarNotesList = calendarNotesDao
                        .queryFromTime(dateString);
                boolean isPass = false;
                noteComparator = new CalendarNoteComparator();
                Collections.sort(calendarNotesList, noteComparator);
                if (calendarNotesList != null && calendarNotesList.size() > 0) {
                    long calendarTime = 0;
                    List<CalendarNotesBean> lowerList = new ArrayList<CalendarNotesBean>();
                    List<CalendarNotesBean> upperList = new ArrayList<CalendarNotesBean>();
                    // upperList receives notes inside [windowStart, windowEnd) and lowerList
                    // receives every note outside it.
                    for (int i = 0; i < calendarNotesList.size(); i++) {
                        calendarTime = Long.parseLong(stripDashes(calendarNotesList
                                .get(i).mTime));
                        if (calendarTime < windowStart
                                || calendarTime >= windowEnd) {
                            lowerList.add(calendarNotesList.get(i));
                        } else {
                            upperList.add(calendarNotesList.get(i));
                        }
                    }

                    CycleDayInfo dayInfoHigh = findLongestStreak(upperList);
                    CycleDayInfo dayInfoLow = findLongestStreak(lowerList);
                    // The list with the longer run of consecutive marked days wins, and the start
                    // of that run becomes result. If several runs share that length, the winning
                    // list is rescanned with findLongestStreakWithin, which lets gaps up to the
                    // period length join days.
                    if (dayInfoHigh.minValue > dayInfoLow.minValue) {
                        if (dayInfoHigh.maxValue > 1) {
                            dayInfoHigh = findLongestStreakWithin(upperList, cycleCalculator.getPeriodDays());
                        }
                        result = dayInfoHigh.label;
                    } else if (dayInfoHigh.minValue < dayInfoLow.minValue) {
                        if (dayInfoLow.maxValue > 1) {
                            dayInfoLow = findLongestStreakWithin(lowerList, cycleCalculator.getPeriodDays());
                        }
                        result = dayInfoLow.label;
                    } else {
                        // 相等
                        if (dayInfoHigh.minValue == 0) {
                            // No marked day appears on either side. A non-period day falls back to
                            // the stored record's start when a symptom is stored, else to
                            // mensesDate; a period day leaves result null.
                            if (!isMens) {
                                UserHealthBean.Data data = UserHealthStore.getUserHealth(context);
                                if (data == null || data.symptom_id == 0) {
                                    result = mensesDate;
                                } else {
                                    result = data.menses_date + "";
                                }
                            }
                        } else {
                            // A non-zero tie is settled by the gap-tolerant runs; if those also
                            // tie, the list outside the window wins.
                            dayInfoHigh = findLongestStreakWithin(upperList, cycleCalculator.getPeriodDays());
                            dayInfoLow = findLongestStreakWithin(lowerList, cycleCalculator.getPeriodDays());
                            if (dayInfoHigh.minValue > dayInfoLow.minValue) {
                                result = dayInfoHigh.label;
                            } else {
                                result = dayInfoLow.label;
                            }
                        }
                    }
                } else {
                    // No notes at all: for a non-period day, the latest lock is used when it is no
                    // earlier than mensesDate minus one and a half cycles (42 days for 28).
                    // Otherwise the stored start is used, else mensesDate. isPass marks an
                    // existing start, so saveMensesDate reuses its data; a period day leaves
                    // result null.
                    if (!isMens) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(DateUtils3.parseDate(mensesDate));
                        calendar
                                .add(Calendar.DATE, -Math.round(
                                        (Integer.parseInt(cycleLength) / 2 + Integer
                                                .parseInt(cycleLength))));
                        long menstrualval = Long.parseLong(DateUtils3
                                .formatAsDay(calendar.getTime()));
                        recentDate = LockCycleDao.getInstance(context)
                                .getLatestMensesDate();
                        if (recentDate != 0 && recentDate >= menstrualval) {
                            isPass = true;
                            result = recentDate + "";
                        } else {
                            UserHealthBean.Data data = UserHealthStore.getUserHealth(context);
                            if (data == null || data.menses_date == 0) {
                                result = mensesDate;
                            } else {
                                result = data.menses_date + "";
                                isPass = true;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(result)) {
                    Logger.debug("结果=======", result);
                }
                // 重新调算法
                if (isDelete) {
                    // With isDelete, a null result makes saveMensesDate do nothing.
                    saveMensesDate(result, isPass, null, 0);
                } else {
                    // A chosen start replaces value. When none was found, the edited day itself
                    // goes to saveMensesDate, still flagged by isPass.
                    if (!TextUtils.isEmpty(result)) {
                        value = stripDashes(result);
                        saveMensesDate(value, isPass, degree, floatDay);
                    } else {
                        saveMensesDate(value, isPass, degree, floatDay);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
