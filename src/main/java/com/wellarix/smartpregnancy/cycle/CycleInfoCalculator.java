/*
 * Builds cycle summaries for the current menstrual cycle and for past cycles back to the
 * registration date. buildCurrentCycle and buildCycleList both take the cycle length and last
 * period date from stored user health data, falling back to CycleCalculator2's predictions. They
 * use alignDateToCycle to move that date to the cycle containing today. buildCycleInfo fills each
 * past cycle by asking CycleCalculator3 for the phase label of every day, so CycleCalculator3.init
 * must run first. Dates move around as eight-digit yyyyMMdd strings or longs, which lets plain
 * numeric comparison order them.
 */
package com.wellarix.smartpregnancy.cycle;

import android.content.Context;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.calendar.CycleCalculator2;
import com.wellarix.smartpregnancy.calendar.CycleCalculator3;
import com.wellarix.smartpregnancy.entity.CycleInfo;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 构建周期信息列表
 */
public class CycleInfoCalculator {
    /**
     * 构建当前月经周期
     */
    public static CycleInfo buildCurrentCycle(Context context) {
        // A stored menses_cycle above zero overrides the predicted length. A zero menses_date
        // means no period was recorded, so the predicted next start or the fixed fallback value is
        // used instead.
        UserHealthBean.Data userHealth = UserHealthStore.getUserHealth(context);
        int cycleLength = 0;
        //本周期的月经时间
        long menstrual_time;

        //当前的周期
        CycleCalculator2 calculator = new CycleCalculator2(context);
        if (userHealth.menses_cycle > 0) {
            cycleLength = userHealth.menses_cycle;
        } else {
            //预测周期的天数
            cycleLength = calculator.getCycleLength();
        }
        if (userHealth.menses_date == 0) {
            if (calculator.getNextPeriodStart() != null) {
                //预测下一个周期的月经开始日
                menstrual_time = Long.parseLong(DateUtils3.formatAsDay(calculator.getNextPeriodStart()));
            } else {
                //没有上次月经时间，默认从19070101开始
                menstrual_time = 19070101;
            }
        } else {
            //上次月经时间
            menstrual_time = userHealth.menses_date;
        }
        //start_date,且根据cycleLenth校正日期到今日之前
        Date start_date = alignDateToCycle(DateUtils3.parseDate("" + menstrual_time), cycleLength);
        String end_date;
        String start_date_str;
        String ovulation_data = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start_date);
        // The cycle ends cycleLength days after the aligned start: a 28-day cycle starting on day
        // N ends on day N + 28, the day the next cycle would start.
        calendar.add(Calendar.DAY_OF_MONTH, cycleLength);
        end_date = DateUtils3.formatAsDay(calendar.getTime());
        // CycleCalculator3 must be initialised before getDaysUntilFertile, as in buildCycleList.
        CycleCalculator3.init(context);
        // A result of -1 leaves ovulation_data unset; otherwise the date is today plus that many
        // days, where 0 means today.
        int ovulationDay = CycleCalculator3.getDaysUntilFertile(DateUtils3.getTodayString());
        if (ovulationDay != -1) {
            if (ovulationDay == 0) {
                //天数正好为0,则返回今天
                ovulation_data = DateUtils3.getTodayString();
            } else {
                // calendar is reused here after end_date has been taken from it, so its earlier
                // value is no longer needed.
                calendar.setTime(DateUtils3.getTodayDate());
                calendar.add(Calendar.DAY_OF_MONTH, ovulationDay);
                ovulation_data = DateUtils3.formatAsDay(calendar.getTime());
            }
        }
        CycleInfo cycle = new CycleInfo();
        start_date_str = DateUtils3.formatAsDay(start_date);

        // The start, end and ovulation dates are stored as month/day text, and the weekday name is
        // appended to the ovulation date after a comma.
        cycle.start_date = formatMonthDay(start_date_str);
        cycle.end_date = formatMonthDay(end_date);
        cycle.cycle_day = cycleLength;

