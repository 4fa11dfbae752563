/*
 * Models a menstrual cycle day by day from yyyyMMdd dates: it labels each day's phase, counts days
 * to the next phase and to ovulation, gives a per-day rate string, and builds home-screen day
 * lists. init stores the context, loads the newest lock cycle or stored user settings, splits the
 * cycle into phase lengths and loads calendar notes. Before it runs, refreshCycle leaves the
 * shared fields untouched. Each phase query then re-picks the cycle for its date through
 * refreshCycle, so every caller reads shared static fields that the most recently refreshed date
 * decides. buildCycleInfo separately derives the display window used by buildHomeDays and
 * getDateStrings.
 */
package com.wellarix.smartpregnancy.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.GlobalLockList;
import com.wellarix.smartpregnancy.entity.HomeCurrentDayInfo;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.UserCycleInferBean;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.net.CalendarHealthy;
import com.wellarix.smartpregnancy.entity.net.CustomPublicBean;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Day-by-day cycle model driven by static state. Dates are yyyyMMdd strings or numbers. Every
 * getPhase, getDaysToNextPhase or getNextPhase call runs refreshCycle and overwrites the shared
 * fields below, so results depend on the last date refreshed.
 */
@SuppressLint({"SimpleDateFormat"})
public class CycleCalculator3 {
    // Default lengths in days. recalcPhaseLengths copies them into the phase fields only when a
    // cycle has at least 10 non-menstruation days.
    public static int defaultLutealDays = 9;
    public static int defaultOvulationDays = 1;
    public static int defaultPostOvulationDays = 4;
    public static int defaultPreOvulationDays = 5;
    // Phase labels that getPhase returns. getNextPhase, getMonthDayTypes and getPregnancyRate
    // compare against these fields with equals, so all of them follow any change made here.
    public static String follicularLabel = "卵泡期";
    public static String lutealLabel = "黄体期";
    public static String menstruationLabel = "月经期";
    public static String ovulationDayLabel = "排卵日";
    public static String postOvulationLabel = "后排卵期";
    public static String preOvulationLabel = "前排卵期";
    // Set only by init. getCustomPublic in refreshCycle, loadNotes and getDateStrings read it.
    private static Context appContext = null;
    // Notes queried by loadNotes. isMenstruationDay scans them, and while they are null no day
    // counts as a recorded menstruation day.
    private static List<CalendarNotesBean> calendarNotes = null;
    // Days in the current cycle. getPhase and getDaysToNextPhase use it as a modulus, so a zero
    // value throws ArithmeticException there.
    private static int cycleLength;
    private static int follicularDays;
    public static GlobalLockList globalLockList;
    // When true, getDaysSinceCycleStart counts straight from lastMensesDate. When false, it counts
    // from twelve cycle lengths before lastMensesDate.
    private static boolean inferredFromPrevious;
    // First menstruation day of the current cycle, as a yyyyMMdd string that
    // getDaysSinceCycleStart parses.
    private static String lastMensesDate;
    // Set by init and by every refreshCycle call from globalLockList. The entries are read
    // newest-last by menses_date.
    public static List<LockCycle> lockCycles = null;
    private static int lutealDays;
    // Length of the menstruation span. Every phase boundary in getPhase starts from it.
    private static int mensesDay;
    private static int ovulationDays;
    private static int postOvulationDays;
    private static int preOvulationDays;

