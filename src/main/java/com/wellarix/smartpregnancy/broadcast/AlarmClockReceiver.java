/*
 * Shows reminder notifications when alarm broadcasts arrive, choosing the reminder by the intent's
 * action. Each dated branch reads a stored time that begins with yyyyMMdd from SyncInfoPrefs under
 * its own key. It shows only when that date, or a window around it, fits today, and several
 * branches also require a clock no later than 09:10. The fifteen-day, menstruation and ovulation
 * branches can then call AlarmScheduler to arm their next alarm.
 */
package com.wellarix.smartpregnancy.broadcast;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.AlarmScheduler;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.NotificationUtil;

import java.util.Calendar;

/**
 * 闹钟的广播接收者
 */
public class AlarmClockReceiver extends BroadcastReceiver {

	public static final String actionPrefix = "com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.";
	
	public static final String actionThreeDay = actionPrefix+"threeDay";
	public static final String actionSevenDay = actionPrefix+"sevenDay";
	public static final String actionFifteenDay = actionPrefix+"fifteenDay";
	public static final String actionRepeatRemind = actionPrefix + "repeatRemindAction";
	
	//月经日提示
	public static final String actionMenstruationRemind = actionPrefix + "menstruationRemindAction";
	
	//排卵期提示（ovulation）
	public static final String actionBeforeThreeDays = actionPrefix + "BeforeThreDaysAction";
	
	public static final String actionTwoDaysAgo = actionPrefix + "TwoDaysAgoAction";
	
	public static final String actionPreviousDay = actionPrefix + "PreviousDayAction";
	
	public static final String actionOvulationDay = actionPrefix + "OvulationDayAction";
	
	public static final String actionAfterOneDay = actionPrefix + "AfterOneDayAction";
	
