/*
 * Rates how fully basal body temperatures were logged over the last fPeriod days, where fPeriod
 * comes from CycleCalculator.estimateCycleLength, and counts the missing days. Both methods
 * compare fPeriod with the days since registration and count positive readings since today minus
 * fPeriod. They then walk back from today over up to fPeriod * MIN_RATIO days, looking for a run
 * of MAX_EMPTY_DAYS empty days. Both read the two static thresholds on every call.
 */
package com.wellarix.smartpregnancy.calendar;

import android.content.Context;

import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 基础体温记录状态：
 *      一个周期内的体温记录少于周期天数的0.75时为 BBT_LITTLE；
 *      否则从今天往前检查，出现连续空记录达到上限时为 EMPTY_BBT_MORE，否则为 VISIBLE
 */
public class BbtStateChecker {
    public enum BbtState {
        BBT_LITTLE,
        VISIBLE,
        EMPTY_BBT_MORE
    }

    /**
     * 设置最少体温天数比率
     */
    public static float MIN_RATIO = 0.75f;

    /**
     * 连续空记录最大值
     */
    public static int MAX_EMPTY_DAYS = 5;


    /**
     * With fPeriod 56 it needs 42 positive readings, then scans today and the 41 days before it.
     * If days 0 to 4 are empty, the run reaches five at testDay 4, which gives EMPTY_BBT_MORE.
     */
    static public BbtState getBbtState(Context context){
        BbtState state = BbtState.BBT_LITTLE;
        int fPeriod = CycleCalculator.estimateCycleLength(context);
        String strRegDate = LoginPrefs.getRegDate(context);
        String strToday = DateUtils3.getTodayString();
        // Takes the first eight characters of the registration date, so a shorter value throws.
        int r = DateUtils3.daysBetweenStrings(strRegDate.substring(0, 8), strToday);
        //注册到今天的天数
        if (fPeriod > r) {
            return BbtState.BBT_LITTLE;
        } else {
            Calendar startDate = Calendar.getInstance();
            startDate.add(Calendar.DATE, fPeriod * -1);
            String bbtPeriodStartDate = new SimpleDateFormat("yyyyMMdd").format(startDate.getTime());
            TemperatureDao tempDao = TemperatureDao.getInstance(context);
            float dayBbtCount = tempDao.countPositiveBbtSince(bbtPeriodStartDate);
            if (dayBbtCount >= MIN_RATIO * fPeriod) {
                int testDay = 0;
                int emptyDays = 0;
                Calendar testBbtEmtyDate = Calendar.getInstance();
                String testDaystr = "";
                BbtResult info;
                //从今天往前逐天检查连续空记录
                for (; testDay < fPeriod * MIN_RATIO; ++testDay) {
                    testDaystr = new SimpleDateFormat("yyyyMMdd").format(testBbtEmtyDate.getTime());
                    info = tempDao.findTemperatureByDate(testDaystr);
                    // A missing row and a stored 0 both count as empty, and any reading restarts
                    // the run.
                    if (info == null || info.bbt == 0) {
                        emptyDays++;
                    } else {
                        emptyDays = 0;//若不为空，则重置连续天数为0
                    }

                    if (emptyDays >= MAX_EMPTY_DAYS) {
                        break;
                    }
                    testBbtEmtyDate.add(Calendar.DATE, -1);
                }

                // The loop exits normally only once testDay reaches the limit, so a lower testDay
                // means it broke on an empty run.
                if (testDay < fPeriod * MIN_RATIO) {
                    state = BbtState.EMPTY_BBT_MORE;
                } else {
                    state = BbtState.VISIBLE;
                }
            }
        }
        return state;
    }

    /**
     * 获得用户缺失体温天数
     */
    public static int getMissingBbtDays(Context context) {
        // Before a full window has passed, the result is the days left until it does. With too few
        // readings, it is the shortfall below MIN_RATIO * fPeriod. Otherwise it is the scan limit
        // minus the start index of the first long empty run, or 0 when none is found.
        int fPeriod = CycleCalculator.estimateCycleLength(context);
        float fMissDays = 0;
        String strRegDate = LoginPrefs.getRegDate(context);
        String strToday = DateUtils3.getTodayString();
        int r = DateUtils3.daysBetweenStrings(strRegDate.substring(0, 8), strToday);
        //注册到今天的天数
        if (fPeriod > r) {
            // For example, fPeriod 56 and 20 days since registration give 36.
            return fPeriod - r;
        } else {
            Calendar startDate = Calendar.getInstance();
            startDate.add(Calendar.DATE, fPeriod * -1);
            String bbtPeriodStartDate = new SimpleDateFormat("yyyyMMdd").format(startDate.getTime());
            TemperatureDao tempDao = TemperatureDao.getInstance(context);
            float dayBbtCount = tempDao.countPositiveBbtSince(bbtPeriodStartDate);
            if (dayBbtCount >= MIN_RATIO * fPeriod) {
                int testDay = 0;
                int emptyDays = 0;
                Calendar testBbtEmtyDate = Calendar.getInstance();
                String testDaystr = "";
                BbtResult info;
                //从今天往前逐天检查，没有连续空记录时缺失天数为0
                for (; testDay < fPeriod * MIN_RATIO; ++testDay) {
                    testDaystr = new SimpleDateFormat("yyyyMMdd").format(testBbtEmtyDate.getTime());
                    info = tempDao.findTemperatureByDate(testDaystr);
                    if (info == null || info.bbt == 0) {
                        emptyDays++;
                    } else {
                        emptyDays = 0;
                    }

                    if (emptyDays >= MAX_EMPTY_DAYS) {
                        // testDay - MAX_EMPTY_DAYS + 1 is the index where the run began, so a run
                        // over testDay 10 to 14 with limit 42 gives 32.
                        fMissDays = fPeriod * MIN_RATIO - (testDay - MAX_EMPTY_DAYS + 1);
                        break;
                    }
                    testBbtEmtyDate.add(Calendar.DATE, -1);
                }
            } else {
                fMissDays = fPeriod * MIN_RATIO - dayBbtCount;
            }
            // The cast truncates: 0.75 * 57 - 40 = 2.75 becomes 2.
            return (int) fMissDays;
        }
    }
}
