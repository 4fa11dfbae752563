/*
 * Drives the app's home screen: a pager of inferred cycle days, a panel describing the selected
 * day, a health-status card and a banner showing device connection and sync progress. Paging,
 * broadcasts and push messages change selectedDate, and updateDisplay renders that date from the
 * temperature, sleep and cycle stores. loadStatus runs StatusLoadTask only when the newest
 * temperature record is today's. Its background step builds a temperature window and calls the
 * native analyser, then onPostExecute persists the chosen period date, cycle length and float day
 * through loadMensesStatus and saveMensesData. onCreate registers the broadcast receiver and
 * onDestroy removes it. onCreateView binds views and timeout runnables, and onViewCreated sets
 * temperatureDao, which loadStatus needs before it can run.
 */
package com.wellarix.smartpregnancy.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.CalendarShowActivity;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.activity.account.UserLoginActivity;
import com.wellarix.smartpregnancy.activity.commensetting.UserBaseInfoSettingActivity;
import com.wellarix.smartpregnancy.activity.device.MyDeviceActivity;
import com.wellarix.smartpregnancy.activity.device.MyDeviceBoundActivity;
import com.wellarix.smartpregnancy.activity.health.BBTListActivity;
import com.wellarix.smartpregnancy.activity.health.CanDoActivity;
import com.wellarix.smartpregnancy.activity.health.EmotionActivity;
import com.wellarix.smartpregnancy.activity.health.HealthStatusActivity;
import com.wellarix.smartpregnancy.activity.health.SleepStatusActivity;
import com.wellarix.smartpregnancy.activity.health.TemperatureAnalyseActivity;
import com.wellarix.smartpregnancy.activity.knowledge.KnowledgeActivity;
import com.wellarix.smartpregnancy.activity.springrain.SearchHelpOnLineActivity;
import com.wellarix.smartpregnancy.broadcast.RemindReceiver;
import com.wellarix.smartpregnancy.calendar.CycleCalculator2;
import com.wellarix.smartpregnancy.calendar.CycleCalculator3;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.bbt.ViewAnimations;
import com.wellarix.smartpregnancy.bbt.CycleStatus;
import com.wellarix.smartpregnancy.bbt.HealthStatusCache;
import com.wellarix.smartpregnancy.ovulation.CycleDay;
import com.wellarix.smartpregnancy.ovulation.TempRecord;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MeFragmentTipInfo;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.SleepStateInfo;
import com.wellarix.smartpregnancy.entity.UserCycleInferBean;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.DeviceStatus;
import com.wellarix.smartpregnancy.entity.jnibean.Status;
import com.wellarix.smartpregnancy.entity.jnibean.TotalStatus;
import com.wellarix.smartpregnancy.entity.net.EmotionBean;
import com.wellarix.smartpregnancy.entity.net.HealthStatusBean;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.RemindBean;
import com.wellarix.smartpregnancy.entity.net.SubListBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.jni.JNI;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.prefs.CommonSettingPrefs;
import com.wellarix.smartpregnancy.prefs.RedDotStore;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.pulltorefresh.library.PullToRefreshBase;
import com.wellarix.smartpregnancy.pulltorefresh.library.PullToRefreshScrollView;
import com.wellarix.smartpregnancy.utils.AlarmScheduler;
import com.wellarix.smartpregnancy.utils.CalendarNoteComparator;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;
import com.wellarix.smartpregnancy.view.ToastUtils;
import com.wellarix.smartpregnancy.widget.transformer.PageTransformer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to the pull-to-refresh scroll view in three ways. A pull from the top opens the
 * calendar, a pull from the bottom swaps the footer animation, and reaching the top or bottom of
 * the scroll changes the pull labels to match.
 */
public class MeFragment extends BaseFragment implements PullToRefreshBase.OnPullEventListener<ScrollView>, PullToRefreshBase.OnRefreshListener<ScrollView>, PullToRefreshScrollView.ScrollListener
{
    static int maxRefreshTimes = 5;

    /**
     * This count is static, so every instance of the fragment shares it. resetState sets it back
     * to zero together with the pending-sync counters.
     */
    static int refreshTimes = 0;

    public static String pagerDateKey = "ME_PAGER_DATE";

    /**
     * resetState clears this field; nothing else shown here writes it.
     */
    String mensesDate;

    private View rootView;

    private PullToRefreshScrollView pullRefreshView;

    private LinearLayout homeOvulationLayout;

    private LinearLayout healthStatusLayout;

    private TextView healthStatusTitle;

    private TextView healthStatusBrief;

    private TextView timeText;

    private ImageView ovulationImage;

    private TextView currentCycleText;

    private ImageView returnTodayImage;

    private TextView ovulationText;

    private TextView nextOvulationText;

    private TextView bbtText;

    private LinearLayout emotionLayout;

    private LinearLayout sleepStatusLayout;

    private TextView ovulationRedText;

    private TextView sleepRedText;

    private TextView sleepTitleText;

    private TextView sleepBriefText;

    private Button knowledgeButton;

    private LinearLayout knowledgeLayout;

    private Button doctorButton;

    private LinearLayout doctorLayout;

    private LinearLayout searchLayout;

    private LinearLayout canDoLayout;

    private PullToRefreshBase.Mode pullMode;

    private JNI jni;

    private TemperatureDao temperatureDao;

    /**
     * Holds the 120 000 ms connect timeout that showConnecting posts. showSyncing, the two failure
     * views and hideDeviceStatus remove it.
     */
    private Handler connectHandler = new Handler();

    /**
     * Holds the 600 000 ms sync timeout that showSyncing posts. showSyncDone, the two failure
     * views and hideDeviceStatus remove it.
     */
    private Handler syncHandler = new Handler();

    /**
     * Set before the code moves the pager itself (refreshDateList, return-to-today) so that the
     * next edge check in onPageChanged shows no toast. The first edge branch that reads it
     * consumes it by setting it back to false.
     */
    private boolean skipNextToast = false;

    /**
     * Filled by refreshHealthStatus from the cached health-status table. While it is null, a tap
     * on the health card opens nothing.
     */
    private HealthStatusBean healthStatusBean = null;

    /**
     * The emotion card opens EmotionActivity only when this is non-null; it is never assigned in
     * the code shown.
     */
    private EmotionBean emotionBean;

    /**
     * The can-do card opens CanDoActivity with this bean's url and title only when it is non-null.
     */
    private RemindBean remindBean;

    /**
     * Backs the pager adapter. refreshDateList clears and refills this same list object rather
     * than replacing it, because the adapter reads it by reference. The last entry is the newest
     * day: return-to-today jumps to it and the right arrow stops there.
     */
    private List<UserCycleInferBean> cycleList = new ArrayList<UserCycleInferBean>();

    /**
     * Flips on each pull from the bottom so the footer alternates between its two loading
     * drawables.
     */
    boolean upLoadingShown = false;

    /**
     * Set whenever the user moves to an earlier page, either by swipe (onPageChanged) or by the
     * left arrow. reportPagesChanged sends it with pastPageCount as one analytics event and then
     * clears both.
     */
    private boolean wentToPastPages = false;

    private int pastPageCount = 0;

    private PagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Written on the background thread by StatusLoadTask.doInBackground and read afterwards on the
     * main thread by onPostExecute, calcSymptom and refreshHealthStatus. It is null when history
     * is too short or the latest stretch has missing readings.
     */
    private TotalStatus totalStatus = null;

    private MeBroadCast broadcastReceiver;

    /** 连接超时**/
    public Runnable connectTimeoutTask;

    /**同步超时**/
    public Runnable syncTimeoutTask;

    private ImageView scrollLeftImage;
    private ImageView scrollRightImage;
    private CalendarNotesDao remindDao;

    private ImageButton calendarButton;

    UserLoginInfo userLoginInfo;

    private MeFragmentTipInfo tipInfo = new MeFragmentTipInfo();

    /**
     * Ovulation date taken from the last native analysis. While it is non-empty, updateDisplay
     * shows the today-is-ovulation-day text for every selected date instead of the countdown.
     */
    private String ovulationDay = null;

    /**
     * Pager position of the date on screen. Both onPageChanged and the arrow buttons update it.
     */
    private int currentIndex;

    /**
     * Date the panel currently shows. The sleep card formats it as yyyyMMdd and passes it to
     * SleepStatusActivity.
     */
    private Date selectedDate = null;

    private CycleCalculator2 cycleCalculator;

    /**
     * Previous pager position. onPageChanged compares it with the new position to detect a move to
     * an earlier day.
     */
    private int lastIndex = 0;