	public static final String actionAfterTwoDays = actionPrefix + "AfterTwoDaysAction";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		String currentYyyymmddhhmmss = DateUtils3.getCurrentCompactTime();
		// Characters 8 to 11 of the compact yyyyMMddHHmmss time are hour and minute, so 09:05
		// becomes 905 and the later checks against 910 pass only up to 09:10.
		int currentHhmm = Integer.parseInt(currentYyyymmddhhmmss.substring(8, 12));
		String currentDateStr = DateUtils3.getTodayString();
		if (actionThreeDay.equals(action)) {
			String oldMinimumTime = SyncInfoPrefs.getString(context, "alarmTimeKey");
			// substring(0, 8) below needs eight characters, so a missing or shorter stored value
			// ends the broadcast silently.
			if (TextUtils.isEmpty(oldMinimumTime) || oldMinimumTime.length()<=7) {
				return;
			}
			String oldMinimumDateStr = oldMinimumTime.substring(0, 8);
			// The stored date prefix is compared as text with DateUtils3.getTodayString(), so both
			// must use the same date format for the reminder to show.
			if (currentDateStr.equals(oldMinimumDateStr) && currentHhmm <= 910 ) {
				NotificationUtil.showNotification(context, "Himama使用提醒", "3天没有同步基础体温了，间隔太久就不能准确推算排卵日喽", 0);
			}
		}else if (actionSevenDay.equals(action)) {
			String oldMinimumTime = SyncInfoPrefs.getString(context, "7alarmTime");
			if (TextUtils.isEmpty(oldMinimumTime) || oldMinimumTime.length()<=7) {
				return;
			}
			String oldMinimumDateStr = oldMinimumTime.substring(0, 8);
			if (currentDateStr.equals(oldMinimumDateStr) && currentHhmm <= 910 ) {
				NotificationUtil.showNotification(context, "Himama使用提醒", "7天没有同步基础体温了，间隔太久就不能准确推算排卵日喽", 0);
			}
		}else if (actionFifteenDay.equals(action)) {
			String oldMinimumTime = SyncInfoPrefs.getString(context, "alarmTime");
			String dateStr = DateUtils3.getTodayString();
			if (TextUtils.isEmpty(oldMinimumTime) || oldMinimumTime.length()<=7) {
				return;
			}
			String oldMinimumDateStr = oldMinimumTime.substring(0, 8);
			int diffDays = DateUtils3.daysBetweenStrings(oldMinimumDateStr, dateStr);
			// Shows on days 15, 30, 45 and so on after the stored date; day 0 and any negative
			// difference show nothing and do not re-arm the alarm.
			if (diffDays > 0 && diffDays % 15 == 0) {//15天开始提醒，并且以后没満15天提醒1次
				NotificationUtil.showNotification(context, "Himama使用提醒", "接好孕啦！himama中又多了一名准妈妈，为您传递好孕", 0);
				//重新设置15天的提醒
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				new AlarmScheduler().setFifteenDayAlarm(alarmManager, context, true);
			}
		}else if(actionMenstruationRemind.equals(action)){
			String oldMinimumTime = SyncInfoPrefs.getString(context,"MenstruationTime");
			if (TextUtils.isEmpty(oldMinimumTime) || oldMinimumTime.length()<=7) {
				return;
			}
			String oldMinimumDateStr = oldMinimumTime.substring(0, 8);
			if (currentDateStr.equals(oldMinimumDateStr) && currentHhmm <= 910 ) {
				NotificationUtil.showNotification(context, "月经日提醒", "例假快来了，别吃冰淇淋喽~", 1);
				// Both branches amount to the stored cycle count plus one (0 becomes 1, 3 becomes
				// 4), and the next reminder is scheduled only after a notification was shown.
				int cycleNumber = SyncInfoPrefs.getInt(context,"numberKey");
				if(cycleNumber==0){
					cycleNumber = 1;
				}else {
					cycleNumber = cycleNumber + 1;
				}
				AlarmScheduler.setMenstruationRemindByCycle(context,cycleNumber,true);
			}
		}else if (actionBeforeThreeDays.equals(action) ||
				actionTwoDaysAgo.equals(action) ||
				actionPreviousDay.equals(action) ||
				actionOvulationDay.equals(action) ||
				actionAfterOneDay.equals(action) ||
				actionAfterTwoDays.equals(action)) {
			String oldMinimumTime = SyncInfoPrefs.getString(context, "OvulationDayTime");
			Calendar calendar  = Calendar.getInstance();
			// With no stored ovulation time the calendar stays at now, so the window below always
			// contains today.
			if (!TextUtils.isEmpty(oldMinimumTime)) {
				calendar.setTime(DateUtils3.parseCompactDateTime(oldMinimumTime));
			}
			calendar.add(Calendar.DATE, -3);
			String startTime = DateUtils3.formatWithPattern(calendar.getTime(), "yyyyMMddHHmmss");
			// Starting from the ovulation day, minus 3 then plus 5 gives a six-day window from
			// three days before it to two days after it.
			calendar.add(Calendar.DATE, 5);//加5天才能到排卵日+2天
			String endTime = DateUtils3.formatWithPattern(calendar.getTime(), "yyyyMMddHHmmss");
			// Only the yyyyMMdd digits are kept; as numbers these order the same as the dates, so
			// the range check works with plain comparisons.
			long start = Long.parseLong(startTime.substring(0,8));
			long end = Long.parseLong(endTime.substring(0,8));
			long cur = Long.parseLong(currentYyyymmddhhmmss.substring(0,8));
			if(cur>=start && cur<=end){
				if(currentHhmm <= 910 ){
					NotificationUtil.showNotification(context, "排卵期提醒", "进入排卵期了，这几天都是受孕的最佳时机哦", 1);
				}
				// Re-arming runs on the window's last day even after 09:10, since only the
				// notification is gated by the clock.
				if (cur==end){//排卵期最后一天,重新设置提醒
					int vaginalBleedingDay = SyncInfoPrefs.getInt(context, "countKey");
					UserHealthBean.Data healthData = UserHealthStore.getUserHealth(context);
					if(healthData!=null){
						int daysofvaginalBleeding = healthData.menses_cycle;
						// The stored count is advanced by the profile's menses_cycle when a
						// profile exists; a zero cycle adds nothing and a missing profile leaves
						// the count unchanged.
						vaginalBleedingDay += daysofvaginalBleeding==0?0:daysofvaginalBleeding;
					}
					AlarmScheduler.setCountAlarms(context, vaginalBleedingDay,true);
				}
			}
		}
		else if (actionRepeatRemind.equals(action)) {
			Logger.log("设置每天晚上8点定时提醒==", "设置每天晚上8点定时提醒==");
			NotificationUtil.showNotification(context, "Himama佩戴通知消息", "亲，晚上睡觉时不要忘记佩戴设备哦，要确保设备有充足的电量哟~", 0);
		}
	}
}
