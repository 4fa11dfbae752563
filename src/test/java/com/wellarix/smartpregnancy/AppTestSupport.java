package com.wellarix.smartpregnancy;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.bbt.UserSync;
import com.wellarix.smartpregnancy.calendar.MensesCycleLocker;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.LoginResBean;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserBaseInfoBean;
import com.wellarix.smartpregnancy.entity.net.UserLabelBean;
import com.wellarix.smartpregnancy.host.AppServer;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.view.DialogFactory;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Shared by the tests: one app server replacement per test JVM, with the app's client pointed at it. */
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
        last.add(Calendar.DATE, -10);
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
        MensesCycleLocker locker = new MensesCycleLocker(context);
        locker.setupParams(lastDate, "28");
        locker.setMensesDay(5);
        locker.saveRecord(lastDate, true, false, "28", 0, null);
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
        WellarixApi.submitPeriodInfo(params, context);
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

    private static MenstruationDay pickerValue(String[] values, String value) {
        MenstruationDay day = new MenstruationDay();
        day.position = Arrays.asList(values).indexOf(value);
        day.value = value;
        return day;
    }
}
