/*
 * Schedules and cancels the app's reminder alarms, each a broadcast PendingIntent to
 * AlarmClockReceiver told apart by its action string and request code. The two-argument
 * constructor handles the fixed three-, seven- and fifteen-day reminders and the daily evening
 * reminder. The static methods handle the six alarms around a counted day and the menstruation
 * reminder. Each one-shot alarm cancels its PendingIntent first, then uses setExact on KitKat and
 * later and set before it. State that outlives a call lives in SyncInfoPrefs and in the scheduled
 * alarms.
 */
package com.wellarix.smartpregnancy.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {

  /**
   * Leaves alarmManager null, so an instance built this way can only call setFifteenDayAlarm and
   * setRepeatRemindAlarm, which take the manager as an argument.
   */
  public AlarmScheduler() {
  }

    /**
     * Set only by the two-argument constructor and read by setThreeDayAlarm and setSevenDayAlarm;
     * it stays null after the no-argument constructor.
     */
    private AlarmManager alarmManager;

  /**
   * Does nothing for a null context. The three-, seven- and fifteen-day alarms are rescheduled on
   * every construction, but the daily reminder only once. "repeat_remind_key" is set to 1 after
   * the first scheduling, so later constructions leave the daily alarm as it is. With isOpen false
   * the daily alarm is always cancelled and the key goes back to 0, so the next open schedules it.
   */
  public AlarmScheduler(Context context, boolean isOpen) {
      if (context != null) {

          // Must be assigned before the next two calls, which read the field rather than taking
          // the manager as a parameter.
          alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
          setThreeDayAlarm(context, isOpen);
          setSevenDayAlarm(context, isOpen);
          setFifteenDayAlarm(alarmManager, context, isOpen);
        if (SyncInfoPrefs.getInt(context, "repeat_remind_key") == 0 || !isOpen) {
          // isDelay is false here, so the first daily trigger is today at 20:00.
          setRepeatRemindAlarm(alarmManager, SmartPregnancyApplication.appContext, isOpen, false);
          SyncInfoPrefs.putInt(context, "repeat_remind_key", isOpen ? 1 : 0);
        }
      }
  }

  /**
   * Schedules or cancels the alarm three days before the counted day, under request code 5. Each
   * of the six day alarms pairs its own action with its own request code (5 to 10), so
   * FLAG_UPDATE_CURRENT never lets one replace another. cancel(sender) before scheduling drops any
   * pending trigger of the same alarm. With isOpen false, trigginaTime is ignored.
   */
  public static void setBeforeThreeDaysAlarm(Context context, AlarmManager alarmManager, boolean isOpen, long trigginaTime) {

    Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.BeforeThreDaysAction");
    PendingIntent sender = PendingIntent.getBroadcast(context, 5,
        intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

    if (isOpen) {
      alarmManager.cancel(sender);
      // From KitKat on, set is inexact and may be batched, so setExact keeps the alarm at the
      // given millisecond time; older releases already treat set as exact.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      }

    } else {
      alarmManager.cancel(sender);
    }

  }

  /**
   * Same scheme as setBeforeThreeDaysAlarm, for two days before the counted day, under request
   * code 6.
   */
  public static void setTwoDaysAgoAlarm(Context context, AlarmManager alarmManager, boolean isOpen, long trigginaTime) {
    Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.TwoDaysAgoAction");
    PendingIntent sender = PendingIntent.getBroadcast(context, 6,
        intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);


    if (isOpen) {
      alarmManager.cancel(sender);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      }

    } else {
      alarmManager.cancel(sender);
    }
  }

  /**
   * Same scheme, for the day before, under request code 7.
   */
  public static void setPreviousDayAlarm(Context context, AlarmManager alarmManager, boolean isOpen, long trigginaTime) {
    Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.PreviousDayAction");
    PendingIntent sender = PendingIntent.getBroadcast(context, 7,
        intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);


    if (isOpen) {
      alarmManager.cancel(sender);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      }

    } else {
      alarmManager.cancel(sender);
    }
  }

  /**
   * Same scheme under request code 8, but it also stores the trigger time as a formatted string
   * under OvulationDayTime; it is the only one of the six day alarms that records its time.
   */
  public static void setOvulationAlarm(Context context, AlarmManager alarmManager, boolean isOpen, long trigginaTime) {
    Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.OvulationDayAction");
    PendingIntent sender = PendingIntent.getBroadcast(context, 8,
        intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

    if (isOpen) {
        alarmManager.cancel(sender);
        Date mAlarmDate = new Date(trigginaTime);
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyyMMddhhmmss");
        String timeString = df.format(mAlarmDate);
        // Written only when opening; cancelling leaves the last stored value in place.
        SyncInfoPrefs.putString(context, "OvulationDayTime", timeString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
        }
    } else {
            alarmManager.cancel(sender);
    }
  }

  /**
   * Same scheme, for the day after, under request code 9.
   */
  public static void setAfterOneDayAlarm(Context context, AlarmManager alarmManager, boolean isOpen, long trigginaTime) {
    Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.AfterOneDayAction");
    PendingIntent sender = PendingIntent.getBroadcast(context, 9,
            intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

    if (isOpen) {
      alarmManager.cancel(sender);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      }

    } else {
          alarmManager.cancel(sender);
    }
  }

  /**
   * Same scheme, for two days after, under request code 10; it is the last of the six alarms that
   * setCountAlarms lays out.
   */
  public static void setAfterTwoDaysAlarm(Context context, AlarmManager alarmManager, boolean isOpen, long trigginaTime) {
    Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.AfterTwoDaysAction");
    PendingIntent sender = PendingIntent.getBroadcast(context, 10,
            intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

    if (isOpen) {
      alarmManager.cancel(sender);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, trigginaTime, sender);
      }

    } else {
          alarmManager.cancel(sender);
    }
  }


  /**
   * Schedules the menstruation reminder at 09:00 dayNum days from today, or cancels it. It fetches
   * its own AlarmManager, so it needs no instance. Request code 6542 with its own action keeps it
   * apart from the other alarms.
   */
  public static void setMenstruationAlarm(Context context, boolean isOpen, int dayNum) {
    Intent intentReceiver =
            new Intent(context, AlarmClockReceiver.class);
    intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.menstruationRemindAction");
    AlarmManager am = (AlarmManager) context
            .getSystemService(Context.ALARM_SERVICE);

    PendingIntent sender = PendingIntent.getBroadcast(context, 6542,
            intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

    if (isOpen) {
      am.cancel(sender);
      Calendar calendar=Calendar.getInstance();
      // Moves dayNum days from the current moment; dayNum 0 keeps today.
      calendar.add(Calendar.DAY_OF_MONTH, dayNum);
      // Formatting the day and appending 090000 drops the current time of day, so a call at 15:30
      // with dayNum 4 yields 09:00 four days later.
      calendar.setTime(DateUtils3.parseCompactDateTime(DateUtils3.formatAsDay(calendar.getTime())+"090000"));
      Date mAlarmDate = new Date(calendar.getTimeInMillis());
      SimpleDateFormat df = new SimpleDateFormat(
              "yyyyMMddhhmmss");
      // Records the trigger time under MenstruationTime before the alarm is set.
      SyncInfoPrefs.putString(context, "MenstruationTime", df.format(mAlarmDate));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
      } else {
          am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
      }
    } else {
          am.cancel(sender);
    }
  }

  /**
   * Finds the next menstruation start from the stored user health data and sets the reminder one
   * day earlier than that start. Does nothing unless health data exists with a non-zero
   * menses_date and menses_cycle. i is stored under numberKey and is the number of whole cycles a
   * past start date is moved forward.
   */
  public static void setMenstruationRemindByCycle(Context context, int i, boolean isOpen){

    UserHealthBean.Data userHealthData = UserHealthStore.getUserHealth(context);
    if(userHealthData != null && userHealthData.menses_date != 0 && userHealthData.menses_cycle != 0){

      Calendar calendar = Calendar.getInstance();

      calendar.setTime(DateUtils3.parseDate(String.valueOf(userHealthData.menses_date)));

      SyncInfoPrefs.putInt(context, "numberKey", i);

      // Both day strings are parsed as integers and compared by value. Only a start day
      // numerically below today's is moved forward, by menses_cycle times i days; a cycle of 28
      // with i of 2 adds 56 days.
      if(Integer.parseInt(DateUtils3.formatAsDay(calendar.getTime())) < Integer.parseInt(DateUtils3.getTodayString())){
        calendar.add(Calendar.DAY_OF_MONTH,userHealthData.menses_cycle * i);
      }

      String day = DateUtils3.formatAsDay(calendar.getTime());

      // count is the day difference between today and the start day, as returned by
      // daysBetweenStrings.
      int count = DateUtils3.daysBetweenStrings(DateUtils3.getTodayString(), day);

      // Only a positive count schedules anything; a zero or negative count leaves any earlier
      // reminder untouched, even when isOpen is false. A count of 5 becomes 4, and
      // setMenstruationAlarm sets 09:00 four days from today.
      if (count > 0) {
        count--;

        setMenstruationAlarm(context, isOpen, count);
      }
    }



  }

  /**
   * Lays out six alarms, each at 09:00 and one day apart: three days before, two days before and
   * one day before a target day, the target day, one day after and two days after. The target
   * alarm always falls on today plus count. For count 0 to 3, alarms whose days would lie before
   * today are left out, so count 1 starts with the day-before alarm today. With isOpen true, a
   * count of -1 does nothing.
   */
  public static void setCountAlarms(Context context, int count, boolean isOpen) {

      AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      if (isOpen) {
          if (count != -1) {
              Calendar mCalendar = Calendar.getInstance();
              // Every branch starts from today at 09:00.
              mCalendar.setTime(DateUtils3.parseCompactDateTime(DateUtils3.getTodayString()+"090000"));
              // Stored before scheduling, and only when opening with a count other than -1.
              SyncInfoPrefs.putInt(context, "countKey", count);
              if (count == 0) {
                  setOvulationAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterOneDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterTwoDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
              } else if (count == 1) {
                  setPreviousDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setOvulationAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterOneDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterTwoDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
              } else if (count == 2) {
                  setTwoDaysAgoAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setPreviousDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setOvulationAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterOneDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterTwoDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
              } else if (count == 3) {
                  setBeforeThreeDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setTwoDaysAgoAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setPreviousDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setOvulationAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterOneDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterTwoDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
              } else {
                  // Any count not matched above reaches this branch. It starts three days before
                  // the target, so count 5 places the first alarm at today plus 2 and the target
                  // alarm at today plus 5.
                  mCalendar.add(Calendar.DATE, count);
                  mCalendar.add(Calendar.DATE, -3);
                  setBeforeThreeDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setTwoDaysAgoAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setPreviousDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setOvulationAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterOneDayAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
                  mCalendar.add(Calendar.DATE, 1);
                  setAfterTwoDaysAlarm(context, alarmManager, isOpen, mCalendar.getTimeInMillis());
              }
          }
      } else {
          // Closing cancels all six; the 0 time is never used, because each method only cancels
          // when isOpen is false. countKey and OvulationDayTime keep their last values.
          setBeforeThreeDaysAlarm(context, alarmManager, isOpen,0);
          setTwoDaysAgoAlarm(context, alarmManager, isOpen,0);
          setPreviousDayAlarm(context, alarmManager, isOpen,0);
          setOvulationAlarm(context, alarmManager, isOpen,0);
          setAfterOneDayAlarm(context, alarmManager, isOpen,0);
          setAfterTwoDaysAlarm(context, alarmManager, isOpen,0);
      }
  }


    /**
     * Schedules the seven-day reminder at 09:00 seven days from today under request code 4536, or
     * cancels it, using the alarmManager field. It records the time under 7alarmTime after
     * scheduling rather than before.
     */
    private void setSevenDayAlarm(Context context, boolean isOpen) {
        Intent intentReceiver =
                new Intent(context, AlarmClockReceiver.class);
        intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.sevenDay");
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and builds a new one, so
        // holders of the old one can no longer send it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 4536,
                intentReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
        if (isOpen) {
            alarmManager.cancel(sender);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(DateUtils3.parseCompactDateTime(DateUtils3.getTodayString()+"090000"));
            mCalendar.add(Calendar.DATE, 7);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), sender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), sender);
            }

            Date mAlarmDate = new Date(mCalendar.getTimeInMillis());
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyyMMddhhmmss");
            String timeString = df.format(mAlarmDate);
            SyncInfoPrefs.putString(context, "7alarmTime", timeString);
        } else {
            alarmManager.cancel(sender);
        }
    }

    /**
     * Schedules the three-day reminder at 09:00 three days from today under request code 1234,
     * storing the time under alarmTimeKey before scheduling.
     */
    private void setThreeDayAlarm(Context context, boolean isOpen) {
        Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
        intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.threeDay");
        PendingIntent sender = PendingIntent.getBroadcast(context, 1234,
                intentReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
        if (isOpen) {
            alarmManager.cancel(sender);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils3.parseCompactDateTime(DateUtils3.getTodayString()+"090000"));
            calendar.add(Calendar.DATE, 3);
            Date mAlarmDate = new Date(calendar.getTimeInMillis());
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyyMMddhhmmss");
            String timeString = df.format(mAlarmDate);
            SyncInfoPrefs.putString(context, "alarmTimeKey", timeString);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
        } else {
            alarmManager.cancel(sender);
        }
    }

    /**
     * 闹钟15天提醒
     */
    public void setFifteenDayAlarm(AlarmManager alarmManager, Context context, boolean isOpen) {
        // Takes the manager as a parameter, unlike the three- and seven-day reminders, so it also
        // works on an instance from the no-argument constructor.
        Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
        intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.fifteenDay");
        PendingIntent sender = PendingIntent.getBroadcast(context, 7845,
                intentReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
        if (isOpen) {
            alarmManager.cancel(sender);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(DateUtils3.parseCompactDateTime(DateUtils3.getTodayString()+"090000"));
            Date mAlarmDate = new Date(mCalendar.getTimeInMillis());
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
            String timeString = df.format(mAlarmDate);
            // alarmTime holds today at 09:00, captured before the 15 days are added, not the
            // trigger time.
            SyncInfoPrefs.putString(context, "alarmTime", timeString);
            // Forces 09:00:00.000 before adding 15 days, so the alarm fires at 09:00 fifteen days
            // from today.
            mCalendar.set(Calendar.HOUR_OF_DAY,9);
            mCalendar.set(Calendar.MINUTE,0);
            mCalendar.set(Calendar.SECOND,0);
            mCalendar.set(Calendar.MILLISECOND,0);
            mCalendar.add(Calendar.DATE,15);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), sender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), sender);
            }
        } else {
            alarmManager.cancel(sender);
        }
    }


    /**
     * Sets the daily reminder at 20:00, repeating every INTERVAL_DAY, or cancels it when isOpen is
     * false. isDelay moves the first trigger to tomorrow. Without it, a call after 20:00 gives a
     * first trigger in the past, which AlarmManager fires right away.
     */
    public void setRepeatRemindAlarm(AlarmManager alarmManager,Context context, boolean isOpen, boolean isDelay) {
        Intent intentReceiver = new Intent(context, AlarmClockReceiver.class);
        intentReceiver.setAction("com.wellarix.smartpregnancy.broadcast.AlarmClockReceiver.repeatRemindAction");
        PendingIntent sender = PendingIntent.getBroadcast(context, 17,
                intentReceiver, PendingIntent.FLAG_CANCEL_CURRENT);

        if (!isOpen) {
            alarmManager.cancel(sender);
            return;
        }
        // Cancelled before rescheduling, so request code 17 holds only one repeating series.
        alarmManager.cancel(sender);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.set(Calendar.HOUR_OF_DAY,20);
        mCalendar.set(Calendar.MINUTE,0);
        mCalendar.set(Calendar.SECOND,0);
        mCalendar.set(Calendar.MILLISECOND,0);

        if (isDelay) {
            mCalendar.add(Calendar.DATE,1);
        }

        Logger.debug("设置每天晚上8点定时提醒==","设置每天晚上8点定时提醒=="+DateUtils3.formatWithPattern(mCalendar.getTime(),"yyyyMMddHHmmss"));
        // setRepeating is inexact from KitKat on, so unlike the one-shot alarms the daily trigger
        // may drift within its delivery window.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

}
