/*
 * Derives menstrual-cycle dates from the user's stored health settings. The constructor reads the
 * cycle length, period length and last period start once, so an existing instance does not see
 * later changes to those settings. getNextPeriodStart projects the start of the current cycle from
 * the saved date, and getOvulationDate and getFloatDay build on its result. getPeriodDate and
 * getOvulationDate read the second-to-last entry of a Status array, so that array needs at least
 * two entries. Day strings are compared by parsing them as numbers.
 */
package com.wellarix.smartpregnancy.calendar;

import android.content.Context;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.jnibean.Status;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean.Data;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.util.Calendar;
import java.util.Date;

public class CycleCalculator2 {

	/**
	 * Captured once at construction; getOvulationDate declares a local of the same name and does
	 * not read this field.
	 */
	public String today;
	/**
	 * Stays zero when no cycle-length setting is stored, and getNextPeriodStart treats zero as
	 * unknown.
	 */
	private int cycleLength;
	/**
	 * Stays null when no last-period date is stored, which makes getNextPeriodStart return null.
	 */
	private Date lastPeriodDate;
	private int periodDays;

	public CycleCalculator2(Context context) {
		today = DateUtils3.getTodayString();
		loadSettings(context);
	}

	private void loadSettings(Context context) {
		MenstruationDay cycle = UserHealthStore.getMenstruationRange(context);
		DateBean theBean = UserHealthStore.getLastMenstruationDate(context);
		MenstruationDay theDay = UserHealthStore.getMenstruationDay(context);
		if (cycle != null && !TextUtils.isEmpty(cycle.value)) {
			// The stored value carries the 天 suffix, which is stripped before parsing: "28天" gives
			// 28. Any other non-numeric text throws NumberFormatException out of the constructor.
			cycleLength = Integer.valueOf(cycle.value.replace("天", ""));
		}
		if (theBean != null) {
			int years = theBean.years;
			// The stored month is zero-based, so one is added before formatting.
			int months = theBean.monthOfYears + 1;
			int days = theBean.dayOfMonths;

			// Month and day are zero-padded so the string is four-digit year, two-digit month,
			// two-digit day: month 3 and day 5 become "03" and "05".
			String tmpM = months <= 9 ? "0" + months : months + "";
			String tmpD = days <= 9 ? "0" + days : "" + days;

			String date = years + tmpM + tmpD;
			lastPeriodDate = DateUtils3.parseDate(date);
		}
		if (theDay != null && !TextUtils.isEmpty(theDay.value)) {
			periodDays = Integer.valueOf(theDay.value.replace("天", ""));
		}
	}

	public String getPeriodDate(Status[] periods) {
		String p = null; // 月经日
		// The entry at length-2 is paired with yesterday's date, so the result is yesterday as a
		// day string when that entry is flagged as a period day, and null otherwise.
		if (periods[periods.length - 2].menstruation == 1) {
			Calendar tmp = Calendar.getInstance();
			tmp.add(Calendar.DAY_OF_MONTH, -1);
			p = DateUtils3.formatAsDay(tmp.getTime());
		}
		return p;
	}

	public Date getLastPeriodDate() {
		return lastPeriodDate;
	}

	public int getPeriodDays() {
		return periodDays;
	}

	public int getCycleLength() {
		return cycleLength;
	}

	public String getOvulationDate(Status[] periods) {
		String o = null;
		// The same length-2 entry is checked, here for the ovulation flag.
		if (periods[periods.length - 2].ovulation == 1) {
			Calendar tmp = Calendar.getInstance();
			tmp.add(Calendar.DAY_OF_MONTH, -1);
			o = DateUtils3.formatAsDay(tmp.getTime());
			// 排卵日
		}
		// The flagged yesterday is returned only if it comes before the end of the projected
		// period, which is the projected start plus period days. For example, with the start on
		// day N and 5 period days, yesterday must be earlier than N+5; otherwise, or with no
		// projection, the result is null.
		Date nextStart = getNextPeriodStart();
		if (nextStart == null) {
			return null;
		}
		Calendar tmp = Calendar.getInstance();
		tmp.setTime(nextStart);
		tmp.add(Calendar.DAY_OF_MONTH, getPeriodDays());
		long today = Long.parseLong(DateUtils3.formatAsDay(tmp.getTime()));
		if ((!TextUtils.isEmpty(o) && today < Long.parseLong(o))) {
			return o;
		} else {
			return null;
		}

	}

