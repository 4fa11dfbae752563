package com.wellarix.smartpregnancy;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.bbt.BbtProcessor;
import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.ble.BleCommHandler;
import com.wellarix.smartpregnancy.ble.BleHistoryDataUtil;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.calendar.HealthCalendar;
import com.wellarix.smartpregnancy.calendar.MensesCycleLocker;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.GlobalLockList;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.LoginResBean;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserBaseInfoBean;
import com.wellarix.smartpregnancy.entity.net.UserInfoRequest;
import com.wellarix.smartpregnancy.entity.net.UserLabelBean;
import com.wellarix.smartpregnancy.host.AppHost;
import com.wellarix.smartpregnancy.host.AppServer;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.view.DialogFactory;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shared by the tests: one app server replacement per test JVM, with the app's client pointed at it; a signed-in user;
 * the steps every test takes on the app (a fresh start, closing it, dialogs, shown texts).
 */
public final class AppTestSupport {
    public static final String PASSWORD = "abc123";

    private static AppServer server;

    private AppTestSupport() {
    }

    public static synchronized AppServer server() {
        if (server == null) {
            try {
                server = AppServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(WellarixApi.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /**
     * A returning user with cycle data, made through the app's own code: registered on the server (SMS code, register),
     * logged in as UserLoginActivity does (login, LoginPrefs, UserSync), labels as the label wizard stores them,
     * base data as UserBaseInfoSettingActivity stores them (period 5 days, cycle 28, last period 10 days ago, regular),
     * and the first-run flags cleared, so that AppHost.launch() lands on HomeActivity. Call from the test thread.
     */
    public static UserLoginInfo signIn(String mobile) {
        return signIn(mobile, 10);
    }

    /** As {@link #signIn(String)}, with the last period daysAgo days ago. */
    public static UserLoginInfo signIn(String mobile, int daysAgo) {
        register(mobile);
        Context context = RuntimeEnvironment.getApplication();
        // UserLoginActivity.attemptLogin + syncUserData
        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("mobile_number", mobile));
        params.add(new BasicNameValuePair("pass_word", PASSWORD));
        LoginResBean login = (LoginResBean) WellarixApi.login(params, context);
        UserLoginInfo info = new UserLoginInfo();
        info.userName = mobile;
        info.passWord = PASSWORD;
        info.id = login.return_data.uid;
        info.loginType = "local";
        info.isLogin = true;
        LoginPrefs.setLoginInfo(context, info);
        SmartPregnancyApplication.loginInfo = info;
        new UserSync(context).syncUserData(info.id, progress -> { });
        // IndividualismActivity / MammaAgeActivity / MammaLivingHabitActivity / LabelActivity
        SyncInfoPrefs.putString(context, "person_tag", "1001");
        SyncInfoPrefs.putString(context, "age_tag", "2001");
        SyncInfoPrefs.putString(context, "life_tag", "3001");
        params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", info.id));
        params.add(new BasicNameValuePair("person_tag", "1001"));
        params.add(new BasicNameValuePair("age_tag", "2001"));
        params.add(new BasicNameValuePair("life_tag", "3001"));
        params.add(new BasicNameValuePair("other_tag", "4001,4002,4003"));
        WellarixApi.editUserLabel(params, context);
        params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", info.id));
        UserHealthStore.saveUserLabel(context, ((UserLabelBean) WellarixApi.getUserLabel(params, context)).return_data);
        // UserBaseInfoSettingActivity.saveUserData + CommitPeriodInfoService
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DATE, -daysAgo);
        DateBean date = new DateBean();
        date.years = last.get(Calendar.YEAR);
        date.monthOfYears = last.get(Calendar.MONTH);
        date.dayOfMonths = last.get(Calendar.DAY_OF_MONTH);
        MenstruationDay day = pickerValue(DialogFactory.MENSTRUATION_DAY_VALUES, "5天");
        MenstruationDay range = pickerValue(DialogFactory.MENSTRUATION_RANGE_VALUES, "28天");
        MensesLawBean law = new MensesLawBean();
        law.menses_law = "1";
        law.float_day = "0";
        String lastDate = String.format("%04d%02d%02d", date.years, date.monthOfYears + 1, date.dayOfMonths);
        UserHealthStore.saveLastMenstruationDate(context, date);
        UserHealthStore.saveMenstruationRange(context, range);
        UserHealthStore.saveMenstruationDay(context, day);
        UserHealthStore.saveMensesLaw(context, law);
        lastPeriod(context, lastDate);
        UserBaseInfoBean baseInfo = new UserBaseInfoBean();
        baseInfo.uid = info.id;
        baseInfo.menses_day = "5";
        baseInfo.menarche_age = "-1";
        baseInfo.menses_cycle = "28";
        baseInfo.last_menses_date = lastDate;
        baseInfo.state = "-1";
        baseInfo.height = "-1";
        baseInfo.ext = JSON.toJSONString(law);
        params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", info.id));
        params.add(new BasicNameValuePair("data", JSON.toJSONString(baseInfo)));
        WellarixApi.createUserCustom(params, context);
        // GuideViewActivity, GuideStateActivity and the home guide dialog were seen
        AppFirstLoadPrefs.setFirstLoad(context, false);
        AppFirstLoadPrefs.setFirstUse(context, false);
        AppFirstLoadPrefs.setFirstHome(context, false);
        return info;
    }

    /**
     * An account (password "abc123") on the server replacement only, made as UserRegistActivity makes it (SMS code,
     * register); nothing is stored on the device. Returns the new uid.
     */
    public static String register(String mobile) {
        server();
        Context context = RuntimeEnvironment.getApplication();
        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("mobile_number", mobile));
        WellarixApi.getVerifyCode(params, context);
        params.add(new BasicNameValuePair("verify_code", server.lastVerifyCode(mobile)));
        params.add(new BasicNameValuePair("pass_word", PASSWORD));
        return ((LoginResBean) WellarixApi.register(params, context)).return_data.uid;
    }

    /** Sets the last period as UserBaseInfoSettingActivity does (5 days, every 28 days); yyyyMMdd. */
    public static void lastPeriod(Context context, String yyyyMMdd) {
        MensesCycleLocker locker = new MensesCycleLocker(context);
        locker.setupParams(yyyyMMdd, "28");
        locker.setMensesDay(5);
        locker.saveRecord(yyyyMMdd, true, false, "28", 0, null);
    }

    /** The cycle ending at mensesDate (yyyyMMdd) locked on the server as MensesCycleLocker sends it (28 days, period 5). */
    public static void lockedCycle(String uid, String mensesDate) {
        WellarixApi.editUserLockCycle(cycleParams(uid, mensesDate), RuntimeEnvironment.getApplication());
    }

    /** The health status (symptom) of the cycle ending at mensesDate, as HealthCalendar.uploadSymptomData sends it. */
    public static void healthStatus(String uid, String symptomId, String mensesDate) {
        List<BasicNameValuePair> params = cycleParams(uid, mensesDate);
        params.add(new BasicNameValuePair("symptom_id", symptomId));
        WellarixApi.editUserHealth(params, RuntimeEnvironment.getApplication());
    }

    private static List<BasicNameValuePair> cycleParams(String uid, String mensesDate) {
        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("menses_date", mensesDate));
        params.add(new BasicNameValuePair("menses_cycle", "28"));
        params.add(new BasicNameValuePair("menses_day", "5"));
        params.add(new BasicNameValuePair("float_day", "6"));
        return params;
    }