    /**
     * Creates the three runnables that the handlers post and remove. It must run before
     * hideDeviceStatus or any show* method, because those remove or post these exact instances.
     * initState calls it first for that reason.
     */
    private void initTasks()
    {
        pendingSyncTask = new PendingSyncTask(this);
        connectTimeoutTask = new ConnectTimeoutTask(this);
        syncTimeoutTask = new SyncTimeoutTask(this);
    }

    /**
     * Reads the login state again from preferences on every call and caches the record in
     * userLoginInfo, so a login or logout in another screen is seen at the next tap.
     */
    private boolean isLoggedIn()
    {
        userLoginInfo = LoginPrefs.getLoginInfo(activity);
        return userLoginInfo.isLogin;
    }

    private void removeConnectCallbacks()
    {
        if (connectHandler != null)
            connectHandler.removeCallbacks(connectTimeoutTask);
    }

    private void removeSyncCallbacks()
    {
        if (syncHandler != null)
            syncHandler.removeCallbacks(syncTimeoutTask);
    }

    /**
     * pendingSyncHandler is created with the field itself, so no null check is needed here.
     */
    private void removePendingCallbacks()
    {
        pendingSyncHandler.removeCallbacks(pendingSyncTask);
    }

    /**
     * Zeroes the pending-sync counters, including refreshCount, which starts at 30 before the
     * first reset. stopPending and cancelPending both end with this call.
     */
    final void resetState()
    {
        refreshCount = 0;
        syncElapsed = 0;
        refreshTimes = 0;
        mensesDate = null;
    }

    /**
     * onScrollTop uses these labels because at the top of the scroll a pull from the start opens
     * the calendar screen (see onRefresh).
     */
    private void setCalendarPullLabels()
    {
        pullRefreshView.getLoadingLayoutProxy().setPullLabel("下拉切换到日历界面哦~");
        pullRefreshView.getLoadingLayoutProxy().setRefreshingLabel("开始切换");
        pullRefreshView.getLoadingLayoutProxy().setReleaseLabel("松开手就切换啦~");

    }

    /**
     * onScrollBottom uses these labels; a pull from the end only toggles the footer image and
     * opens no screen.
     */
    private void setWelcomePullLabels()
    {
        pullRefreshView.getLoadingLayoutProxy().setPullLabel("      欢迎使用Bloom备孕设备");
        pullRefreshView.getLoadingLayoutProxy().setRefreshingLabel("      欢迎使用Bloom备孕设备");
        pullRefreshView.getLoadingLayoutProxy().setReleaseLabel("      欢迎使用Bloom备孕设备");

    }

    /**
     * Maps the native summary flags to a symptom id, checking them in a fixed order. Null input,
     * or no flag set, gives the default 8. Normal ovulation wins first and gives 7 when pregnant
     * is also 1, otherwise 1. Then ovulation problem gives 2, corpus concentration 3 and corpus
     * function 4. Last, when pregnancy is not suspected but pregnant is 1, the id is 7. Example:
     * normalOvu 0, ovuProblem 1, pregnant 1 gives 2, because the earlier branch wins.
     * refreshHealthStatus repeats the same chain.
     */
    private int calcSymptom(TotalStatus totalStatus2)
    {
        int symptomId = 8;
        if (totalStatus2 != null)
        {
            if (1 == totalStatus2.getNormalOvu())
            {
                if (1 == totalStatus2.getPregnant())
                {
                    symptomId = 7;
                }
                else
                {
                    symptomId = 1;
                }
            }
            else if (1 == totalStatus2.getOvuProblem())
            {
                symptomId = 2;
            }
            else if (1 == totalStatus2.getCorpusConcentration())
            {
                symptomId = 3;
            }
            else if (1 == totalStatus2.getCorpusFunction())
            {
                symptomId = 4;
            }
            else if (1 != totalStatus2.getPregnantSUspected())
            {
                if (1 == totalStatus2.getPregnant())
                {
                    symptomId = 7;
                }
            }
        }
        return symptomId;
    }

