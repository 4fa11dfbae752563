/*
 * Works out which phase of the menstrual cycle a calendar day falls in, from a last period start,
 * a cycle length and a period length. An instance holds those values plus one target date. They
 * are filled from UserHealthStore by load or given directly through assign. buildDayStatus then
 * projects the last period forward in whole cycles, through getNextPeriodStart, getFertileStart
 * and getCurrentCycleStart, and labels the date as a CycleDay. The static range and month builders
 * create a fresh instance per day, so each day rereads the stored settings.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;

import com.wellarix.smartpregnancy.ovulation.CycleDay;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 根据最后一次月经推算出指定日期的状态
 * 
 */
public class CycleStatus {

	public final static String TAG = "UserStatusParser";

	public final static int STATUS_NONE = 0;
	public final static int STATUS_PERIOD = 1;
	public final static int STATUS_SAFE = 2;
	public final static int STATUS_FERTILE = 4;
	public final static int STATUS_OVULATION = 6;
	public final static int STATUS_BEFORE_PERIOD = 0x8;

	private int cycleLength;
	private Date lastPeriodStart;
	private int periodLength;
	/**
	 * Target date whose phase is computed; load puts today in place of null, while assign stores
	 * it as given.
	 */
	private Date date;

	public CycleStatus(Context context) {
		load(context, DateUtils3.getTodayDate());
	}

	/**
	 * 获取当前操作目标日期
	 * 
	 * @return
	 */
	private Date getDate() {
		return date;
	}

	/**
	 * 计算date2是从date1开始的第几天（date1当天为第1天）
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private int daysBetween(Date date1, Date date2) {
		// Adds 1 so that date1 itself counts as day 1; buildDayStatus uses this for day numbers in
		// the period and the front fertile window.
		int d = DateUtils3.daysBetween(date1, date2) + 1;
		return d;
	}

	/**
	 * 获取上次月经的开始日期
	 * 
	 * @return
	 */
	private Date getLastPeriodStart() {
		return lastPeriodStart;
	}

	/**
	 * 获取月经期的长度
	 * 
	 * @return
	 */
	private int getPeriodLength() {
		return periodLength;
	}

	/**
	 * 获取周期的长度
	 * 
	 * @return
	 */
	private int getCycleLength() {
		return cycleLength;
	}

	/**
	 * 计算下次月经的开始日
	 * 
	 * @return
	 */
	private Date getNextPeriodStart() {
		Date lastPeriodStart = getLastPeriodStart();
		int cycleLength = getCycleLength();
		// Projects the last period forward by whole cycles. For example, with cycleLength 28 and
		// days 40, cycles is 1 and the result is lastPeriodStart + 56. Any days below cycleLength,
		// including a target before lastPeriodStart, gives lastPeriodStart + cycleLength.
		int days = DateUtils3.daysBetween(lastPeriodStart, getDate());
		if (days < cycleLength) {
			return DateUtils3.addDays(lastPeriodStart, cycleLength);
		}
		int cycles = days / cycleLength;
		return DateUtils3.addDays(lastPeriodStart, (cycles + 1) * cycleLength);
	}

	/**
	 * 获取易孕期开始时间
	 * @return
	 */
	private Date getFertileStart(){
		// The ovulation day of the current cycle is 14 days before the next period start. If the
		// target is on or after it, the same offset is taken from the period after next instead.
		Date date = DateUtils3.addDays(getNextPeriodStart(), -14);
		if(getDate().before(date)){
			return date;
		} else {
			Date FertileStart = DateUtils3.addDays(getNextPeriodStart(),  getCycleLength());
			FertileStart = DateUtils3.addDays(FertileStart, -14);
			return FertileStart;
		}
	}
	
	
	/**
	 * 计算当前的月经开始日
	 * 
	 * @return
	 */
	private Date getCurrentCycleStart() {
		Date lastPeriodStart = getLastPeriodStart();
		int cycleLength = getCycleLength();
		// Same projection as getNextPeriodStart, one cycle earlier: days 40 with cycleLength 28
		// gives lastPeriodStart + 28, and a target before lastPeriodStart gives lastPeriodStart
		// itself.
		int days = DateUtils3.daysBetween(lastPeriodStart, getDate());
		if (days < cycleLength) {
			return lastPeriodStart;
		}
		int cycles = days / cycleLength;
		return DateUtils3.addDays(lastPeriodStart, cycles * cycleLength);
	}