    /**
     * A new user signed in (signIn) on a fresh start of the app from the launcher, with the tab of home with that id
     * (R.id.tv_health, tv_discuz, tv_my) opened; the host is left on HomeActivity.
     */
    public static UserLoginInfo openTab(AppHost host, String mobile, int tab) {
        freshProcess();
        UserLoginInfo user = signIn(mobile);
        host.launch();
        host.click(tab);
        return user;
    }

    /**
     * The account was registered at regDate (yyyyMMddHHmmss): its profile as UserSync stores it from the server, with
     * the registration date moved there; the health calendar built on the old date is dropped.
     */
    public static void registeredOn(String uid, String regDate) {
        Context context = RuntimeEnvironment.getApplication();
        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        UserInfoRequest info = (UserInfoRequest) WellarixApi.getUserBasicByUid(params, progress -> { }, context);
        info.return_data.regDate = regDate;
        LoginPrefs.setUserInfo(info.return_data, context);
        HealthCalendar.reset();
    }

    /**
     * Each test stands for a new app process: what the app keeps in static fields from an earlier test in this JVM is
     * dropped, the way logout (SettingFragment) and HomeActivity.onDestroy drop it, and the BLE state starts empty.
     */
    public static void freshProcess() {
        CacheManager.releaseInstance();
        HealthCalendar.reset();
        ResourceUtils.reset();
        GlobalLockList.releaseInstans();
        BleCommHandler.listeners.clear();
        BleHistoryDataUtil.reset();
        BbtProcessor.clearLoginInfo();
        SmartPregnancyApplication.isLoggedIn = false;
        SmartPregnancyApplication.syncStatus = null;
        SmartPregnancyApplication.bleBondState = SmartPregnancyApplication.BleBondState.NOT_BOUND;
        SmartPregnancyApplication.bluetoothDevices.clear();
        SmartPregnancyApplication.pushCustomMessage = "";
    }

    /**
     * Leaves the app as the user closing it would: every screen the host started finishes and is destroyed, so what the
     * screens keep in static fields (HomeActivity.instance, UserLoginActivity.instance...) does not outlive the test.
     */
    public static void quit(AppHost host) {
        if (host == null) {
            return;
        }
        for (Activity activity : host.started()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        host.settle();
    }

    /** How many HomeActivity screens are open (started, not finishing). */
    public static int homes(AppHost host) {
        int homes = 0;
        for (Activity activity : host.started()) {
            homes += activity instanceof HomeActivity && !activity.isFinishing() ? 1 : 0;
        }
        return homes;
    }

    /** Points the app's client at a port where nothing listens; server() points it back. */
    public static void serverUnreachable() {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(WellarixApi.BASE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/api");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** yyyyMMdd of today plus days. */
    public static String day(int days) {
        return day(days, "yyyyMMdd");
    }

    public static String day(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /** The text the view with that id shows on a screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts the dialog on top shows. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The view showing exactly this text in the dialog on top: the first clickable one, else the first. */
    public static TextView inDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView found = null;
        for (TextView view : views(root, TextView.class)) {
            if (text.contentEquals(view.getText()) && (found == null || view.isClickable() && !found.isClickable())) {
                found = view;
            }
        }
        if (found == null) {
            throw new IllegalStateException("no " + text + " on " + AppHost.texts(root));
        }
        return found;
    }

    /** Taps the view showing this text in the dialog on top (a button, an option) and lets the app go on. */
    public static void tapInDialog(AppHost host, String text) {
        inDialog(text).performClick();
        host.settle();
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static MenstruationDay pickerValue(String[] values, String value) {
        MenstruationDay day = new MenstruationDay();
        day.position = Arrays.asList(values).indexOf(value);
        day.value = value;
        return day;
    }
}