    /**
     * Chooses which period start date to persist. It takes a base date (the stored user date, or
     * the calculator's last period) and a cycle length. It accepts the date from the native
     * analysis directly unless that date falls within float days of the next expected period and
     * calendar notes already exist from the window start onward. In that case it keeps the stored
     * server date and float day instead. An empty analysed date saves with delay 0, so
     * saveMensesData keeps the existing float day.
     */
    private void loadMensesStatus(String onceMenstrDate, TotalStatus totalStatus, int DELAY)
    {
        if (!TextUtils.isEmpty(onceMenstrDate))
        {
            Date currentMenstDate = cycleCalculator.getLastPeriodDate();
            int mensesLength = cycleCalculator.getCycleLength();

            MensesLawBean lawData = UserHealthStore.getMensesLaw(activity);

            UserHealthBean.Data userHealthData = UserHealthStore.getUserHealth(activity);

            // Float-day precedence: a user value above 5 wins, then a law value of at least 6,
            // otherwise 6. A user value of exactly 5 therefore falls through to the law value or
            // the default.
            int mMenstrualDelay = 6;
            if (userHealthData.float_day > 5)
            {
                mMenstrualDelay = userHealthData.float_day;
            }
            else if (lawData != null && !TextUtils.isEmpty(lawData.float_day))
            {
                if (Integer.parseInt(lawData.float_day) >= 6)
                {
                	mMenstrualDelay = Integer.parseInt(lawData.float_day);
                }
            }

            // Stored user values override the calculator when non-zero. menses_date is an
            // eight-digit day number, the same form formatAsDay produces, which is what lets the
            // later long comparisons order days correctly.
            if (userHealthData.menses_date != 0)
            {
                currentMenstDate = DateUtils3.parseDate(userHealthData.menses_date + "");
            }
            if (userHealthData.menses_cycle != 0)
            {
                mensesLength = userHealthData.menses_cycle;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentMenstDate);
            // 重置下个月月经日期
            calendar.add(Calendar.DAY_OF_MONTH, mMenstrualDelay + mensesLength);
            // Window upper bound is base + float + cycle days, and the step back below lands at
            // base + cycle − float. Example with base day D, cycle 28, float 6: the window runs
            // from D+22 to D+34.
            long future = Long.parseLong(DateUtils3.formatAsDay(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, mMenstrualDelay * -2);
            String current = DateUtils3.formatAsDay(calendar.getTime());

            long currentDate = Long.parseLong(current);
            long onceDate = Long.parseLong(onceMenstrDate);
            // Both bounds and onceDate are yyyyMMdd numbers, so comparing them as longs compares
            // calendar days.
            if (onceDate >= currentDate && onceDate <= future)
            {
                try
                {
                    // Turns the eight-digit lower bound into the dashed yyyy-MM-dd form that the
                    // notes query takes.
                    String lastMonthDate = new StringBuilder(String.valueOf(current.substring(0, 4))).append("-")
                            .append(current.substring(4, 6)).append("-").append(current.substring(6, 8)).toString();
                    List curentRemindData = remindDao.queryFromTime(lastMonthDate);
                    Collections.sort(curentRemindData, new CalendarNoteComparator());

                    if (curentRemindData != null && curentRemindData.size() > 0)
                    { // 解析的服务器数据要判断。
                        UserHealthBean.Data userHealthData2 = UserHealthStore.getUserHealth(activity);
                        if (userHealthData2 != null)
                        {
                            String serverMenstDate = String.valueOf(userHealthData2.menses_date);
                            if (totalStatus != null)
                            {
                                // Only a cycle longer than 14 days replaces the native value,
                                // matching the same guard in saveMensesData.
                                if (userHealthData2.menses_cycle > 14)
                                    totalStatus.setMensCyc(userHealthData2.menses_cycle);
                            }
                            saveMensesData(serverMenstDate, totalStatus, userHealthData2.float_day);
                        }
                    }
                    else
                    {
                        saveMensesData(onceMenstrDate, totalStatus, DELAY);
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                saveMensesData(onceMenstrDate, totalStatus, DELAY);
            }
        }
        else
        {
            // Delay 0 tells saveMensesData to keep the stored float day, or to set 6 when none is
            // stored.
            saveMensesData(onceMenstrDate, totalStatus, 0);
        }
    }

    /**
     * Redraws the whole info panel for one date from local stores. It covers the date text, the
     * phase label, basal temperature, the ovulation countdown and the next ovulation day, sleep
     * quality, and the shared tipInfo that the day pages display. It never moves the pager, so
     * callers keep selectedDate and the pager in step themselves.
     */
    private void updateDisplay(Date date)
    {
        CycleStatus inferrer = new CycleStatus(activity, date);
        CycleDay cycleInfo = inferrer.buildDayStatus();

        timeText.setText(DateUtils3.formatDate(date, "yyyy.MM.dd"));

        String status = CycleCalculator3.getPhase(DateUtils3.formatDate(date, "yyyyMMdd"));
        // The follicular and luteal labels both display as the safe period, and the pre-ovulation
        // and ovulation-day labels both display as the ovulation period. Any other label is shown
        // as returned.
        if (status.equals(CycleCalculator3.follicularLabel) || status.equals(CycleCalculator3.lutealLabel))
        {
            currentCycleText.setText("安全期");
        }
        else if (status.equals(CycleCalculator3.preOvulationLabel) || status.equals(CycleCalculator3.ovulationDayLabel))
        {
            currentCycleText.setText("排卵期");
        }
        else
        {
            currentCycleText.setText(status);
        }

        TempRecord bbtRecord = getTemperatureRecord(date);
        if (bbtRecord != null && bbtRecord.temperature != 0)
        {
            // Rounds to two decimals: 36.567 × 100 = 3656.7, which rounds to 3657, and 3657 / 100f
            // gives 36.57. A stored 0 counts as no reading.
            bbtText.setText("基础体温:  " + Math.round(bbtRecord.temperature * 100) / 100f + "°C");
        }
        else
        {
            bbtText.setText("基础体温:  _ _");
        }

        SimpleDateFormat ovulationFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String selected = ovulationFormat.format(date);
        // A result of -1 from getDaysUntilFertile means no fertile window could be placed. Such
        // days show the short-cycle advice and an empty next-ovulation line.
        int range = CycleCalculator3.getDaysUntilFertile(selected);

        if (TextUtils.isEmpty(ovulationDay))
        {
            if (range != -1)
            {
                if (range == 0)
                {
                    ovulationText.setText("今天是排卵日");
                }
                else
                {
                    ovulationText.setText("距离排卵日还有" + range + "天");
                }
            }
            else
            {
                ovulationText.setText("月经周期短，请调整生活习惯！");
            }
        }
        else
        {
            ovulationText.setText("今天是排卵日");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String nextOvDay = range == -1 ? "" : String.valueOf(CycleCalculator3.getCalendarAfterOffset(date).get(Calendar.DATE));
        if (nextOvDay == null || nextOvDay.length() == 0)
        {
            nextOvulationText.setText("");
        }
        else if (range + cal.get(Calendar.DATE) > cal.getActualMaximum(Calendar.DATE))
        {
            nextOvulationText.setText("下月排卵日: " + nextOvDay + "日");
        }
        else
        {
            nextOvulationText.setText("当月排卵日: " + nextOvDay + "日");
        }

        SleepStateInfo sleepInfo = getSleepInfo(date);
        if (sleepInfo == null)
        {
            sleepTitleText.setText("睡眠质量:  _ _");
            sleepBriefText.setText("记得坚持佩戴哦");
        }
        else
        {
            sleepTitleText.setText("睡眠质量:  " + sleepInfo.sleepStatus);
            sleepBriefText.setText(formatSleepTime(sleepInfo.totalTime));
        }

        // tipInfo is the single object handed to every DayFragment by CyclePagerAdapter, so
        // filling it here changes what those pages read. The fallback path uses a different date
        // format and fills the other fields with unknown placeholders.
        SubListBean remindData = HealthStatusCache.findPeriodItem(activity, cycleInfo.phaseType, cycleInfo.phaseCode, cycleInfo.dayInPhase);
        if (remindData != null)
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
            tipInfo.date = simpleDateFormat.format(date);
            tipInfo.mood = remindData.emotion_data.brief;
            tipInfo.moodDescUrl = remindData.emotion_data.view_url;
            tipInfo.suitable = remindData.remind_data.suitable_true;
            tipInfo.notSuitable = remindData.remind_data.suitable_false;
        }
        else
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月 dd日", Locale.getDefault());
            tipInfo.date = simpleDateFormat.format(date);
            tipInfo.mood = "未知";
            tipInfo.moodDescUrl = null;
            tipInfo.suitable = "未知";
            tipInfo.notSuitable = "未知";
        }
    }

    /**
     * The parse-status broadcast calls this: start spins the ovulation icon indefinitely and stop
     * clears the animation.
     */
    private void toggleOvulationAnim(boolean animating)
    {
        if (animating)
        {
            ViewAnimations.rotateForever(ovulationImage);
        }
        else
        {
            ovulationImage.clearAnimation();
        }
    }

    private TempRecord getTemperatureRecord(Date date)
    {
        return TemperatureDao.getInstance(activity).getRecord(DateUtils3.formatAsDay(date));
    }

    private SleepStateInfo getSleepInfo(Date date)
    {
        return SleepInfoDao.getInstance(activity).findSleepByDate(DateUtils3.formatAsDay(date));
    }

    /**
     * Splits minutes into hours and remaining minutes. 135 gives 2 h 15 min, 45 gives minutes
     * only, and 120 gives 2 h 0 min, since only a zero hour count drops the hour part.
     */
    private String formatSleepTime(int totalTime)
    {
        int hours = (totalTime < 60) ? 0 : (totalTime / 60);
        int mins = totalTime - ((totalTime >= 60) ? (totalTime / 60 * 60) : 0);

        return (hours == 0) ? "睡眠" + mins + "分钟" : "睡眠" + hours + "小时" + mins + "分钟";
    }

    private void setHeaderImage(int imagedrawable)
    {
        pullRefreshView.getHeaderLayout().setMyImage(imagedrawable);
    }

    private void setFooterImage(int imagedrawable)
    {
        pullRefreshView.getFooterLayout().setMyImage(imagedrawable);
    }

    /**
     * onCreate registers this receiver and onDestroy unregisters it, so the two calls bracket the
     * fragment's lifetime rather than its view's.
     */
    private void registerBroadcast()
    {
        broadcastReceiver = new MeBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellarix.smartpregnancy.updateme");
        filter.addAction("com.wellarix.action.parse.status");
        filter.addAction("com.wellarix.mefragment.red");
        filter.addAction(BBTListActivity.REFRESH_BBT_ACTION);
        filter.addAction("home_rcv_umeng_msg");
        activity.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Sends each of the five registered actions to a different refresh path. Cycle-data updates
     * rebuild the date list, parse status toggles the icon animation, red-dot and BBT updates
     * redraw the panel and rerun the analysis, and a push message triggers navigation.
     */
    public class MeBroadCast extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.wellarix.smartpregnancy.updateme"))
            {
                // When periodic push is enabled, it reschedules the menstruation reminder and the
                // countdown alarms from today's days-until-fertile value. It does this before
                // refreshDateList rebuilds the pages.
                boolean flag = CommonSettingPrefs.isPeriodicPush(activity);
                if (flag)
                {
                    // 刷新本地提醒。
                    AlarmScheduler.setMenstruationRemindByCycle(context, 1, true);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String time = simpleDateFormat.format(DateUtils3.getTodayDate());
                    int pos = CycleCalculator3.getDaysUntilFertile(time);

                    AlarmScheduler.setCountAlarms(activity, pos, true);
                }

                refreshDateList();
            }
            else if (action.equals("com.wellarix.action.parse.status"))
            {
                Bundle bundle = intent.getExtras();
                boolean start = bundle.getBoolean("parseStatus");
                toggleOvulationAnim(start);
            }
            else if (action.equals("com.wellarix.mefragment.red"))
            {
                updateRedDots();

                // Recovers the date on screen by stripping the dots from the yyyy.MM.dd text into
                // yyyyMMdd. When the text is empty it falls back to today.
                String myDate = timeText.getText().toString().replace(".", "").trim();
                if (!TextUtils.isEmpty(myDate))
                {
                    // 更新状态界面
                    selectedDate = DateUtils3.parseDate(myDate);
                    updateDisplay(selectedDate);
                }
                else
                {
                    selectedDate = DateUtils3.getTodayDate();
                    updateDisplay(selectedDate);
                }

                // 状态可能发生变化
                loadStatus();
            }
            else if (action.equals(BBTListActivity.REFRESH_BBT_ACTION))
            {
                // Redraws the date at the current pager position, so a new temperature entry shows
                // up without moving the pager.
                showDate(currentIndex);

                // 状态可能发生变化
                loadStatus();
            }
            else if (action.equals("home_rcv_umeng_msg"))
            {
                handlePendingNavigation();
            }
        }
    }

    private void unregisterBroadcast()
    {
        activity.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Shows each count on its card, hiding the badge when the count is 0. The activity's tab badge
     * shows their sum; for example 2 ovulation and 3 sleep give 5.
     */
    private void updateRedDots()
    {
        int ovulationNum = RedDotStore.getOvulationCount(activity);
        int sleepNum = RedDotStore.getSleepCount(activity);

        if (ovulationNum == 0)
        {
            ovulationRedText.setText("");
            ovulationRedText.setVisibility(View.INVISIBLE);
        }
        else
        {
            ovulationRedText.setText(new StringBuilder(String.valueOf(ovulationNum)).toString());
            ovulationRedText.setVisibility(View.VISIBLE);
        }

        if (sleepNum == 0)
        {
            sleepRedText.setText("");
            sleepRedText.setVisibility(View.INVISIBLE);

        }
        else
        {
            sleepRedText.setText(new StringBuilder(String.valueOf(sleepNum)).toString());
            sleepRedText.setVisibility(View.VISIBLE);
        }

        int mainNum = ovulationNum + sleepNum;
        if (mainNum == 0)
        {
            activity.badgeText.setText("");
            activity.badgeText.setVisibility(View.INVISIBLE);
        }
        else
            {
                activity.badgeText.setText(new StringBuilder(String.valueOf(mainNum)).toString());
                activity.badgeText.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Binds every view and listener. The order matters: the pager adapter must be set before
     * refreshDateList, and refreshDateList may call onPageChanged, which reaches updateDisplay, so
     * all panel text views must be bound by then. jni, cycleCalculator and remindDao are created
     * afterwards because only the later status analysis and saving use them. refreshHealthStatus
     * runs last because it writes the health card views.
     */
    private void findViews()
    {
        pullRefreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.pullscrollview);

        homeOvulationLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_ovulation);
        healthStatusLayout = (LinearLayout) rootView.findViewById(R.id.ll_health_status);
        healthStatusTitle = (TextView) rootView.findViewById(R.id.tv_health_status_title);
        healthStatusBrief = (TextView) rootView.findViewById(R.id.tv_health_status_brief);
        ovulationImage = (ImageView) rootView.findViewById(R.id.iv_home_ovulation);
        returnTodayImage = (ImageView) rootView.findViewById(R.id.iv_return_today);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        currentCycleText = (TextView) rootView.findViewById(R.id.tv_current_cycle);
        ovulationText = (TextView) rootView.findViewById(R.id.tv_home_ovulation);
        ovulationRedText = (TextView) rootView.findViewById(R.id.tv_home_ovulation_red);
        sleepRedText = (TextView) rootView.findViewById(R.id.tv_home_sleep_red);
        bbtText = (TextView) rootView.findViewById(R.id.tv_bbt);
        nextOvulationText = (TextView) rootView.findViewById(R.id.tv_nextovulation);
        sleepTitleText = (TextView) rootView.findViewById(R.id.tv_sleep_title);
        sleepBriefText = (TextView) rootView.findViewById(R.id.tv_sleep_brief);
        knowledgeButton = (Button) rootView.findViewById(R.id.btn_knowledge);
        knowledgeLayout = (LinearLayout) rootView.findViewById(R.id.ll_knowledge);
        doctorButton = (Button) rootView.findViewById(R.id.btn_doctor);
        doctorLayout = (LinearLayout) rootView.findViewById(R.id.ll_doctor);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        knowledgeButton.setOnClickListener(this);
        knowledgeLayout.setOnClickListener(this);
        doctorButton.setOnClickListener(this);
        doctorLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        emotionLayout = (LinearLayout) rootView.findViewById(R.id.ll_emotion);
        sleepStatusLayout = (LinearLayout) rootView.findViewById(R.id.ll_sleep_status);
        canDoLayout = (LinearLayout) rootView.findViewById(R.id.ll_cando);

        homeOvulationLayout.setOnClickListener(this);
        healthStatusLayout.setOnClickListener(this);
        emotionLayout.setOnClickListener(this);
        sleepStatusLayout.setOnClickListener(this);
        canDoLayout.setOnClickListener(this);
        returnTodayImage.setOnClickListener(this);

        pullRefreshView.setOnPullEventListener(this);
        pullRefreshView.setOnRefreshListener(this);
        pullRefreshView.setScrollListener(this);

        setHeaderImage(R.drawable.loading);
        setFooterImage(R.drawable.fram_loading);

        deviceStatusLayout = (FrameLayout) rootView.findViewById(R.id.ll_device_status);
        syncProgress = (ProgressBar) rootView.findViewById(R.id.pb_syncing);
        syncErrorImage = (ImageView) rootView.findViewById(R.id.img_syncing_error);
        deviceStatusText = (TextView) rootView.findViewById(R.id.tv_device_status);
        deviceStatusDesc = (TextView) rootView.findViewById(R.id.tv_device_status_desc);
        refreshButton = (Button) rootView.findViewById(R.id.btn_device_status_refresh);
        ignoreButton = (Button) rootView.findViewById(R.id.btn_device_status_ignore);
        rtdButton = (ImageButton) rootView.findViewById(R.id.btn_rtd_value);
        rtdButton.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        calendarButton = (ImageButton) rootView.findViewById(R.id.img_calendar_show);
        calendarButton.setOnClickListener(this);

        scrollLeftImage = (ImageView) rootView.findViewById(R.id.img_scroll_left);
        scrollLeftImage.setOnClickListener(this);
        scrollRightImage = (ImageView) rootView.findViewById(R.id.img_scroll_right);
        scrollRightImage.setOnClickListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setPageTransformer(true, new PageTransformer());

        // Page fragments are managed by the activity's fragment manager, not by this fragment's
        // child manager.
        pagerAdapter = new CyclePagerAdapter(activity.fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PagerChangeListener(this));

        refreshDateList();

        jni = new JNI();
        cycleCalculator = new CycleCalculator2(activity);
        remindDao = new CalendarNotesDao(activity);

        refreshHealthStatus();
    }

    /**
     * initTasks must come before hideDeviceStatus, which removes the timeout runnables from their
     * handlers. The pending push navigation runs once the views exist.
     */
    private void initState()
    {
        initTasks();
        hideDeviceStatus();
        handlePendingNavigation();
    }

    /**
     * Handles a push message saved on the application. It checks the page keys by substring in a
     * fixed order and only the first match opens a screen. Card targets reuse onClick so the same
     * login checks apply. The message is then set to an empty string so the next call does
     * nothing.
     */
    private void handlePendingNavigation()
    {
        if (SmartPregnancyApplication.pushCustomMessage != null && !"".equals(SmartPregnancyApplication.pushCustomMessage))
        {
            if (SmartPregnancyApplication.pushCustomMessage.contains("health_state_page"))
            {
                onClick(healthStatusLayout);
            }
            else if (SmartPregnancyApplication.pushCustomMessage.contains("sleep_state_page"))
            {
                onClick(sleepStatusLayout);
            }
            else if (SmartPregnancyApplication.pushCustomMessage.contains("bbt_analyse_page"))
            {
                onClick(homeOvulationLayout);
            }
            else if (SmartPregnancyApplication.pushCustomMessage.contains("calendar_page"))
            {
                openActivity(CalendarShowActivity.class);
            }
            else if (SmartPregnancyApplication.pushCustomMessage.contains("user_cycle_page"))
            {
                Intent myIntent = new Intent(activity, UserBaseInfoSettingActivity.class);
                myIntent.putExtra("showMore", true);
                startActivityForResult(myIntent, 0);
            }
            else if (SmartPregnancyApplication.pushCustomMessage.contains("my_device_page"))
            {
                // 这里进入我的设备
                String address = SmartPregnancyApplication.bleService.device.getDeviceAddress();
                // A stored address of cancelBound is treated like no address. Either way the user
                // is sent to the binding screen, with deviceState set to 1 first.
                if (address != null && address.length() > 0 && !address.equals("cancelBound"))
                {
                    // 已经有绑定设备 进入我的设备界面
                    Intent deviceIntent = new Intent(activity, MyDeviceActivity.class);
                    startActivity(deviceIntent);
                }
                else
                {
                    // 进入绑定设备界面
                    SmartPregnancyApplication.deviceState = 1;
                    Intent deviceIntent = new Intent(activity, MyDeviceBoundActivity.class);
                    startActivity(deviceIntent);
                }
            }

            SmartPregnancyApplication.pushCustomMessage = "";
        }
    }

    /**
     * The index must be inside cycleList; callers pass currentIndex, which the pager keeps in
     * range.
     */
    private void showDate(int index)
    {
        selectedDate = DateUtils3.parseDate(cycleList.get(index).date);
        updateDisplay(selectedDate);
    }

    /**
     * Reloads the inferred days into the shared list, notifies the adapter and jumps to the last
     * page. skipNextToast hides the edge toast this jump would cause. If the pager was already on
     * the last index, setCurrentItem fires no page change, so onPageChanged is called by hand to
     * redraw.
     */
    private void refreshDateList()
    {
        int oldPosition = viewPager.getCurrentItem();
        if (cycleList != null)
        {
            cycleList.clear();
            cycleList.addAll(CycleCalculator3.getCycleInferences());
            pagerAdapter.notifyDataSetChanged();
            skipNextToast = true;
            if (cycleList.size() >= 1)
            {
                viewPager.setCurrentItem(cycleList.size() - 1);
                // page可能不会滚动，手动更新显示
                if (cycleList.size() - 1 == oldPosition)
                {
                    onPageChanged(cycleList.size() - 1);
                }
            }
            else
            {
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Picks the health card's symptom id. A stored non-zero symptom_id wins, except that 5 leaves
     * the default 8 and does not fall back to totalStatus. With no stored id, the same flag chain
     * as calcSymptom is applied. The card is shown only when the cached table has an entry for the
     * id; otherwise its visibility is left as it was.
     */
    private void refreshHealthStatus()
    {
        int symptomType = 8;

        UserHealthBean.Data myHealthData = UserHealthStore.getUserHealth(activity);

        if (myHealthData != null && myHealthData.symptom_id != 0)
        {
            if (myHealthData.symptom_id != 5)
            {
                symptomType = myHealthData.symptom_id;
            }
        }
        else if (totalStatus != null)
        {
            if (1 == totalStatus.getNormalOvu())
            {
                if (1 == totalStatus.getPregnant())
                {
                    symptomType = 7;
                }
                else
                {
                    symptomType = 1;
                }
            }
            else if (1 == totalStatus.getOvuProblem())
            {
                symptomType = 2;
            }
            else if (1 == totalStatus.getCorpusConcentration())
            {
                symptomType = 3;
            }
            else if (1 == totalStatus.getCorpusFunction())
            {
                symptomType = 4;
            }
            else if (1 != totalStatus.getPregnantSUspected())
            {
                if (1 == totalStatus.getPregnant())
                {
                    symptomType = 7;
                }
            }
        }

        healthStatusBean = HealthStatusCache.findHealthStatusById(activity, symptomType);
        if (healthStatusBean != null)
        {
            healthStatusLayout.setVisibility(View.VISIBLE);
            healthStatusTitle.setText(new StringBuilder(String.valueOf(healthStatusBean.title)).toString());
            healthStatusBrief.setText(new StringBuilder(String.valueOf(healthStatusBean.brief)).toString());
        }
    }

    /**
     * Runs on every page change, whether from a swipe, an arrow or code. A smaller position than
     * lastIndex counts as a move to the past. At the last index it hides the return and right
     * arrows and, unless skipped, shows a toast and reports past-page analytics. At index 0 it
     * hides the left arrow and shows its own toast. It finally selects and redraws that page's
     * date.
     */
    void onPageChanged(int position)
    {
        currentIndex = position;

        if (lastIndex > currentIndex)
        {
            wentToPastPages = true;
            pastPageCount++;
        }
        lastIndex = currentIndex;

        if (currentIndex == cycleList.size() - 1)
        {
            returnTodayImage.setVisibility(View.INVISIBLE);
            scrollRightImage.setVisibility(View.INVISIBLE);
            if (!skipNextToast)
            {
                ToastUtils.show(activity, "没有下一天啦");
                reportPagesChanged();
            }
            else
            {
                skipNextToast = false;
            }
        }
        else
        {
            returnTodayImage.setVisibility(View.VISIBLE);
            scrollRightImage.setVisibility(View.VISIBLE);
        }
        if (currentIndex == 0)
        {
            scrollLeftImage.setVisibility(View.INVISIBLE);
            if (!skipNextToast)
            {
                ToastUtils.show(activity, "上一天没有啦");
            }
            else
            {
                skipNextToast = false;
            }
        }
        else
        {
            scrollLeftImage.setVisibility(View.VISIBLE);
        }

        selectedDate = DateUtils3.parseDate(cycleList.get(position).date);
        updateDisplay(selectedDate);
    }

    /**
     * Starts the native analysis only when the newest temperature record is dated today.
     * temperatureDao must already be set, which happens in onViewCreated.
     */
    public void loadStatus()
    {
        String lastLoadDate = temperatureDao.getLatestDate();
        String currentDate = DateUtils3.getTodayString();
        if (lastLoadDate.equals(currentDate))
        {
            new StatusLoadTask().execute();
        }
    }

    /**
     * Gathers a temperature history in the background, runs the native cycle analysis on it, and
     * on the main thread saves the derived period data and redraws the health card.
     */
    public class StatusLoadTask extends AsyncTask<Void, Void, com.wellarix.smartpregnancy.entity.jnibean.Status[]>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Sends a reminder only when the computed symptom is neither 8 nor 1 and differs from the
         * stored one. Stored values 0, 8, 1 and 5 count as 8 for this comparison. It runs before
         * saveMensesData overwrites symptom_id, so the comparison is against the previous result.
         */
        private void sendSymptomRemind()
        {
            int symptomType = calcSymptom(totalStatus);

            if (symptomType != 8 && symptomType != 1)
            {
                int savedType = 8;
                UserHealthBean.Data userHealthData = UserHealthStore.getUserHealth(activity);
                if (userHealthData != null && userHealthData.symptom_id != 0 && userHealthData.symptom_id != 8
                        && userHealthData.symptom_id != 1 && userHealthData.symptom_id != 5)
                {
                    savedType = userHealthData.symptom_id;
                }

                if (savedType != symptomType)
                {
                    Intent intent = new Intent(activity, RemindReceiver.class);
                    intent.setAction("com.wellarix.smartpregnancy.broadcast.RemindReceiver");
                    intent.putExtra("_id", symptomType);
                    activity.sendBroadcast(intent);
                }
            }
        }

        /**
         * Needs at least 1.5 cycles of days since registration, for example 42 days for a 28-day
         * cycle; with fewer it clears totalStatus and returns null. The cycle length comes from
         * the stored user value, or else from the menstruation-day preference with its day suffix
         * removed. Any exception is printed and whatever status held at that point is returned.
         */
        @Override
        protected com.wellarix.smartpregnancy.entity.jnibean.Status[] doInBackground(Void... params)
        {
            String registerDate = LoginPrefs.getRegDate(activity);
            String currentDate = DateUtils3.getTodayString();

            int gapDays = DateUtils3.daysBetweenStrings(registerDate.substring(0, 8), currentDate);
            List<TempRecord> curtime = new ArrayList<TempRecord>();
            Calendar calendar = Calendar.getInstance();
            int mensCyc = 0;
            TempRecord temperatureRecord;
            com.wellarix.smartpregnancy.entity.jnibean.Status[] status = null;
            try
            {
                UserHealthBean.Data userHealthData = UserHealthStore.getUserHealth(activity);
                // 获取月经周期值。
                int mensCyc2 = userHealthData.menses_cycle;
                if (mensCyc2 == 0)
                {
                    // 没有月经周期，读取法定月经周期。
                    MenstruationDay data = UserHealthStore.getMenstruationDay(activity);
                    if (!TextUtils.isEmpty(data.value))
                    {
                        mensCyc = Integer.parseInt(data.value.replace("天", ""));
                    }
                }
                else
                {
                    mensCyc = mensCyc2;
                }

                float days = (float) (1.5 * mensCyc);
                int i = (int) days;

                if (gapDays < i)
                {
                    totalStatus = null;
                }
                else
                {
                    temperatureDao = TemperatureDao.getInstance(activity);
                    String data2 = temperatureDao.getLatestDate();

                    if (!TextUtils.isEmpty(data2))
                    {
                        if (gapDays <= mensCyc * 2)
                        {
                            // Steps the calendar back gapDays and then forward one day per
                            // iteration, so the list runs oldest first and ends today. Days
                            // without a record get a placeholder whose temperature is 0.
                            calendar.add(Calendar.DATE, -gapDays);
                            for (int idx = 0; idx < gapDays; idx++)
                            {
                                TempRecord bbtRecord = new TempRecord();
                                calendar.add(Calendar.DATE, 1);
                                String time = DateUtils3.formatAsDay(calendar.getTime());

                                temperatureRecord = temperatureDao.getRecord(time);
                                if (temperatureRecord == null)
                                {
                                    bbtRecord.date = time;
                                    bbtRecord.temperature = 0F;
                                    temperatureRecord = bbtRecord;
                                }
                                curtime.add(temperatureRecord);
                            }
                        }
                        else
                        {
                            // Once more than two cycles have passed, only the latest 2 × cycle
                            // days are used; for a 28-day cycle that is 56 entries ending today.
                            calendar.add(Calendar.DATE, -mensCyc * 2);
                            for (int idx = 0; idx < mensCyc * 2; idx++)
                            {
                                TempRecord bbtRecord = new TempRecord();
                                calendar.add(Calendar.DATE, 1);
                                String time = DateUtils3.formatAsDay(calendar.getTime());
                                temperatureRecord = temperatureDao.getRecord(time);
                                if (temperatureRecord == null)
                                {
                                    bbtRecord.date = time;
                                    bbtRecord.temperature = 0F;
                                    temperatureRecord = bbtRecord;
                                }
                                curtime.add(temperatureRecord);
                            }
                        }
                        // Finds where analysis may begin: just after the last run of at least 7
                        // zero readings that is followed by a real reading. Example: zeros at
                        // indices 3 to 10 and a reading at 11 give start = 11. Any zeros still
                        // counted at the end mean the latest days lack readings, so the status is
                        // cleared.
                        if (curtime != null && curtime.size() > 0)
                        {
                            // 找出最后一段连续缺失7天以上之后的起点
                            int start = 0;
                            int len = 0;
                            for (int idx = 0; idx < curtime.size(); idx++)
                            {
                                if (curtime.get(idx).temperature == 0f)
                                {
                                    len++;
                                }
                                else
                                {
                                    if (len >= 7)
                                    {
                                        start = idx;
                                    }
                                    len = 0;
                                }
                            }
                            if (len != 0)
                            {
                                totalStatus = null;
                            }
                            else
                            {
                                // The usable stretch from start to today must itself reach 1.5
                                // cycles, otherwise no status is produced.
                                len = curtime.size() - start;
                                Log.e("计算长度", "=======" + len);
                                if (len >= i)
                                {
                                    float temp[] = new float[len];
                                    for (int idx = 0; idx < len; idx++)
                                    {
                                        temp[idx] = curtime.get(start + idx).temperature;
                                    }
                                    int menstDate = userHealthData.menses_date;

                                    String phoneServerDate = SyncInfoPrefs.getString(activity, "date");

                                    String menstDateStr = "";
                                    // A user-set period date is used only while the sync
                                    // preference has no date. Otherwise the date is rebuilt from
                                    // the stored server DateBean.
                                    if (menstDate != 0 && TextUtils.isEmpty(phoneServerDate))
                                    {
                                        // 手机端已经有用户修改数据 采用新的

                                        menstDateStr = String.valueOf(menstDate);
                                    }
                                    else
                                    {
                                        // 使用服务器数据
                                        DateBean serverFarDate = UserHealthStore.getLastMenstruationDate(activity);
                                        String monthStr = "";
                                        int month = serverFarDate.monthOfYears;
                                        int day2 = serverFarDate.dayOfMonths;
                                        // Adds one to the month, which the code treats as
                                        // zero-based, and pads to two digits. Example: month 2
                                        // becomes 03 and day 5 becomes 05, while month 9 or more
                                        // already gives two digits.
                                        if (month >= 9)
                                        {
                                            monthStr = String.valueOf(serverFarDate.monthOfYears + 1);
                                        }
                                        else
                                        {
                                            monthStr = "0" + String.valueOf(serverFarDate.monthOfYears + 1);
                                        }

                                        String day3 = "";
                                        if (day2 > 9)
                                        {
                                            day3 = String.valueOf(serverFarDate.dayOfMonths);
                                        }
                                        else
                                        {
                                            day3 = "0" + String.valueOf(serverFarDate.dayOfMonths);
                                        }
                                        menstDateStr = new StringBuilder(String.valueOf(String.valueOf(serverFarDate.years)))
                                                .append(monthStr).append(day3).toString();
                                    }

                                    // mensDay is the offset from the period start to the first
                                    // analysed day, folded into one cycle. A negative value has
                                    // the cycle added until it is not negative, and a positive
                                    // value is reduced modulo the cycle. Examples with a 28-day
                                    // cycle: -5 becomes 23 and 70 becomes 14.
                                    int mensDay = DateUtils3.daysBetweenStrings(menstDateStr, curtime.get(start).date);

                                    Log.e("ldlkjl=========", new StringBuilder(String.valueOf(menstDateStr)).append("==========")
                                            .append(curtime.get(start).date).toString());

                                    if (mensDay < 0)
                                    {
                                        while (mensDay < 0)
                                        {
                                            mensDay = mensDay + mensCyc;
                                        }
                                    }
                                    else if (mensDay > 0)
                                    {
                                        mensDay = mensDay % mensCyc;
                                    }
                                    MensesLawBean lawData = UserHealthStore.getMensesLaw(activity);

                                    // 获取月经浮动日值
                                    int delay = 6;

                                    if (userHealthData.float_day == 0)
                                    {
                                        if (lawData != null && !TextUtils.isEmpty(lawData.float_day)
                                                && Integer.parseInt(lawData.float_day) >= 6)
                                        {
                                            delay = Integer.parseInt(lawData.float_day);
                                        }
                                    }
                                    else
                                    {
                                        delay = userHealthData.float_day;
                                    }
                                    Log.e("算法== ", mensDay + "=====" + mensCyc + "====" + delay);
                                    // Passes the temperature array and its length with the cycle
                                    // offset, cycle length and float day. The summary is then read
                                    // from the same JNI instance right after the call, and that
                                    // summary feeds calcSymptom and saveMensesData.
                                    status = jni.getStatus(temp, temp.length, mensDay, mensCyc, 37.5F, 9, delay, 36.5F);
                                    totalStatus = jni.getTotalStatus();
                                }
                                else
                                {
                                    status = null;
                                }
                            }
                        }
                        else
                        {
                            status = null;
                        }
                    }
                    else
                    {
                        status = null;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return status;
        }

        /**
         * Runs on the main thread. A non-null result yields a period date and float day (raised to
         * at least 6), stores them through loadMensesStatus, and records the ovulation date. A
         * null result still sends the symptom reminder and saves with no date and delay 0, which
         * keeps the stored date and float day.
         */
        @Override
        protected void onPostExecute(com.wellarix.smartpregnancy.entity.jnibean.Status[] result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                // 症状改变事件发送广播
                sendSymptomRemind();

                // 保存结果, 包括用户输入的数据
                String onceMenstDate = cycleCalculator.getPeriodDate(result);

                int delay = 0;

                if (!TextUtils.isEmpty(onceMenstDate))
                {
                    String lawstr = cycleCalculator.getFloatDay(activity, onceMenstDate);
                    if (!TextUtils.isEmpty(lawstr))
                    {
                        delay = Integer.parseInt(lawstr);

                        if (delay < 6)
                        {
                            delay = 6;
                        }

                    }
                }

                loadMensesStatus(onceMenstDate, totalStatus, delay);
                ovulationDay = cycleCalculator.getOvulationDate(result);
                if (!TextUtils.isEmpty(ovulationDay))
                {
                    ovulationText.setText("今天是排卵日");
                }

                refreshHealthStatus();
            }
            else
            {
                // 直接发送症状提醒
                sendSymptomRemind();
                saveMensesData(null, totalStatus, 0);

                refreshHealthStatus();
            }
        }

    }

    /**
     * Merges the analysis into the stored user health record. The cycle length comes from the
     * native summary when above 14; otherwise a stored value is kept, or the calculator's value is
     * used when none is positive. A non-empty date replaces menses_date, and delay 0 keeps the
     * stored float day or sets 6. The record is saved, and then a TemperatureSaveTask runs on the
     * worker pool with it.
     */
    private void saveMensesData(String mensDate, TotalStatus totalStatus, int DELAY)
    {
        int symType = calcSymptom(totalStatus);

        UserHealthBean.Data userHealthBean = UserHealthStore.getUserHealth(activity);
        if (totalStatus != null)
        {
            if (totalStatus.getMensCyc() > 14)
                userHealthBean.menses_cycle = totalStatus.getMensCyc();
        }
        else
        {
            if (userHealthBean.menses_cycle <= 0)
                userHealthBean.menses_cycle = cycleCalculator.getCycleLength();
        }
        // 有有效结果就不用以前的, 包括无经期
        if (!TextUtils.isEmpty(mensDate))
        {
            userHealthBean.menses_date = Integer.parseInt(mensDate);
        }
        else
        {
            if (userHealthBean.menses_date <= 0)
            {
                try
                {
                    // Used only when no positive date is stored. A parse or calculator failure is
                    // printed and leaves the field unchanged.
                    userHealthBean.menses_date = Integer.parseInt(DateUtils3.formatAsDay(cycleCalculator.getLastPeriodDate()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        userHealthBean.menses_day = cycleCalculator.getPeriodDays();
        userHealthBean.symptom_id = symType;

        if (DELAY == 0)
        {
            if (userHealthBean.float_day <= 0)
            {
                userHealthBean.float_day = 6;
            }
        }
        else
        {
            userHealthBean.float_day = DELAY;
        }

        UserHealthStore.saveUserHealth(activity, userHealthBean);

        TemperatureSaveTask saveTask = new TemperatureSaveTask(this, userHealthBean);
        WorkerThreadPool.getInstance().execute(saveTask);
    }

    /**
     * Builds the real-time temperature dialog anchored at the bottom and not cancellable. Its
     * refresh and close buttons go to the fragment's listeners, and the status line starts hidden.
     * The width taken from the window attributes only applies once setAttributes writes them back
     * after show().
     */
    public void showRtdDialog(Context context)
    {
        rtdDialog = new Dialog(context, R.style.smart_dialog);

        View view = View.inflate(context, R.layout.view_dialog_rtd, null);

        rtdTitleText = (TextView) view.findViewById(R.id.tv_title);
        rtdContentText = (TextView) view.findViewById(R.id.tv_content);
        rtdStatusText = (TextView) view.findViewById(R.id.tv_content_status);
        rtdStatusText.setVisibility(View.GONE);

        Button okButton = (Button) view.findViewById(R.id.btn_device_ok);
        Button cancelButton = (Button) view.findViewById(R.id.btn_device_cancel);

        okButton.setText("刷新");
        cancelButton.setText("关闭");

        okButton.setOnClickListener(new RefreshClickListener(this));
        cancelButton.setOnClickListener(new IgnoreClickListener(this));

        rtdTitleText.setText("实时温度");

        Window dialogWindow = rtdDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        dialogWindow.setWindowAnimations(R.style.dialog_style); // 添加动画

        rtdDialog.setContentView(view);

        // 获取屏幕的宽度
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();

        rtdDialog.setCancelable(false);

        rtdDialog.show();

        dialogWindow.setAttributes(lp);
    }

    /**
     * Creates one DayFragment per entry of cycleList, sharing tipInfo across all pages.
     * POSITION_NONE makes notifyDataSetChanged recreate every page so each one binds its new list
     * entry. Returning null from saveState means no page state is kept across restores.
     */
    public class CyclePagerAdapter extends FragmentStatePagerAdapter
    {

        public CyclePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return new DayFragment(activity, tipInfo, cycleList.get(position));

        }

        @Override
        public int getCount()
        {
            return cycleList.size();
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * findViews must run before initState, because initState's hideDeviceStatus and push
     * navigation touch the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = View.inflate(activity, R.layout.mefragment_layout, null);

        findViews();
        initState();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterBroadcast();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Sets temperatureDao, which loadStatus and the receiver paths need. It then redraws the panel
     * for today, after refreshDateList in findViews may already have drawn the last page's date.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        updateRedDots();

        temperatureDao = TemperatureDao.getInstance(activity);
        selectedDate = DateUtils3.getTodayDate();

        updateDisplay(selectedDate);
    }

    /**
     * Completes the refresh at once so the header or footer collapses. A pull from the start opens
     * the calendar with a slide-from-top transition, and a pull from the end only alternates the
     * footer drawable.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
    {
        pullRefreshView.onRefreshComplete();

        switch (pullMode)
        {
        case PULL_FROM_START:

            openActivity(CalendarShowActivity.class);
            activity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.hold);

            MobclickAgent.onEvent(activity, "Main_CalendarPullDown");
            break;
        case PULL_FROM_END:

            if (upLoadingShown)
            {
                setFooterImage(R.drawable.fram_up_loading);
                upLoadingShown = false;
            }
            else
            {
                setFooterImage(R.drawable.fram_loading);
                upLoadingShown = true;
            }

            break;
        default:
            break;
        }
    }

    /**
     * Records the pull direction that onRefresh later switches on; the branches below do nothing
     * else.
     */
    @Override
    public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
    {
        pullMode = direction;
        if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START))
        {

        }
        else if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END))
        {
        }
    }

    /**
     * Logs the past-page count and, if the user went back in time, sends it as one analytics
     * value, then resets both trackers so each excursion is counted once.
     */
    public void reportPagesChanged()
    {

        Logger.log("MeFragment", new StringBuilder(String.valueOf(pastPageCount)).append("-").append(wentToPastPages)
                .toString());

        // 漫游过去一段时间
        if (wentToPastPages)
        {
            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put("type", "gotoPastPages");
            MobclickAgent.onEventValue(activity, "Main_ChangeDatePages", myMap, pastPageCount);
            pastPageCount = 0;
            wentToPastPages = false;
        }
    }

    /**
     * Vibrates for 600 ms when the device has a vibrator, using the application context.
     */
    public void vibrate()
    {
        Vibrator vibrator = (Vibrator) SmartPregnancyApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator())
        {
            vibrator.vibrate(600);
        }

    }

    /**延迟时间**/
    int retryDelayMs = 3000;

    /**同步超时时间**/
    int syncTimeoutMs = 300000;

    /**
     * Compared with syncTimeoutMs in stopPending to decide whether the pending task is still
     * queued; resetState sets it to 0.
     */
    int syncElapsed = 0;

    public int refreshCount = 30;

    private FrameLayout deviceStatusLayout;

    ProgressBar syncProgress;
    private ImageView syncErrorImage;
    private TextView deviceStatusText;
    private TextView deviceStatusDesc;
    private Button refreshButton;
    private Button ignoreButton;
    private ImageButton rtdButton;

    public Dialog rtdDialog = null;

    public TextView rtdTitleText;
    public TextView rtdContentText;
    public TextView rtdStatusText;

    /**
     * Created by initTasks, posted by startPending and removed by stopPending or cancelPending.
     */
    public Runnable pendingSyncTask;

    public Handler pendingSyncHandler = new Handler();

    int pendingCount = 0;

    /**
     * Removes the pending task only when syncElapsed lies between 1 and syncTimeoutMs, and always
     * resets the counters. onPause and the real-time temperature tap call it.
     */
    public void stopPending()
    {
        if (syncElapsed <= syncTimeoutMs && syncElapsed > 0)
        {
            removePendingCallbacks();
        }
        resetState();
    }

    /**
     * A zero-delay post still runs on a later pass of the main looper, not inside this call. In
     * the real-time temperature click, the stopPending that follows removes the task only if
     * syncElapsed is already in range.
     */
    public void startPending()
    {
        pendingSyncHandler.postDelayed(pendingSyncTask, 0);
    }

    /**
     * Unlike stopPending, this removes the pending task regardless of syncElapsed before resetting
     * the counters.
     */
    public void cancelPending()
    {
        if (pendingSyncHandler != null)
        {
            removePendingCallbacks();
        }
        resetState();
    }

    /**
     * Shows the spinner with the connecting text and arms the 120 000 ms connect timeout. Any
     * exception, for example from unbound views, is swallowed, so no timeout is armed in that
     * case.
     */
    public void showConnecting()
    {
        try
        {
            deviceStatusLayout.setVisibility(View.VISIBLE);
            syncProgress.setVisibility(View.VISIBLE);
            syncErrorImage.setVisibility(View.GONE);
            deviceStatusText.setVisibility(View.VISIBLE);
            deviceStatusDesc.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
            deviceStatusText.setText("正在连接设备...");
            deviceStatusDesc.setText("");
            connectHandler.postDelayed(connectTimeoutTask, 120000);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Changes only the text; the connect timeout stays armed until showSyncing, a failure view or
     * hideDeviceStatus removes it.
     */
    public void showConnected()
    {
        deviceStatusLayout.setVisibility(View.VISIBLE);
        syncProgress.setVisibility(View.VISIBLE);
        syncErrorImage.setVisibility(View.GONE);
        deviceStatusText.setVisibility(View.VISIBLE);
        deviceStatusDesc.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.GONE);
        deviceStatusText.setText("连接成功");
        deviceStatusDesc.setText("");
    }

    /**
     * Shows the error icon with retry and ignore buttons and cancels both timeouts, so a late
     * timeout cannot change this state.
     */
    public void showConnectFailed()
    {
        deviceStatusLayout.setVisibility(View.VISIBLE);
        syncProgress.setVisibility(View.GONE);
        syncErrorImage.setVisibility(View.VISIBLE);
        deviceStatusText.setVisibility(View.VISIBLE);
        deviceStatusDesc.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        ignoreButton.setVisibility(View.VISIBLE);
        deviceStatusText.setText("连接失败");
        deviceStatusDesc.setText("请确认设备靠近手机且电量充足");
        removeConnectCallbacks();
        removeSyncCallbacks();
    }

    /**
     * Arms the 600 000 ms sync timeout and removes the connect timeout, since connecting has
     * finished.
     */
    public void showSyncing()
    {
        deviceStatusLayout.setVisibility(View.VISIBLE);
        syncProgress.setVisibility(View.VISIBLE);
        syncErrorImage.setVisibility(View.GONE);
        deviceStatusText.setVisibility(View.VISIBLE);
        deviceStatusDesc.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.GONE);
        deviceStatusText.setText("正在同步数据...");

        syncHandler.postDelayed(syncTimeoutTask, 600000);
        removeConnectCallbacks();
    }

    /**
     * Same layout as a connect failure, with sync-specific text; both timeouts are cancelled.
     */
    public void showSyncFailed()
    {
        deviceStatusLayout.setVisibility(View.VISIBLE);
        syncProgress.setVisibility(View.GONE);
        syncErrorImage.setVisibility(View.VISIBLE);
        deviceStatusText.setVisibility(View.VISIBLE);
        deviceStatusDesc.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        ignoreButton.setVisibility(View.VISIBLE);
        deviceStatusText.setText("同步失败");
        deviceStatusDesc.setText("请确认设备靠近手机且电量充足");
        removeConnectCallbacks();
        removeSyncCallbacks();
    }

    /**
     * Keeps the progress view visible with the done text and cancels only the sync timeout.
     */
    public void showSyncDone()
    {
        deviceStatusLayout.setVisibility(View.VISIBLE);
        syncProgress.setVisibility(View.VISIBLE);
        syncErrorImage.setVisibility(View.GONE);
        deviceStatusText.setVisibility(View.VISIBLE);
        deviceStatusDesc.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.GONE);
        deviceStatusText.setText("同步完成");
        removeSyncCallbacks();
    }

    /**
     * Hides the banner and cancels both timeouts. initState calls it, so the banner starts hidden.
     */
    public void hideDeviceStatus()
    {
        deviceStatusLayout.setVisibility(View.GONE);
        removeConnectCallbacks();
        removeSyncCallbacks();
    }

    public String warmUpMessage = "刚佩戴设备有一段体温校正过程, 请耐心等待";

    /**
     * The base class handles the tap first and then this switch routes it by view id. Several
     * cases send an analytics event even when no screen opens.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        // The left arrow moves back one page and counts the move itself. Setting lastIndex to the
        // new index first keeps onPageChanged from counting the same move a second time.
        case R.id.img_scroll_left:
            if (currentIndex >= 1)
            {
                currentIndex = currentIndex - 1;
                lastIndex = currentIndex;
                viewPager.setCurrentItem(currentIndex, true);
                wentToPastPages = true;
                pastPageCount = pastPageCount + 1;
            }

            break;
        case R.id.img_scroll_right:
            // Moves forward only while at least one page remains; index size − 2 is the last one
            // allowed to advance.
            if (currentIndex <= cycleList.size() - 2)
            {
                currentIndex = currentIndex + 1;
                viewPager.setCurrentItem(currentIndex, true);
            }

            break;
        case R.id.ll_search:
            Intent intent = new Intent(activity, SearchHelpOnLineActivity.class);

            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);

            MobclickAgent.onEvent(activity, "Main_SearchClick");
            break;
        case R.id.img_calendar_show:
            openActivity(CalendarShowActivity.class);

            MobclickAgent.onEvent(activity, "Main_CalendarClick");
            break;
        case R.id.iv_return_today:
            // Jumps to the newest page. skipNextToast hides the last-page toast, so past-page
            // analytics are reported here instead.
            if (viewPager != null && cycleList != null)
            {
                currentIndex = cycleList.size() - 1;
                skipNextToast = true;
                viewPager.setCurrentItem(currentIndex, true);
                reportPagesChanged();
            }

            MobclickAgent.onEvent(activity, "Main_BackTodayClick");
            break;
        case R.id.btn_rtd_value:

            // Real-time temperature needs a login, deviceState 2 and a bleService connectionState
            // of 2. Each failed check shows its own login screen, device dialog or tip.
            if (!isLoggedIn())
            {
                Intent myIntent = new Intent(activity, UserLoginActivity.class);
                startActivityForResult(myIntent, 0);
            }
            else if (SmartPregnancyApplication.deviceState != 2)
            {
                activity.showDeviceDialog();
            }
            else
            {
                if (SmartPregnancyApplication.bleService.connectionState == 2)
                {
                    startPending();
                    showRtdDialog(HomeActivity.instance);
                    stopPending();
                    refreshCount = 0;
                }
                else
                {
                    activity.showTip("设备正在连接中，请稍后再试！");
                }
            }

            MobclickAgent.onEvent(activity, "Main_RealTimeTemperatureClick");
            break;
        case R.id.btn_device_status_refresh:

            // A retry happens only when the scan, bind or sync state is FAILED. It asks the BLE
            // service to reconnect and shows the connecting banner with a fresh timeout.
            if (SmartPregnancyApplication.deviceStatus.scanState == DeviceStatus.State.FAILED
                    || SmartPregnancyApplication.deviceStatus.boundState == DeviceStatus.State.FAILED
                    || SmartPregnancyApplication.deviceStatus.syncState == DeviceStatus.State.FAILED)
            {
                SmartPregnancyApplication.bleService.scheduleReconnect();
                showConnecting();
            }
            break;
        case R.id.btn_device_status_ignore:
            hideDeviceStatus();
            break;
        case R.id.ll_home_ovulation:
            // Opening temperature analysis clears the ovulation red-dot count and redraws the
            // badges at once.
            if (!isLoggedIn())
            {
                openActivity(UserLoginActivity.class);
            }
            else
            {
                openActivity(TemperatureAnalyseActivity.class);
                RedDotStore.setOvulationCount(activity, 0);
                updateRedDots();
            }

            MobclickAgent.onEvent(activity, "Main_BBTClick");
            break;
        case R.id.ll_health_status:
            if (healthStatusBean != null)
            {
                Intent statusIntent = new Intent(activity, HealthStatusActivity.class);
                statusIntent.putExtra("health_status", healthStatusBean.id);
                openActivity(statusIntent);
            }

            MobclickAgent.onEvent(activity, "Main_HealthIndexClick");
            break;
        case R.id.ll_emotion:
            if (emotionBean != null)
            {
                Intent emotionIntent = new Intent(activity, EmotionActivity.class);
                emotionIntent.putExtra("emtion_url", emotionBean.view_url);
                openActivity(emotionIntent);
            }
            break;
        case R.id.ll_sleep_status:
            if (!isLoggedIn())
            {
                openActivity(UserLoginActivity.class);
            }
            else
            {
                // Passes the date on screen as yyyyMMdd under pagerDateKey so the sleep screen
                // opens on that day, then clears the sleep red-dot count.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String selected = simpleDateFormat.format(selectedDate);
                Intent sleepIntent = new Intent();
                sleepIntent.putExtra(pagerDateKey, selected);
                sleepIntent.setClass(activity, SleepStatusActivity.class);

                activity.startActivity(sleepIntent);
                RedDotStore.setSleepCount(activity, 0);
                updateRedDots();
            }

            MobclickAgent.onEvent(activity, "Main_SleepQualityClick");
            break;
        case R.id.ll_doctor:
        case R.id.btn_doctor:
            // Both the doctor card and its button start a FindDoctorTask with this fragment.
            FindDoctorTask findDoctorTask = new FindDoctorTask(this);
            findDoctorTask.execute();
            MobclickAgent.onEvent(activity, "Main_FindDoctorClick");
            break;
        case R.id.ll_knowledge:
        case R.id.btn_knowledge:
            openActivity(KnowledgeActivity.class);
            MobclickAgent.onEvent(activity, "Main_KnowledgeClick");
            break;
        case R.id.ll_cando:
            if (remindBean != null)
            {
                Intent candoIntent = new Intent(activity, CanDoActivity.class);
                candoIntent.putExtra("url", remindBean.view_url);
                candoIntent.putExtra("title", remindBean.title);
                openActivity(candoIntent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Called by the scroll view at its top, where a pull from the start opens the calendar.
     */
    @Override
    public void onScrollTop()
    {
        setCalendarPullLabels();
    }

    @Override
    public void onScrollBottom()
    {
        setWelcomePullLabels();
    }

    /**
     * Registers the receiver here, before any view exists, paired with the unregister in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        registerBroadcast();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("MeFragment");
    }

    /**
     * Ends the analytics page view and stops pending sync work whenever the fragment leaves the
     * foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
        stopPending();
    }

    /**
     * Uses reflection to set the support Fragment's private child-manager field to null on detach,
     * so the instance no longer holds the manager from its old attachment. A missing field or
     * denied access is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