	public static List<CycleDay> getStatusRange(Context context, Date start, Date end) {
		List<CycleDay> result = null;
		try {
			// days is one less than the DateUtils3 gap. Start is added first and the loop adds
			// each date strictly between. End is appended only when days is not -1, so a zero gap
			// does not add the same day twice.
			int days = DateUtils3.daysBetween(start, end) - 1;
			result = new ArrayList<CycleDay>();
			result.add(new CycleStatus(context, start).buildDayStatus());
			for (int i = 1; i <= days; i++) {
				Date date = DateUtils3.addDays(start, i);
				CycleStatus statusParser = new CycleStatus(context, date);
				CycleDay cycleDay = statusParser.buildDayStatus();
				result.add(cycleDay);
			}
			if (days != -1) {
				result.add(new CycleStatus(context, end).buildDayStatus());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获得本月的所有日历
	 * 传入参数为当前年月例如：201305（13年5月）
	 * @param yearAndMonth
	 * @return
	 */
	public static List<CycleDay> getMonthStatus(Context context, String yearAndMonth){
		// Only a six-character yyyyMM string is accepted; anything else returns null.
		if(yearAndMonth==null||yearAndMonth=="" || yearAndMonth.length()!=6){
			return null;
		}
		List<CycleDay> result = null;
		//获得需要计算数据的当前月份的月和年
		String year = null;
		String month = null;
		int days = 0;
		try{
			year = yearAndMonth.substring(0, 4);
			month = yearAndMonth.substring(4, 6);
			int nowYear = Integer.parseInt(year);
			int nowMonth = Integer.parseInt(month);
			// The day count comes from Calendar's actual maximum for the month, so 201302 gives 28
			// and 201602 gives 29.
			Calendar cal = Calendar.getInstance();  
	        cal.set(Calendar.YEAR, nowYear);  
	        cal.set(Calendar.MONTH, nowMonth-1);// 1月 - 1
	        cal.set(Calendar.DAY_OF_MONTH, 1);
	        days =  cal.getActualMaximum(Calendar.DAY_OF_MONTH);// 本月份的日期数
	        
			Logger.log(TAG, "当前年月："+yearAndMonth+ "该月的天数为：" + days);
			result = new ArrayList<CycleDay>();
			for (int i = 1; i <= days; i++) {
				Date date = null;
				if(i < 10){
					date = DateUtils3.parseDate(year+month+"0"+i);
				} else {
					date = DateUtils3.parseDate(year+month+i+"");
				}
				CycleStatus statusParser = new CycleStatus(context, date);
				CycleDay cycleDay = statusParser.buildDayStatus();
				result.add(cycleDay);
			}
		} catch (Exception e) {
			// 出错时返回已计算出的部分
		}
		return result;
	}
	
	/**
	 * 加载用户的周期数据
	 * 
	 * @param context
	 * @param date
	 */
	private void load(Context context, Date date) {
		// Stored lengths are strings ending in 天, which is stripped before Integer.valueOf.
		// Missing settings fall back to a 28-day cycle, a 7-day period and today as the last
		// period start. A value that still isn't an integer throws NumberFormatException.
		MenstruationDay cycleLength = UserHealthStore.getMenstruationRange(context);
		DateBean lastPeriodStart = UserHealthStore.getLastMenstruationDate(context);
		MenstruationDay periodLength = UserHealthStore.getMenstruationDay(context);

		int cycled_boday = 0;
		if (cycleLength == null) {
			cycled_boday = 28;
		} else {
			cycled_boday = Integer.valueOf(cycleLength.value.replace("天", ""));
		}
		this.cycleLength = cycled_boday;

		Date lastPeriodDetailDate = null;
		if (lastPeriodStart == null) {
			lastPeriodDetailDate = DateUtils3.getTodayDate();
		} else {
			int _year = lastPeriodStart.years;
			// The stored month is zero-based, so 1 is added and month and day are padded to two
			// digits: year 2013, month 4, day 7 becomes 20130507.
			int month = lastPeriodStart.monthOfYears + 1;
			int _day = lastPeriodStart.dayOfMonths;
			String m = null;
			String d = null;
			if (month <= 9) {
				m = "0" + month;
			} else {
				m = "" + month;
			}
			if (_day <= 9) {
				d = "0" + _day;
			} else {
				d = "" + _day;
			}
			lastPeriodDetailDate = DateUtils3.parseDate(_year + m + d);
		}
		this.lastPeriodStart = lastPeriodDetailDate;

		int period_boday = 0;
		if (periodLength == null) {
			period_boday = 7;
		} else {
			period_boday = Integer.valueOf(periodLength.value.replace("天", ""));
		}
		this.periodLength = period_boday;
		this.date = date == null ? DateUtils3.getTodayDate() : date;
	}

	/**
	 * 分配数据
	 * 
	 * @param cycleLength
	 * @param lastPeriodStart
	 * @param periodLength
	 * @param date
	 */
	private void assign(int cycleLength, Date lastPeriodStart, int periodLength, Date date) {
		// Stores the values as given, bypassing UserHealthStore and the defaults load applies.
		this.cycleLength = cycleLength;
		this.lastPeriodStart = lastPeriodStart;
		this.periodLength = periodLength;
		this.date = date;
	}

	/**
	 * 生成日期状态
	 * 
	 * @return
	 */
	public CycleDay buildDayStatus() {
		// Takes the ovulation day as 14 days before the next period start. The fertile window runs
		// from 5 days before it to 4 days after, and the current period runs periodLength days
		// from currentCycleStart. With cycle 28 and period 7 and a cycle starting on day 0, the
		// period covers days 0–6, the window days 9–18 with ovulation on day 14, and the next
		// period starts on day 28.
		CycleDay result = new CycleDay();
		Date today = getDate();
		result.date = DateUtils3.formatAsDay(today);

		int periodLength = getPeriodLength();

		Date nextPeriodStart = getNextPeriodStart();// 下次月经的开始日
		result.nextPeriodStart = nextPeriodStart;
		Date ovulationEnd = DateUtils3.addDays(nextPeriodStart, -14);// 排卵日
		// Unlike ovulationEnd, this moves to the next cycle once the target reaches this cycle's
		// ovulation day.
		Date fertileStart = getFertileStart();// 当前日期的的易孕期开始日期
		result.fertileStart = fertileStart;
		Date beforeOvulationStart = DateUtils3.addDays(ovulationEnd, -5);// 前易孕期第一天
		Date afterOvulationStart = DateUtils3.addDays(ovulationEnd, +4);// 后易孕期最后一天

		Date currentCycleStart = getCurrentCycleStart();// 当前日期的月经开始日期
		Date currentCycleEnd = DateUtils3.addDays(currentCycleStart, +(periodLength - 1));// 当前月经的结束日期

		// 拼装阶段类型
		if (today.equals(currentCycleStart)) {
			result.phaseType = 1;
			result.phaseCode = 101;
			result.dayInPhase = 1;
			result.description = "月经期第一天";
			result.phaseLength = periodLength;
		} else if (today.equals(currentCycleEnd)) {
			result.phaseType = 1;
			result.phaseCode = 101;
			result.dayInPhase = periodLength;
			result.description = "月经结束日，月经第" + periodLength + "天";
			result.phaseLength = periodLength;
		} else if (today.equals(ovulationEnd)) {
			result.phaseType = 3;
			result.phaseCode = 302;
			result.dayInPhase = 1;
			result.description = "排卵日";
			result.phaseLength = 1;
		} else if (today.equals(beforeOvulationStart)) {
			result.phaseType = 3;
			result.phaseCode = 301;
			result.dayInPhase = 1;
			result.description = "前易孕期第一天";
			result.phaseLength = 5;
		} else if (today.equals(afterOvulationStart)) {
			result.phaseType = 3;
			result.phaseCode = 303;
			result.dayInPhase = 4;
			result.description = "后排卵日第4天";
			result.phaseLength = 4;
		} else if (today.after(currentCycleStart) && today.before(currentCycleEnd)) {
			result.phaseType = 1;
			result.phaseCode = 101;
			result.dayInPhase = daysBetween(currentCycleStart, today);
			result.description = "月经期第" + result.dayInPhase + "天";
			result.phaseLength = periodLength;
		} else if (today.after(currentCycleEnd) && today.before(beforeOvulationStart)) {
			result.phaseType = 2;
			result.phaseCode = 201;
			// Counts from the period end without the +1, so in the example above day 8 is
			// front-safe day 2.
			result.dayInPhase = DateUtils3.daysBetween(currentCycleEnd, today);
			result.description = "前安全期第" + result.dayInPhase + "天";
			result.phaseLength = DateUtils3.daysBetween(currentCycleEnd, beforeOvulationStart) - 1;
		} else if (today.after(beforeOvulationStart) && today.before(ovulationEnd)) {
			result.phaseType = 3;
			result.phaseCode = 301;
			result.description = "前易孕期第" + (result.dayInPhase = daysBetween(beforeOvulationStart, today));
			result.phaseLength = DateUtils3.daysBetween(beforeOvulationStart, ovulationEnd);
		} else if (today.after(ovulationEnd) && today.before(afterOvulationStart)) {
			result.phaseType = 3;
			result.phaseCode = 303;
			result.description = "后易孕期第" + (result.dayInPhase = DateUtils3.daysBetween(ovulationEnd, today));
			result.phaseLength = DateUtils3.daysBetween(ovulationEnd, afterOvulationStart);
		} else {
			result.phaseType = 2;
			result.phaseCode = 202;
			result.description = "后安全期第：" + (result.dayInPhase = DateUtils3.daysBetween(afterOvulationStart, today)) + "天";
			result.phaseLength = DateUtils3.daysBetween(afterOvulationStart, nextPeriodStart) - 1;
		}
		return result;
	}

	/**
	 * 分析指定日期的状态
	 * 
	 * @param context
	 * @param date
	 */
	public CycleStatus(Context context, Date date) {
		load(context, date);
	}

	/**
	 * 
	 * @param cycleLength
	 * @param lastPeriodStart
	 * @param periodLength
	 */
	public CycleStatus(int cycleLength, Date lastPeriodStart, int periodLength) {
		// Uses the supplied values without reading stored settings and evaluates today.
		assign(cycleLength, lastPeriodStart, periodLength, DateUtils3.getTodayDate());
	}

	/**
	 * 
	 * @param cycleLength
	 * @param lastPeriodStart
	 * @param periodLength
	 * @param date
	 */
	public CycleStatus(int cycleLength, Date lastPeriodStart, int periodLength, Date date) {
		assign(cycleLength, lastPeriodStart, periodLength, date);
	}
}