    // Chooses mensesDay, cycleLength and lastMensesDate for the cycle that contains date, then
    // recomputes the phase lengths. On or after the newest menses_date it uses the newest cycle.
    // With three or more cycles, [second-newest, newest) takes its start from the second-newest
    // and its length from the newest. [third-newest, second-newest) takes its start from the
    // third-newest and its length from the second-newest. These ranges set inferredFromPrevious.
    // Earlier dates fall back to the third-newest cycle with inferredFromPrevious false.
    public static void refreshCycle(String date) {
        // An 8-digit yyyyMMdd fits in an int. A non-numeric string throws NumberFormatException
        // here, even when the method would otherwise return early.
        long dateInt = Integer.parseInt(date);
        if (globalLockList == null) {
            // Without init, nothing is updated, and callers keep using whatever cycle was last
            // computed.
            return;
        }
        lockCycles = globalLockList.getList();
        if (lockCycles == null || lockCycles.size() <= 0) {
            inferredFromPrevious = false;
            // With no lock cycles, the stored user settings supply the cycle, and the day count
            // starts twelve cycles before lastMensesDate.
            loadFromSettings();
        } else {
            int lastmenses_date = (int) lockCycles.get(lockCycles.size() - 1).menses_date;
            // This branch leaves inferredFromPrevious as the previous call set it.
            if (dateInt >= lastmenses_date) {
                mensesDay = lockCycles.get(lockCycles.size() - 1).menses_day;
                lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 1).menses_date);
                CustomPublicBean.CustomPublic customPublic = UserHealthStore.getCustomPublic(appContext);
                // A stored custom value overrides the cycle length only when its key_name equals
                // the newest menses date string. Its text_value must then parse as an int.
                if (customPublic == null || !customPublic.getKey_name().equals(lastMensesDate)) {
                    cycleLength = lockCycles.get(lockCycles.size() - 1).menses_cycle;
                } else {
                    cycleLength = Integer.parseInt(customPublic.getText_value());
                }
            } else if (lockCycles.size() > 2) {
                inferredFromPrevious = true;
                // The first test is always true here because the outer branch already excludes
                // dates on or after the newest menses_date.
                if (dateInt < lastmenses_date && dateInt >= lockCycles.get(lockCycles.size() - 2).menses_date) {
                    mensesDay = lockCycles.get(lockCycles.size() - 2).menses_day;
                    cycleLength = lockCycles.get(lockCycles.size() - 1).menses_cycle;
                    lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 2).menses_date);
                    recalcPhaseLengths();
                    return;
                } else if (dateInt >= lockCycles.get(lockCycles.size() - 2).menses_date || dateInt < lockCycles.get(lockCycles.size() - 3).menses_date) {
                    inferredFromPrevious = false;
                    mensesDay = lockCycles.get(lockCycles.size() - 3).menses_day;
                    cycleLength = lockCycles.get(lockCycles.size() - 3).menses_cycle;
                    lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 3).menses_date);
                } else {
                    mensesDay = lockCycles.get(lockCycles.size() - 3).menses_day;
                    cycleLength = lockCycles.get(lockCycles.size() - 2).menses_cycle;
                    lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 3).menses_date);
                    recalcPhaseLengths();
                    return;
                }
            } else if (lockCycles.size() == 2) {
                // Here date is always before the newest menses_date. So a date before the older
                // cycle keeps the older cycle's own length, and a date between the two takes the
                // newer cycle's length.
                if (dateInt >= lastmenses_date || dateInt < lockCycles.get(lockCycles.size() - 2).menses_date) {
                    inferredFromPrevious = false;
                    cycleLength = lockCycles.get(lockCycles.size() - 2).menses_cycle;
                } else {
                    cycleLength = lockCycles.get(lockCycles.size() - 1).menses_cycle;
                    inferredFromPrevious = true;
                }
                mensesDay = lockCycles.get(lockCycles.size() - 2).menses_day;
                lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 2).menses_date);
            } else {
                // A single cycle with an earlier date still uses that cycle. The twelve-cycle
                // lookback in getDaysSinceCycleStart then keeps the day count non-negative for up
                // to twelve cycles back.
                mensesDay = lockCycles.get(lockCycles.size() - 1).menses_day;
                cycleLength = lockCycles.get(lockCycles.size() - 1).menses_cycle;
                lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 1).menses_date);
                inferredFromPrevious = false;
            }
        }
        recalcPhaseLengths();
    }

    // Maps date to a phase through its day number vnum within the cycle. With cycleLength 28 and
    // mensesDay 5, the phase lengths are 4 follicular, 5 pre, 1 ovulation, 4 post and 9 luteal.
    // That makes vnum 0–4 menstruation, 5–8 follicular, 9–13 pre-ovulation, 14 ovulation, 15–18
    // post-ovulation and 19–27 luteal.
    public static String getPhase(String date) {
        long nowInt = Long.parseLong(DateUtils3.getTodayString());
        long dateInt = Long.parseLong(date);
        String phase = "";
        refreshCycle(date);
        // The refresh must come first because cycleLength and the phase lengths belong to date's
        // cycle. A date before the count start gives a negative remainder, which then falls into
        // the vnum < mensesDay branch.
        int vnum = getDaysSinceCycleStart(date) % cycleLength;
        // A note marking menstruation on this exact day overrides the computed phase.
        if (isMenstruationDay(date)) {
            return menstruationLabel;
        }
        if (vnum == 0) {
            phase = menstruationLabel;
        } else if (vnum < mensesDay) {
            // Early-cycle days after today are predicted as menstruation. Today and earlier days
            // count as follicular unless a note or vnum 0 says otherwise.
            phase = dateInt > nowInt ? menstruationLabel : follicularLabel;
        } else if (vnum < mensesDay + follicularDays) {
            phase = follicularLabel;
        } else if (vnum < mensesDay + follicularDays + preOvulationDays) {
            phase = preOvulationLabel;
        } else if (vnum < mensesDay + follicularDays + preOvulationDays + ovulationDays) {
            phase = ovulationDayLabel;
        } else if (vnum < ((mensesDay + follicularDays) + preOvulationDays) + ovulationDays + postOvulationDays) {
            phase = postOvulationLabel;
        } else if (vnum < (((mensesDay + follicularDays) + preOvulationDays) + ovulationDays) + postOvulationDays + lutealDays) {
            phase = lutealLabel;
        }
        // The result stays empty only when vnum passes every phase, which happens when cycleLength
        // does not exceed mensesDay and all other lengths are zero.
        return phase;
    }

    // Returns one code per day of the calendar's month: 1 for menstruation, 2 for follicular or
    // luteal, 3 for pre- or post-ovulation, 5 for ovulation and 0 for an empty phase. Each day
    // goes through getPhase, so the shared cycle fields end up describing the month's last day.
    public static int[] getMonthDayTypes(Calendar calendar) {
        // The number of days in the month.
        int days = calendar.getActualMaximum(Calendar.DATE);
        int[] arr = new int[days];
        String month_num = new SimpleDateFormat("yyyyMM").format(calendar.getTime());
        for (int i = 0; i < days; i++) {
            String day_num;
            // Zero-pads days 1 to 9 so each string stays in yyyyMMdd form.
            if (i < 9) {
                day_num = month_num + "0" + (i + 1);
            } else {
                day_num = month_num + (i + 1);
            }
            String phase = getPhase(day_num);
            if (!(phase == null || phase.equals(""))) {
                if (phase.equals(menstruationLabel)) {
                    arr[i] = 1;
                } else if (phase.equals(follicularLabel)) {
                    arr[i] = 2;
                } else if (phase.equals(lutealLabel)) {
                    arr[i] = 2;
                } else if (phase.equals(preOvulationLabel)) {
                    arr[i] = 3;
                } else if (phase.equals(postOvulationLabel)) {
                    arr[i] = 3;
                } else if (phase.equals(ovulationDayLabel)) {
                    arr[i] = 5;
                }
            }
        }
        return arr;
    }

    // Fills the cycle from stored settings when there are no lock cycles. A health record with a
    // non-zero menses_day or menses_cycle wins, and only its non-zero values are copied. Without a
    // record nothing changes. The stored menstruation day, range and last date are used only when
    // the record has both values at zero.
    private static void loadFromSettings() {
        UserHealthBean.Data mother = UserHealthStore.getUserHealth(SmartPregnancyApplication.appContext);
        if (mother == null || mother.menses_day != 0 || mother.menses_cycle != 0) {
            if (mother == null) {
                return;
            }
            if (mother.menses_day != 0) {
                mensesDay = mother.menses_day;
            }
            if (mother.menses_cycle != 0) {
                cycleLength = mother.menses_cycle;
            }
            if (mother.menses_date != 0) {
                lastMensesDate = String.valueOf(mother.menses_date);
                return;
            }
            return;
        }
        MenstruationDay menstruationDay1 = UserHealthStore.getMenstruationDay(SmartPregnancyApplication.appContext);
        MenstruationDay menstruationDay2 = UserHealthStore.getMenstruationRange(SmartPregnancyApplication.appContext);
        DateBean mentruationDate = UserHealthStore.getLastMenstruationDate(SmartPregnancyApplication.appContext);
        if (menstruationDay1 != null && menstruationDay2 != null && mentruationDate != null && !menstruationDay1.value.equals("") && !menstruationDay2.value.equals("")) {
            // The stored values end in a one-character unit, which is dropped before parsing. A
            // value such as "5天" gives 5.
            mensesDay = Integer.parseInt(menstruationDay1.value.substring(0, menstruationDay1.value.length() - 1));
            cycleLength = Integer.parseInt(menstruationDay2.value.substring(0, menstruationDay2.value.length() - 1));
            String month = "";
            // monthOfYears is zero-based, so 2 becomes "03" after the +1 and padding.
            int dateOfMonth = mentruationDate.monthOfYears + 1;
            if (dateOfMonth < 10) {
                month = "0" + Integer.toString(dateOfMonth);
            } else {
                month = Integer.toString(dateOfMonth);
            }

            String day = "";
            int day_num = mentruationDate.dayOfMonths;
            if (day_num < 10) {
                day = "0" + Integer.toString(day_num);
            } else {
                day = Integer.toString(day_num);
            }
            // Builds yyyyMMdd from the year, the padded month and the padded day.
            lastMensesDate = Integer.toString(mentruationDate.years) + month + day;
        }
    }

    // Turns the cached home-calendar entries into day records. It returns null when the cache is
    // empty or missing, not an empty list.
    public static ArrayList<HomeCurrentDayInfo> loadHomeCalendarData(Context context) {
        ArrayList<HomeCurrentDayInfo> homecircleInfo = new ArrayList<>();
        List cDatas = CacheManager.getInstance().getList(context, "HomeCalculateDataKey", CalendarHealthy.IndexCalendarHealthyBean.class);
        if (cDatas == null || cDatas.size() <= 0) {
            return null;
        }
        for (int i = 0; i < cDatas.size(); i++) {
            HomeCurrentDayInfo h = new HomeCurrentDayInfo();
            h.date = ((CalendarHealthy.IndexCalendarHealthyBean) cDatas.get(i)).getToday_date();
            h.homecircleInfo.circleTitleTop = ((CalendarHealthy.IndexCalendarHealthyBean) cDatas.get(i)).getIndex_ring_pregnancy_rate();
            h.homecircleInfo.circleTitleBottom = ((CalendarHealthy.IndexCalendarHealthyBean) cDatas.get(i)).getIndex_ring_prompt();
            h.homecircleInfo.cycleDays = ((CalendarHealthy.IndexCalendarHealthyBean) cDatas.get(i)).getCycle_days();
            // The cached in_cycle_num is one-based, and cycleWhichDay stores it zero-based.
            h.homecircleInfo.cycleWhichDay = ((CalendarHealthy.IndexCalendarHealthyBean) cDatas.get(i)).getIn_cycle_num() - 1;
            h.backgroundColor = ((CalendarHealthy.IndexCalendarHealthyBean) cDatas.get(i)).getIndex_ring_color();
            if (TextUtils.isEmpty(h.backgroundColor)) {
                // Entries without a ring color get this fixed default color string.
                h.backgroundColor = "#FF94A3";
            }
            homecircleInfo.add(h);
        }
        return homecircleInfo;
    }

    // Lists forecastDays + 1 days, starting the day after today − daysSinceMenses. The first
    // previousCycleLength days belong to the cycle starting at nextMensesDate. The next
    // lastCycleLength days belong to the cycle at previousMensesDate, and the rest to
    // lastMensesDate. cycleWhichDay restarts at 0 in each segment.
    private static List<HomeCurrentDayInfo> buildHomeDays(Context context) {
        List<HomeCurrentDayInfo> days = new ArrayList<>();
        CycleInfo2 cycleInfo = buildCycleInfo(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar cal_basedate = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -cycleInfo.daysSinceMenses);
        cal.add(Calendar.DATE, 1);
        for (int i = 0; i <= cycleInfo.forecastDays; i++) {
            long menses_date;
            int cycle_day;
            String date_str = sdf.format(cal.getTime());
            HomeCurrentDayInfo hd = new HomeCurrentDayInfo();
            hd.date = date_str;
            refreshCycle(date_str);
            if (i < cycleInfo.previousCycleLength) {
                hd.homecircleInfo.cycleDays = cycleInfo.previousCycleLength;
                menses_date = cycleInfo.nextMensesDate;
                cycle_day = i;
            } else if (i < cycleInfo.previousCycleLength + cycleInfo.lastCycleLength) {
                hd.homecircleInfo.cycleDays = cycleInfo.lastCycleLength;
                menses_date = cycleInfo.previousMensesDate;
                cycle_day = i - cycleInfo.previousCycleLength;
            } else {
                hd.homecircleInfo.cycleDays = cycleInfo.lastCycleLength;
                menses_date = cycleInfo.lastMensesDate;
                cycle_day = (i - cycleInfo.previousCycleLength) - cycleInfo.lastCycleLength;
            }
            try {
                // getCalendarAfterOffset moves the cycle's start date to its ovulation day. When
                // no ovulation day is found it returns the current time, and a parse failure keeps
                // the previous iteration's calendar.
                cal_basedate = getCalendarAfterOffset(sdf.parse(String.valueOf(menses_date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // This holds the day offset of the ovulation day from the segment's cycle start.
            hd.homecircleInfo.ovulateWhichDay = DateUtils3.daysBetweenStrings("" + menses_date, sdf.format(cal_basedate.getTime()));
            hd.homecircleInfo.cycleWhichDay = cycle_day;
            days.add(hd);
            cal.add(Calendar.DATE, 1);
        }
        return days;
    }

    // Lists forecastDays + 1 dates in yyyyMMdd, starting exactly daysSinceMenses days before
    // today, one day earlier than buildHomeDays starts. It reads the appContext stored by init,
    // not its argument, so init must have run.
    public static List<String> getDateStrings(Context context) {
        List<String> strs = new ArrayList<>();
        CycleInfo2 cycleInfo = buildCycleInfo(appContext);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -cycleInfo.daysSinceMenses);
        for (int i = 0; i <= cycleInfo.forecastDays; i++) {
            strs.add(sdf.format(cal.getTime()));
            cal.add(Calendar.DATE, 1);
        }
        return strs;
    }

    // Collects the two newest cycles and a display window. With one lock cycle both slots hold the
    // same cycle. With none they come from the stored cycle range and menses date, or stay zero
    // when the range is missing. nextMensesDate is previousMensesDate moved back by
    // previousCycleLength days, so it is the earliest of the three dates.
    public static CycleInfo2 buildCycleInfo(Context context) {
        CycleInfo2 cycleInfo = new CycleInfo2();
        List<LockCycle> lockCycleData = GlobalLockList.getInstans(context).getList();
        if (lockCycleData == null || lockCycleData.size() <= 0) {
            MenstruationDay menstruationDay2 = UserHealthStore.getMenstruationRange(context);
            if (!(menstruationDay2 == null || TextUtils.isEmpty(menstruationDay2.value))) {
                // The stored range carries a "天" suffix, so "28天" gives 28.
                cycleInfo.previousCycleLength = Integer.parseInt(menstruationDay2.value.replace("天", ""));
                cycleInfo.lastCycleLength = cycleInfo.previousCycleLength;
                cycleInfo.previousMensesDate = Long.parseLong(UserHealthStore.getMensesDate(context));
                cycleInfo.lastMensesDate = cycleInfo.previousMensesDate;
            }
        } else {
            if (lockCycleData.size() >= 2) {
                cycleInfo.lastCycleLength = lockCycleData.get(lockCycleData.size() - 1).menses_cycle;
                cycleInfo.previousCycleLength = lockCycleData.get(lockCycleData.size() - 2).menses_cycle;
                cycleInfo.lastMensesDate = lockCycleData.get(lockCycleData.size() - 1).menses_date;
                cycleInfo.previousMensesDate = lockCycleData.get(lockCycleData.size() - 2).menses_date;
            } else {
                cycleInfo.lastCycleLength = lockCycleData.get(lockCycleData.size() - 1).menses_cycle;
                cycleInfo.previousCycleLength = cycleInfo.lastCycleLength;
                cycleInfo.lastMensesDate = lockCycleData.get(lockCycleData.size() - 1).menses_date;
                cycleInfo.previousMensesDate = cycleInfo.lastMensesDate;
            }
        }
        // The registration date may carry more than a date, and only its first eight characters
        // are used as yyyyMMdd.
        String startDate = LoginPrefs.getRegDate(context).substring(0, 8);
        int days_from_start_to_now = DateUtils3.daysBetweenStrings(startDate, DateUtils3.getTodayString());
        String todayDate = DateUtils3.getTodayString();
        int days_from_today_to_last = DateUtils3.daysBetweenStrings("" + cycleInfo.lastMensesDate, todayDate);
        int days_since_last_menses = 0;
        String nextMensesDateStr = DateUtils3.addDaysToString("" + cycleInfo.previousMensesDate, -cycleInfo.previousCycleLength);
        cycleInfo.nextMensesDate = Long.parseLong(nextMensesDateStr);
        int days_from_last_menses_to_start = DateUtils3.daysBetweenStrings("" + cycleInfo.lastMensesDate, startDate);
        int days_from_last_previous_menses_to_start;
        // Each branch tests an earlier cycle start against the registration date and widens the
        // forecast to match. With lastCycleLength 28 and previousCycleLength 30, the window is 28
        // days when lastMensesDate passes, 56 when previousMensesDate does, and 86 when
        // nextMensesDate does.
        if (days_from_last_menses_to_start >= 0) {
            days_since_last_menses = days_from_last_menses_to_start + days_from_start_to_now;
            cycleInfo.forecastDays = cycleInfo.lastCycleLength;
        } else if ((days_from_last_previous_menses_to_start = DateUtils3.daysBetweenStrings("" + cycleInfo.previousMensesDate, startDate)) >= 0) {
            days_since_last_menses = days_from_last_previous_menses_to_start + days_from_start_to_now;
            cycleInfo.forecastDays = cycleInfo.lastCycleLength * 2;
        } else {
            days_from_last_previous_menses_to_start = DateUtils3.daysBetweenStrings(nextMensesDateStr, startDate);
            if (days_from_last_previous_menses_to_start >= 0) {
                days_since_last_menses = days_from_last_previous_menses_to_start + days_from_start_to_now;
                cycleInfo.forecastDays = (cycleInfo.lastCycleLength * 2) + cycleInfo.previousCycleLength;
            } else if (cycleInfo.lastCycleLength == days_from_today_to_last) {
                days_since_last_menses = cycleInfo.lastCycleLength + days_from_today_to_last;
                cycleInfo.forecastDays = cycleInfo.lastCycleLength * 2;
            } else {
                days_since_last_menses = cycleInfo.lastCycleLength + cycleInfo.previousCycleLength + days_from_today_to_last;
                cycleInfo.forecastDays = (cycleInfo.lastCycleLength * 2) + cycleInfo.previousCycleLength;
            }
        }
        cycleInfo.daysSinceMenses = days_since_last_menses;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -cycleInfo.daysSinceMenses);
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        // Numeric comparison of yyyyMMdd strings follows calendar order. startDate is therefore
        // the later of the registration date and the window's first day.
        if (Integer.parseInt(startDate) > Integer.parseInt(dateStr)) {
            cycleInfo.startDate = startDate;
        } else {
            cycleInfo.startDate = dateStr;
        }
        return cycleInfo;
    }

    // Loads notes from today back one and a half cycles, rounded down. With cycleLength 28 that is
    // 42 days back. The query date is reformatted as yyyy-MM-dd. cycleLength and appContext must
    // already be set, which is why init calls this last.
    public static void loadNotes() {
        CalendarNotesDao cndao = new CalendarNotesDao(appContext);
        String startDate = DateUtils3.addDaysToString(DateUtils3.getTodayString(), -((cycleLength * 3) / 2));
        calendarNotes = cndao.queryFromTime(startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6, 8));
    }

    // Returns the days from vnum to the next phase boundary. With cycleLength 28 and mensesDay 5,
    // vnum 10 lies in pre-ovulation with its end at 14, giving 4. It returns −1 when vnum lies
    // beyond every phase. A negative vnum gives mensesDay − vnum.
    public static int getDaysToNextPhase(String date) {
        int i = -1;
        refreshCycle(date);
        int vnum = getDaysSinceCycleStart(date) % cycleLength;
        int i2;
        if (vnum == 0) {
            i2 = mensesDay;
        } else if (vnum < mensesDay) {
            i2 = mensesDay;
        } else if (vnum < mensesDay + follicularDays) {
            i2 = mensesDay + follicularDays;
        } else if (vnum < (mensesDay + follicularDays) + preOvulationDays) {
            i2 = (mensesDay + follicularDays) + preOvulationDays;
        } else if (vnum < ((mensesDay + follicularDays) + preOvulationDays) + ovulationDays) {
            i2 = ((mensesDay + follicularDays) + preOvulationDays) + ovulationDays;
        } else if (vnum < (((mensesDay + follicularDays) + preOvulationDays) + ovulationDays) + postOvulationDays) {
            i2 = (((mensesDay + follicularDays) + preOvulationDays) + ovulationDays) + postOvulationDays;
        } else if (vnum < ((((mensesDay + follicularDays) + preOvulationDays) + ovulationDays) + postOvulationDays) + lutealDays) {
            i2 = ((((mensesDay + follicularDays) + preOvulationDays) + ovulationDays) + postOvulationDays) + lutealDays;
        } else {
            return i;
        }
        return i2 - vnum;
    }

    // Returns the label that follows date's phase, skipping phases of zero length. Each skip
    // relabels the current phase so the next if continues the chain. For example, with
    // follicularDays 0 a menstruation day falls through to follicular and reports pre-ovulation.
    // Post-ovulation with no luteal days wraps to menstruation.
    public static String getNextPhase(String date) {
        String phase = getPhase(date);
        String next_phase = "";
        if (phase == null || phase.equals("")) {
            return next_phase;
        }
        if (phase.equals(lutealLabel)) {
            if (mensesDay > 0) {
                next_phase = menstruationLabel;
            } else {
                phase = menstruationLabel;
            }
        }
        if (phase.equals(menstruationLabel)) {
            if (follicularDays > 0) {
                next_phase = follicularLabel;
            } else {
                phase = follicularLabel;
            }
        }
        if (phase.equals(follicularLabel)) {
            if (preOvulationDays > 0) {
                next_phase = preOvulationLabel;
            } else {
                phase = preOvulationLabel;
            }
        }
        if (phase.equals(preOvulationLabel)) {
            if (ovulationDays > 0) {
                next_phase = ovulationDayLabel;
            } else {
                phase = ovulationDayLabel;
            }
        }
        if (phase.equals(ovulationDayLabel)) {
            if (postOvulationDays > 0) {
                next_phase = postOvulationLabel;
            } else {
                phase = postOvulationLabel;
            }
        }
        if (phase.equals(postOvulationLabel)) {
            if (lutealDays > 0) {
                next_phase = lutealLabel;
            } else {
                next_phase = menstruationLabel;
            }
        }
        return next_phase;
    }

    // Returns date plus the days until its ovulation day. When getDaysUntilFertile reports −1, it
    // returns the current time instead.
    public static Calendar getCalendarAfterOffset(Date date) {
        Calendar calculated = Calendar.getInstance();
        int offset = getDaysUntilFertile(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date));
        if (offset != -1) {
            calculated.setTime(date);
            calculated.add(Calendar.DATE, offset);
        }
        return calculated;
    }

    /**
     * 获取第一个排卵日期距 date 的天数
     */
    public static int getDaysUntilFertile(String date) {
        // The cycle is refreshed for this date first, so ovulationDays belongs to this date's cycle.
        if (date == null || date.equals("")) {
            // Null or empty input has no cycle to refresh.
            return -1;
        }
        refreshCycle(date);
        // ovulationDays is only non-zero when the cycle has at least 19 non-menstruation days.
        // With mensesDay 5, a 22-day cycle therefore returns −1.
        if (ovulationDays < 1) {
            return -1;
        }
        // Adds the lengths of the whole phases between the next phase and ovulation to the days
        // left in the current phase. With a 28/5 cycle, vnum 20 lies in luteal: 8 days remain,
        // plus 5 + 4 + 5, giving 22, so the result lands on day 42, the next cycle's day 14. On
        // the ovulation day itself the next phase is post-ovulation, which gives 0.
        String next_phase = getNextPhase(date);
        int days = getDaysToNextPhase(date);
        if (next_phase == null || next_phase.equals("")) {
            return days;
        }
        if (next_phase.equals(menstruationLabel)) {
            days += (mensesDay + follicularDays) + preOvulationDays;
        } else if (next_phase.equals(follicularLabel)) {
            days += follicularDays + preOvulationDays;
        } else if (next_phase.equals(preOvulationLabel)) {
            days += preOvulationDays;
        } else if (!next_phase.equals(ovulationDayLabel)) {
            if (next_phase.equals(postOvulationLabel)) {
                days = 0;
            } else if (next_phase.equals(lutealLabel)) {
                days += ((mensesDay + follicularDays) + preOvulationDays) + lutealDays;
            }
        }
        return days;
    }

    // Picks a rate string from a table for date's phase, indexed by the day number within that
    // phase. It returns "_ _" when the phase is empty. Every lookup below recomputes that day
    // number as the phase length minus the days to the next phase, plus one.
    public static String getPregnancyRate(String date) {
        int i;
        int vnum;
        String pregnancyRate = "_ _";
        String[] mensesRate = new String[]{"2", "3", "4", "5", "4", "3", "2", "3", "4", "5", "4", "3", "2", "3"};
        String[] madRate = new String[]{"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22"};
        String[] lutealRate = new String[]{"36", "26", "21", "17", "14", "11", "8", "4", "2"};
        String[] preOvulationRate = new String[]{"34", "49", "64", "76", "87"};
        String[] postOvulationRate = new String[]{"86", "72", "52", "41"};
        if (isMenstruationDay(date)) {
            // A day recorded as menstruation in the notes always takes the table's first entry.
            return mensesRate[0];
        }
        String phase = getPhase(date);
        int vnum2 = getDaysToNextPhase(date);
        int interval;
        int days_into_spread;
        if (phase.equals(menstruationLabel)) {
            // With mensesDay 5 and 3 days to the next phase, this is day 3, which reads entry 2.
            // The last day and out-of-range days read entry 13.
            vnum = (mensesDay - vnum2) + 1;
            if (vnum > 0 && vnum < mensesDay && vnum < 15) {
                i = vnum - 1;
                pregnancyRate = mensesRate[i];
            } else {
                pregnancyRate = mensesRate[madRate.length - 1];
            }
        } else if (phase.equals(follicularLabel)) {
            // A past early-cycle day that getPhase labels follicular measures its days to the end
            // of the menstruation span, so vnum can be zero or negative here.
            vnum = (follicularDays - vnum2) + 1;
            if (follicularDays <= 7 && vnum > 0) {
                if (vnum == 1) {
                    pregnancyRate = madRate[1];
                } else if (vnum == follicularDays) {
                    pregnancyRate = madRate[madRate.length - 1];
                } else {
                    // For short follicular spans, days 2 to 7 map to entries 1 or 2. With
                    // follicularDays 4, day 3 gives (1 + 8) / 5 = 1.
                    pregnancyRate = madRate[((vnum - 2) + 8) / 5];
                }
            } else if (follicularDays > 14 || vnum <= 0) {
                if (vnum == 1) {
                    pregnancyRate = madRate[0];
                } else {
                    // spread the follicular days evenly over the 14 rate steps
                    interval = follicularDays / 14;
                    // Spreads the follicular days over the 14 entries, giving the first
                    // follicularDays % 14 entries one extra day. With 20 days, the first six
                    // entries span 2 days and the rest 1, so day 5 reaches the running total 6 at
                    // index 2. A vnum of zero or below stops at index 0.
                    int m = follicularDays % 14;
                    int[] f_num = new int[14];
                    for (i = 0; i < f_num.length; i++) {
                        f_num[i] = interval;
                        if (i < m) {
                            f_num[i] = f_num[i] + 1;
                        }
                    }
                    int spread_index = 0;
                    days_into_spread = 0;
                    for (i = 0; i < f_num.length; i++) {
                        days_into_spread += f_num[i];
                        if (days_into_spread >= vnum) {
                            spread_index = i;
                            break;
                        }
                    }
                    pregnancyRate = madRate[spread_index];
                }
            } else if (vnum == 1) {
                pregnancyRate = madRate[0];
            } else if (vnum == follicularDays) {
                pregnancyRate = madRate[madRate.length - 1];
            } else {
                // Spans of 8 to 14 days move one entry every five days, so day 7 reads entry 1.
                pregnancyRate = madRate[(vnum - 1) / 5];
            }
        } else if (phase.equals(preOvulationLabel)) {
            vnum = (preOvulationDays - vnum2) + 1;
            // The phase's last day and days past the table length take the table's final entry.
            // The post-ovulation and luteal branches below follow the same rule.
            if (vnum < preOvulationDays && vnum < preOvulationRate.length) {
                days_into_spread = vnum - 1;
                pregnancyRate = preOvulationRate[days_into_spread];
            } else {
                pregnancyRate = preOvulationRate[preOvulationRate.length - 1];
            }
        } else if (phase.equals(ovulationDayLabel)) {
            pregnancyRate = "90";
        } else if (phase.equals(postOvulationLabel)) {
            vnum = (postOvulationDays - vnum2) + 1;
            if (vnum < postOvulationDays && vnum < postOvulationRate.length) {
                days_into_spread = vnum - 1;
                pregnancyRate = postOvulationRate[days_into_spread];
            } else {
                pregnancyRate = postOvulationRate[postOvulationRate.length - 1];
            }
        } else if (phase.equals(lutealLabel)) {
            vnum = (lutealDays - vnum2) + 1;
            if (vnum < lutealDays && vnum < lutealRate.length) {
                days_into_spread = vnum - 1;
                pregnancyRate = lutealRate[days_into_spread];
            } else {
                pregnancyRate = lutealRate[lutealRate.length - 1];
            }
        }
        return pregnancyRate;
    }

    // Returns the registration date as yyyyMMdd.
    private static String getRegistrationDate() {
        String today = LoginPrefs.getRegDate(SmartPregnancyApplication.appContext);
        // Joining the three substrings equals the first eight characters. A stored value shorter
        // than eight characters throws StringIndexOutOfBoundsException.
        return today.substring(0, 4) + today.substring(4, 6) + today.substring(6, 8);
    }

    // Counts whole days from the cycle start to date. When not inferred, the start lies
    // cycleLength × 12 days before lastMensesDate, so earlier dates still count up non-negatively.
    // The % cycleLength in the callers lands on the same phase as counting from lastMensesDate:
    // with 28-day cycles, a date 3 days after the start gives 339, and 339 % 28 = 3. A parse
    // failure returns 0, which the callers treat as the first cycle day.
    private static int getDaysSinceCycleStart(String date) {
        int days_since_cycle_start = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date start_date;
            long start_time;
            if (inferredFromPrevious) {
                start_time = sdf.parse(lastMensesDate).getTime();
            } else {
                int months = cycleLength * 12;
                sdf = new SimpleDateFormat("yyyyMMdd");
                start_date = sdf.parse(lastMensesDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(start_date);
                cal.add(Calendar.DATE, months * -1);
                start_time = sdf.parse(new SimpleDateFormat("yyyyMMdd").format(cal.getTime())).getTime();
            }
            sdf = new SimpleDateFormat("yyyyMMdd");
            // Each time is divided into whole days separately before subtracting, so both dates
            // are compared as day counts.
            start_date = sdf.parse(date);
            //计算两个日期相差的天数
            days_since_cycle_start = (int) ((start_date.getTime() / 86400000) - (start_time / 86400000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days_since_cycle_start;
    }

    // Builds one inference per day from the registration date, or from 30 days ago if later,
    // through today. That gives at most 31 entries. Each entry runs four queries that each refresh
    // the shared cycle state. A registration date after today yields an empty list.
    public static List<UserCycleInferBean> getCycleInferences() {
        List<UserCycleInferBean> inferences = new ArrayList<>();
        String regDate = getRegistrationDate();
        String final_date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        SimpleDateFormat first_sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        try {
            int systemDate = (int) ((first_sdf.parse(final_date).getTime() / 86400000) - (first_sdf.parse(regDate).getTime() / 86400000));
            Date base = first_sdf.parse(regDate);
            Calendar cale = Calendar.getInstance();
            cale.setTime(base);
            base = first_sdf.parse(final_date);
            cale = Calendar.getInstance();
            cale.setTime(base);
            // A user who registered today gets only today's entry.
            if (systemDate == 0) {
                UserCycleInferBean today = new UserCycleInferBean();
                today.date = final_date;
                today.currentCycle = getPhase(final_date);
                today.pregnancyRate = getPregnancyRate(final_date);
                today.nextCycle = getNextPhase(final_date);
                today.nextCycleInstance = getDaysToNextPhase(final_date);
                inferences.add(today);
            } else if (systemDate > 30) {
                cale.add(Calendar.DATE, -30);
                for (int i = 0; i <= 30; i++) {
                    UserCycleInferBean inference = new UserCycleInferBean();
                    inference.date = dateformat.format(cale.getTime());
                    inference.currentCycle = getPhase(inference.date);
                    inference.pregnancyRate = getPregnancyRate(inference.date);
                    inference.nextCycle = getNextPhase(inference.date);
                    inference.nextCycleInstance = getDaysToNextPhase(inference.date);
                    inferences.add(inference);
                    cale.add(Calendar.DATE, 1);
                }
            } else {
                cale.add(Calendar.DATE, -systemDate);
                for (int i2 = 0; i2 <= systemDate; i2++) {
                    UserCycleInferBean inference2 = new UserCycleInferBean();
                    inference2.date = dateformat.format(cale.getTime());
                    inference2.currentCycle = getPhase(inference2.date);
                    inference2.pregnancyRate = getPregnancyRate(inference2.date);
                    inference2.nextCycle = getNextPhase(inference2.date);
                    inference2.nextCycleInstance = getDaysToNextPhase(inference2.date);
                    inferences.add(inference2);
                    cale.add(Calendar.DATE, 1);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inferences;
    }

    // Must run before any other call. It stores the context and lock list and seeds the cycle from
    // the newest lock cycle or from stored settings. It then recomputes phase lengths before
    // loadNotes, whose query window depends on cycleLength.
    public static void init(Context context) {
        appContext = context;
        globalLockList = GlobalLockList.getInstans(context);
        lockCycles = globalLockList.getList();
        if (lockCycles == null || lockCycles.size() <= 0) {
            loadFromSettings();
        } else {
            mensesDay = lockCycles.get(lockCycles.size() - 1).menses_day;
            cycleLength = lockCycles.get(lockCycles.size() - 1).menses_cycle;
            lastMensesDate = String.valueOf(lockCycles.get(lockCycles.size() - 1).menses_date);
        }
        recalcPhaseLengths();
        loadNotes();
    }

    // A day counts as menstruation when any note with its dashes removed numerically equals date
    // and has mMCome "1". Duplicate notes for the same day do not change the result.
    static boolean isMenstruationDay(String date) {
        boolean is_menses_day = false;
        if (calendarNotes != null) {
            for (int i = 0; i < calendarNotes.size(); i++) {
                CalendarNotesBean cnb = calendarNotes.get(i);
                String time = cnb.mTime;
                String is_menses = cnb.mMCome;
                time = time.replace("-", "");
                if (Long.parseLong(date) == Long.parseLong(time) && is_menses.equals("1")) {
                    is_menses_day = true;
                }
            }
        }
        return is_menses_day;
    }

    // Splits the non-menstruation days, time = cycleLength − mensesDay, into phases. Up to 9 days
    // are all follicular. 10 to 18 days give 9 luteal days, and the rest is split with the larger
    // half before ovulation: 14 gives post 2 and pre 3. 19 or more gives the defaults, with
    // follicular taking whatever is left. For time 23 that leaves follicular 4.
    public static void recalcPhaseLengths() {
        follicularDays = 0;
        preOvulationDays = 0;
        postOvulationDays = 0;
        ovulationDays = 0;
        lutealDays = 0;
        int time = cycleLength - mensesDay;
        if (time <= 0) {
            // A cycle no longer than its menstruation span leaves every other phase at zero.
            return;
        }
        int i;
        int leftover;
        if (time >= 1 && time <= 9) {
            follicularDays = time;
        } else if (time > 9 && time < 19) {
            lutealDays = defaultLutealDays;
            leftover = time - lutealDays;
            i = (leftover - 1) / 2;
            postOvulationDays = i;
            preOvulationDays = leftover - i;
        } else if (time == 19) {
            ovulationDays = defaultOvulationDays;
            postOvulationDays = defaultPostOvulationDays;
            preOvulationDays = defaultPreOvulationDays;
            lutealDays = defaultLutealDays;
        } else if (time > 19) {
            ovulationDays = defaultOvulationDays;
            postOvulationDays = defaultPostOvulationDays;
            preOvulationDays = defaultPreOvulationDays;
            lutealDays = defaultLutealDays;
            follicularDays = (((time - lutealDays) - ovulationDays) - preOvulationDays) - postOvulationDays;
        }
    }

    // Filled by buildCycleInfo. The three dates are yyyyMMdd numbers, with nextMensesDate the
    // earliest. The window starts daysSinceMenses days before today and lists forecastDays + 1
    // days. startDate is the later of the registration date and that first day.
    public static class CycleInfo2 {
        public long lastMensesDate;
        public long previousMensesDate;
        public long nextMensesDate;
        public int lastCycleLength;
        public int previousCycleLength;
        public int daysSinceMenses;
        public int forecastDays;
        public String startDate;
    }
}