        if (!TextUtils.isEmpty(ovulation_data)) {
            cycle.ovulation_data = formatMonthDay(ovulation_data) + "," + getWeekdayName(ovulation_data);
        }
        return cycle;
    }

    /**
     * 根据周期天数，从给定日期向前计算一个完整的周期
     */
    public static CycleInfo buildCycleInfo(int cycle_day, Date start_date) {
        // The passed date is the later boundary: end_date and menstrual_day come from it, while
        // start_date and end_day come from the date cycle_day days earlier.
        Calendar calendar = Calendar.getInstance();
        CycleInfo cycle = new CycleInfo();
        calendar.setTime(start_date);
        //结束日期
        cycle.end_date = formatMonthDay(DateUtils3.formatAsDay(start_date));
        //开始日期
        calendar.add(Calendar.DAY_OF_MONTH, -cycle_day);
        cycle.start_date = formatMonthDay(DateUtils3.formatAsDay(calendar.getTime()));
        cycle.menstrual_day = Long.parseLong(DateUtils3.formatAsDay(start_date));
        cycle.end_day = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
        String s = "";

        int ovulationDay = 0;
        int l_ovulationDay = 0;
        int n_ovulationDay = 0;
        int menstruationDay = 0;
        int follicularDay = 0;
        int lutealDay = 0;
        String ovulationTime = null;
        // The loop advances the date before reading it, so it counts the cycle_day days from the
        // earlier boundary + 1 up to and including the passed date. Days with an empty label are
        // skipped and counted nowhere.
        for (int i = 0; i < cycle_day; i++) {
            //按日叠加，根据符号计算月经、卵泡、排卵日等天数
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String date = DateUtils3.formatAsDay(calendar.getTime());

            // This relies on CycleCalculator3 having been initialised, which buildCycleList does
            // before calling this method.
            s = CycleCalculator3.getPhase(date);
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (CycleCalculator3.menstruationLabel.equals(s)) {
                menstruationDay++;
            } else if (CycleCalculator3.follicularLabel.equals(s)) {
                follicularDay++;
            } else if (CycleCalculator3.lutealLabel.equals(s)) {
                lutealDay++;
            } else if (CycleCalculator3.preOvulationLabel.equals(s)) {
                l_ovulationDay++;
            } else if (CycleCalculator3.postOvulationLabel.equals(s)) {
                n_ovulationDay++;
            } else if (CycleCalculator3.ovulationDayLabel.equals(s)) {
                // If several days carry the ovulation-day label, ovulationTime keeps the last one,
                // in the eight-digit form without month/day formatting.
                ovulationDay++;
                ovulationTime = DateUtils3.formatAsDay(calendar.getTime());
            }
        }

        if (!TextUtils.isEmpty(ovulationTime)) {
            cycle.ovulation_data = ovulationTime;
        }
        cycle.cycle_day = cycle_day;
        cycle.ovulation_day = ovulationDay;
        cycle.front_ovulatory_period = l_ovulationDay;
        cycle.later_ovulatory_period = n_ovulationDay;
        cycle.menstrual_period = menstruationDay;
        cycle.foliiculi_cycle = follicularDay;
        cycle.metoarion_cycle = lutealDay;
        return cycle;
    }

    /**
     * 根据bbt体温推算结果的index得到对应的提示文字
     */
    public static String getTemperatureHint(int index) {
        String text = "体温数据过少";
        // Indexes 0 and 5, and any value without a case such as 6 or -1, all give the default
        // text.
        switch (index) {
            case 1://排卵
                text = "正常排卵";
                break;
            case 2://无排卵
                text = "无排卵";
                break;
            case 3://黄体功能不良
                text = "黄体功能不良";
                break;
            case 4://黄体功能不够
                text = "黄体功能不够";
                break;
            case 7:
                text = "怀孕了";
                break;
            case 0:
            case 5:
                text = "体温数据过少";
                break;
        }
        return text;
    }

    /**
     * 把周期表中的月经开始日调整到今日之前
     */
    public static Date alignDateToCycle(Date menstrualDate, int cycleDays) {
        // Returns null for a null date. cycleDays must be positive because the arithmetic below
        // divides by it. The branch comments treat a positive daysFromNow as a start date before
        // today.
        if (menstrualDate != null) {
            Date now = DateUtils3.getTodayDate();
            int daysFromNow = DateUtils3.daysBetween(menstrualDate, now);
            int cycleNumber = 0, remainder = 0;
            if (daysFromNow > 0) {
                if (daysFromNow <= cycleDays) {
                    //如果本周期还未结束，则返回本周期
                    return menstrualDate;
                }
                //本周期已经结束
                remainder = daysFromNow % cycleDays;
                // Moves forward by whole cycles. With cycleDays 28 and daysFromNow 60, cycleNumber
                // is 2 and remainder is 4, so the start moves 56 days later, to 4 days before
                // today. With daysFromNow 56 the remainder is 0, so only one cycle is added and
                // today becomes day 28 of that cycle, matching the inclusive <= check above.
                cycleNumber = daysFromNow / cycleDays;
                if (remainder == 0) {
                    //如果daysFromNow正好等于cycleNumber*cycleDays,即刚好到下个周期的开始日
                    return DateUtils3.addDays(menstrualDate, (cycleNumber - 1) * cycleDays);
                }
                return DateUtils3.addDays(menstrualDate, cycleNumber * cycleDays);
            }
            //开始日期大于当前日期，将周期数减一，为前一个周期
            remainder = daysFromNow % cycleDays;
            // Java division truncates toward zero. For a start 10 days ahead (daysFromNow -10)
            // with cycleDays 28, cycleNumber is 0 and the result is one cycle earlier, 18 days
            // before today. When the distance is an exact multiple, including 0, today itself is
            // returned.
            cycleNumber = daysFromNow / cycleDays;
            if (remainder == 0) {
                return now;
            }
            return DateUtils3.addDays(menstrualDate, (cycleNumber - 1) * cycleDays);
        }
        return null;
    }

    /**
     * 根据锁定的月经开始时间和第一次月经开始时间，算出所有锁定的周期
     */
    public static List<CycleInfo> buildCycleList(Context context, List<LockCycle> lockCycles) {
        // Reads the length and last period date the same way buildCurrentCycle does;
        // CycleCalculator3 is initialised here because buildCycleInfo needs it.
        UserHealthBean.Data data = UserHealthStore.getUserHealth(context);
        CycleCalculator2 calculator2 = new CycleCalculator2(context);
        CycleCalculator3.init(context);
        long lastMenstrual = 0;
        int cycleLength = 0;
        if (data.menses_cycle > 0) {
            cycleLength = data.menses_cycle;
        } else {
            cycleLength = calculator2.getCycleLength();
        }
        if (data.menses_date == 0) {
            Date nextPeriodStart = calculator2.getNextPeriodStart();
            if (nextPeriodStart != null) {
                lastMenstrual = Long.parseLong(DateUtils3.formatAsDay(nextPeriodStart));
            } else {
                //没有上次月经时间，默认从19070101开始
                lastMenstrual = 19070101;
            }
        } else {
            lastMenstrual = data.menses_date;
        }
        //调整到离现在最近的一个周期日期
        Date alignDate = alignDateToCycle(DateUtils3.parseDate("" + lastMenstrual), cycleLength);
        // The registration date string must have at least eight characters, and its yyyyMMdd
        // prefix is where both walks below stop.
        String date = LoginPrefs.getRegDate(context);
        //注册时间，截取到天
        date = date.substring(0, 8);
        List<CycleInfo> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // With locked cycles the walk starts from the unaligned lastMenstrual and steps back one
        // cycle per pass; alignDate is used only by the other branch. cycleLength must be positive
        // for lastMenstrual to decrease and the loop to end.
        if (lockCycles != null && lockCycles.size() > 0) {
            //按照被锁定的周期，开始构建周期信息
            while (lastMenstrual > Long.parseLong(date)) {
                //对于锁定周期之余的空开的周期进行填补
                if (lockCycles != null && lockCycles.size() > 0) {
                    // A locked start found in the window about one cycle back is used up. The walk
                    // adopts its cycle length and removes it from the caller's list. If the two
                    // dates differ, it adds a filler cycle covering the days between the locked
                    // date and lastMenstrual, then continues from the locked date. Once the list
                    // is empty, the last adopted length is kept for the remaining cycles.
                    LockCycle c = findLockCycle(cycleLength, lastMenstrual, lockCycles);
                    if (c != null) {
                        long d = c.menses_date;
                        cycleLength = c.menses_cycle;
                        lockCycles.remove(c);
                        //对于阶段结束到锁定周期之间脱空的周期进行补齐
                        int gap = DateUtils3.daysBetweenStrings("" + d, "" + lastMenstrual);
                        if (gap != 0) {
                            CycleInfo info = buildCycleInfo(gap, DateUtils3.parseDate("" + lastMenstrual));
                            list.add(info);
                        }
                        lastMenstrual = d;
                    }
                }

                // Each pass adds the cycle ending at lastMenstrual and moves lastMenstrual back by
                // cycleLength, so entries come newest first.
                CycleInfo info = buildCycleInfo(cycleLength, DateUtils3.parseDate("" + lastMenstrual));
                calendar.setTime(DateUtils3.parseDate("" + lastMenstrual));
                calendar.add(Calendar.DAY_OF_MONTH, -cycleLength);
                lastMenstrual = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
                list.add(info);
            }
        } else {
            //当还没有锁定的周期时，直接开始按照当前推算的第一次月经时间，
            calendar.setTime(alignDate);
            boolean flag = true;
            do {
                calendar.add(Calendar.DAY_OF_MONTH, -cycleLength);
                long nextTime = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
                if (nextTime < Long.parseLong(date)) {
                    flag = false;
                } else {
                    list.add(buildCycleInfo(cycleLength, calendar.getTime()));
                }
            } while (flag);
        }
        return list;
    }

    /**
     * Parses the full date string and maps Calendar's DAY_OF_WEEK to a Chinese weekday name; all
     * seven values have a case.
     */
    public static String getWeekdayName(String daymonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils3.parseDate(daymonth));
        String s = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                s = "周一";
                break;
            case Calendar.TUESDAY:
                s = "周二";
                break;
            case Calendar.WEDNESDAY:
                s = "周三";
                break;
            case Calendar.THURSDAY:
                s = "周四";
                break;
            case Calendar.FRIDAY:
                s = "周五";
                break;
            case Calendar.SATURDAY:
                s = "周六";
                break;
            case Calendar.SUNDAY:
                s = "周日";
                break;
        }
        return s;
    }

    private static String formatMonthDay(String date) {
        // Needs an eight-character yyyyMMdd string and keeps leading zeros, so month 3, day 5
        // gives 03月05日.
        return date.substring(4, 6) + "月" + date.substring(6, 8) + "日";
    }

    private static LockCycle findLockCycle(int cycleLength, long startTime, List<LockCycle> items) {
        // backCycle is half the length by integer division before Math.round sees it, so 29 gives
        // 14. The accepted window is (startTime - backCycle - cycleLength, startTime - backCycle].
        // For length 28 that means locked dates from 41 to 14 days before startTime, centred on
        // one cycle back. Comparing yyyyMMdd longs orders the dates correctly.
        int backCycle = (int) Math.round((cycleLength / 2));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils3.parseDate("" + startTime));
        calendar.add(Calendar.DAY_OF_MONTH, -(backCycle + cycleLength));
        long before = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, cycleLength);
        long after = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
        //取离开始时间最近的一个周期，要保证为开始时间之前的
        for (int i = items.size() - 1; i > -1; i--) {
            if (items.get(i).menses_date <= after && items.get(i).menses_date > before) {
                return items.get(i);
            }
        }
        return null;
    }

}