	/**
	 * The result lies 1 to period days before today, and a day exactly on a boundary closes the
	 * earlier cycle. For example, with period 28: 60 days gives +56 and 56 days gives +28. Returns
	 * null without a saved date or cycle length, or when today is not after that date.
	 */
	public Date getNextPeriodStart() {
		Date parsedDate=getLastPeriodDate();
		if(parsedDate==null){
			return null;
		}
		Date current = DateUtils3.getTodayDate();
		int period = getCycleLength();
		if (period <= 0) {
			return null;
		}
		int days = DateUtils3.daysBetween(parsedDate, current);
		if (days > 0) {
			int first = days % period;
			int multi = days / period;
			if(days<=period){
				return parsedDate;
			}
			if(first==0){
				return DateUtils3.addDays(parsedDate, --multi * period);
			}else{
				return DateUtils3.addDays(parsedDate, multi * period);
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取浮动天数
	 */
	public String getFloatDay(Context context, String tag_date) {
		MensesLawBean law = null;
		// Fallback count returned when there is no projection or stored rule, and also whenever a
		// computed count is below 6.
		String tmpFirst = "6";// 暂定6
		Date nextStart = getNextPeriodStart();
		if (nextStart == null) {
			return tmpFirst;
		}
		Calendar defaultCalc = Calendar.getInstance();
		defaultCalc.setTime(nextStart);
		// Projected current-cycle start, kept as the reference for the distance computed when
		// tag_date falls in the window.
		String defaultCountFirst = DateUtils3.formatAsDay(defaultCalc.getTime());
		String tmpLast = null;

		law = UserHealthStore.getMensesLaw(context);

		Data data = UserHealthStore.getUserHealth(context);
		// A positive float_day from the saved health data overrides the stored rule; otherwise the
		// rule's value has its 天 suffix stripped.
		if (data != null && data.float_day > 0) {
			law = new MensesLawBean();
			law.float_day = String.valueOf(data.float_day);
		} else if (law != null) {
			law.float_day = law.float_day.replace("天", "");
		}
		// From here defaultCalc points at the next projected start, one cycle after the current
		// one.
		defaultCalc.add(Calendar.DAY_OF_MONTH, getCycleLength());
		// 取下次月经开始去
		if (TextUtils.isEmpty(tag_date)) {
			if (law != null) {
				return law.float_day;
			}
			return tmpFirst;
		}
		try {
			if (law != null) {
				// The window spans float_day days on each side of the next start. With the next
				// start on day N and float_day 3, the calendar moves to N-3 and then to N+3.
				defaultCalc.add(Calendar.DAY_OF_MONTH,-Integer.parseInt(law.float_day));
				String tmpFirstBeyond = DateUtils3.formatAsDay(defaultCalc.getTime());

				defaultCalc.add(Calendar.DAY_OF_MONTH,Integer.parseInt(law.float_day) * 2);
				String tmpLastBeyond = DateUtils3.formatAsDay(defaultCalc.getTime());

				long kk = Long.parseLong(tag_date);
				if (kk >= Long.parseLong(tmpFirstBeyond) && kk <= Long.parseLong(tmpLastBeyond)) {
					// Inside the window the result is the distance from the current start to
					// tag_date minus the cycle length, with the sign dropped. The saved
					// menses_cycle is used if it is positive, otherwise the settings value. For
					// example, 31 days with cycle 28 gives 3, which is below 6, so "6" is
					// returned. If the saved health data is null here, the exception is caught
					// below and "6" is returned.
					int defaultDiff = DateUtils3.daysBetweenStrings(defaultCountFirst, tag_date);
					int menDifff = UserHealthStore.getUserHealth(context).menses_cycle;
					if (menDifff > 0) {
						tmpLast = "" + (defaultDiff - menDifff);
					} else {
						tmpLast = defaultDiff - getCycleLength() + "";
					}//校验
					try {
						tmpLast=tmpLast.replace("-", "");
						int j = Integer.parseInt(tmpLast);
						if (j < 6) {
							return tmpFirst;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return tmpLast;
				} else {
					// Outside the window the rule's count is returned unchanged.
					return law.float_day;
				}
			}
		} catch (Exception e) {
			// A non-numeric float_day or tag_date ends up here and falls back to the "6" default.
			e.printStackTrace();
		}
		return tmpFirst;

	}
}
