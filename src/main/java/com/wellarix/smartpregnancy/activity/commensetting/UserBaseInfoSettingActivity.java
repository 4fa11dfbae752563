/*
 * Activity for entering period data: period length, cycle length, last period date, and whether
 * cycles are regular with how many days they float. onCreate runs initViews and then loadData,
 * which fills the rows from UserHealthStore when the activity is started with extras. Each row
 * opens a DialogFactory picker that edits the shared fields. Confirming writes the row text and
 * sets dataChanged; cancelling restores a snapshot. The save button runs validateAndSave and then
 * saveUserData, which writes on a worker thread and posts to saveHandler; on the main thread that
 * uploads or flags a later sync, opens the guide or home screen, and finishes.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.GuideStateActivity;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.calendar.MensesCycleLocker;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.FirstMenstruationAge;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.TempUserBaseInfo;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.UserStatus;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserBaseInfoBean;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.service.CommitPeriodInfoService;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.NetworkUtils;
import com.wellarix.smartpregnancy.view.DialogFactory;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UserBaseInfoSettingActivity extends BaseViewActivity {

    /**
     * Date of the last period. monthOfYears is zero-based like Calendar.MONTH, which is why every
     * formatter adds 1. Null until loadData finds a stored date or showDatePicker creates one.
     */
    private DateBean lastMenstruationDate;
    /**
     * Both use MenstruationDay: value is display text with the day suffix, and position is its
     * index in the matching DialogFactory array. menstruationDay is the period length and
     * menstruationRange the cycle length.
     */
    private MenstruationDay menstruationDay, menstruationRange;
    /**
     * menses_law is "1" with float_day "0" for regular cycles, and "-1" with float_day holding the
     * floating day count for irregular ones.
     */
    private MensesLawBean mensesLawBean;
    private FirstMenstruationAge firstMenstruationAge;

    private LinearLayout menstruationDayLayout;
    private LinearLayout menstruationRangeLayout;
    private LinearLayout lastMenstruationDayLayout;
    private LinearLayout lastMenstruationDayLawLayout;

    private TextView menstruationDayText;
    private TextView menstruationRangeText;
    private TextView lastMenstruationDayText;
    private TextView lastMenstruationDayLawText;

    /**
     * Kept so that a tap while a dialog is showing does not open a second one, and so its
     * listeners can dismiss it.
     */
    private Dialog lastMenstruationDateDialog;
    private Dialog menstruationDayDialog;
    private Dialog menstruationRangeDialog;
    private Dialog menstruationLawDialog;
    private Dialog floatDayDialog;

    private MensesCycleLocker periodDbHelper;

    private boolean isPersonalInfoMode = true;
    /**
     * Set true by any dialog confirm. It picks finishFlow in validateAndSave and is returned as
     * the upDateUI extra.
     */
    private boolean dataChanged = false;

    /**
     * Shows a loading dialog and does the database and preference writes on a new thread. It then
     * hands off to saveHandler with finishFlow in msg.obj, because UI work must happen on the main
     * thread. It expects lastMenstruationDate, menstruationRange, menstruationDay and
     * mensesLawBean to be set.
     */
    private void saveUserData(final boolean finishFlow) {
        DialogHelper.showLoadingWithTimeout(this, " 保存中...",
                R.drawable.loading_dialog);
        new Thread() {
            @Override
            public void run() {
                // Builds a yyyyMMdd string with zero padding: month index 2 and day 5 give "03"
                // and "05", so currentDate is the year followed by 0305.
                String day = String.valueOf(lastMenstruationDate.dayOfMonths);
                String month = String.valueOf(lastMenstruationDate.monthOfYears + 1);
                String year = String.valueOf(lastMenstruationDate.years);
                if (lastMenstruationDate.monthOfYears + 1 < 10) {
                    month = "0" + String.valueOf(lastMenstruationDate.monthOfYears + 1);
                }
                if (lastMenstruationDate.dayOfMonths < 10) {
                    day = "0" + String.valueOf(lastMenstruationDate.dayOfMonths);
                }
                String currentDate = year + month + day;

                // Strips the day suffix so the values parse as numbers, e.g. "28天" becomes "28".
                // float_day set by the dialogs already lacks the suffix, so replace leaves it as
                // is.
                String menstrationCycle = menstruationRange.value.replace("天", "");
                int floatDate = Integer.parseInt(mensesLawBean.float_day.replace("天", ""));
                int days = Integer
                        .parseInt(menstruationDay.value.replace("天", ""));

                // Configures the helper with the start date, the cycle and the period length
                // before saveRecord writes the record. Its boolean result chooses message 1 or 2.
                periodDbHelper.setupParams(currentDate, menstrationCycle);
                periodDbHelper.setMensesDay(days);
                boolean success = periodDbHelper.saveRecord(currentDate, true, false, menstrationCycle,
                        floatDate, null);
                Message msg = new Message();
                // Preferences are written whether or not saveRecord succeeded.
                UserHealthStore.saveLastMenstruationDate(UserBaseInfoSettingActivity.this, lastMenstruationDate);
                UserHealthStore.saveMenstruationRange(UserBaseInfoSettingActivity.this, menstruationRange);
                UserHealthStore.saveMenstruationDay(UserBaseInfoSettingActivity.this, menstruationDay);
                UserHealthStore.saveMensesLaw(UserBaseInfoSettingActivity.this, mensesLawBean);
                // Success is posted after 1000 ms and failure at once. Both carry finishFlow, and
                // handleMessage treats them the same way.
                if (success) {
                    msg.what = 1;
                    msg.obj = finishFlow;
                    saveHandler.sendMessageDelayed(msg, 1000);
                } else {
                    msg.what = 2;
                    msg.obj = finishFlow;
                    saveHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views and start activities.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Being offline only shows a toast; the flow still continues and the data is flagged
            // for later sync below.
            boolean netAvailabled = NetworkUtils.isNetworkAvailable(UserBaseInfoSettingActivity.this);
            if (!netAvailabled) {
                showToast("网络连接不可用");
            }
            boolean finishFlow = (Boolean) msg.obj;

            UserLoginInfo userInfo = LoginPrefs.getLoginInfo(UserBaseInfoSettingActivity.this);
            // Only a logged-in user with a non-empty id gets an upload or a sync flag; otherwise
            // it goes straight to navigation.
            if (userInfo != null && userInfo.isLogin && !userInfo.id.equals("")) {

                UserBaseInfoBean baseInfo = buildUserBaseInfoBean(userInfo);

                TempUserBaseInfo tempUserBaseInfo = new TempUserBaseInfo();
                tempUserBaseInfo.setUid(userInfo.id);
                tempUserBaseInfo.setContent(JSON.toJSONString(baseInfo));
                // The title tells the two launch modes apart, since loadData sets it. Only the
                // extras-launched period-data mode marks the temp info with state true.
                if (!"个人基本信息".equals(titleText.getText().toString())) {
                    tempUserBaseInfo.setState(true);
                }
                // Offline, it stores "1" under the physiological_period_data sync key for a later
                // upload. Online, it hands the TempUserBaseInfo to CommitPeriodInfoService as an
                // intent extra.
                if (!netAvailabled) {
                    SyncInfoPrefs.putString(app, "physiological_period_data", "1");
                } else {
                    Intent intent = new Intent(UserBaseInfoSettingActivity.this, CommitPeriodInfoService.class);
                    intent.putExtra("temp_user_base_info", tempUserBaseInfo);
                    startService(intent);
                }
            }
            DialogHelper.dismissLoadingDialog();
            // Changed data (finishFlow false) on first use goes to the guide. Otherwise it sets a
            // RESULT_CANCELED result carrying upDateUI and opens the home screen.
            if (!finishFlow && shouldShowGuide()) {
                startActivity(new Intent(UserBaseInfoSettingActivity.this,
                        GuideStateActivity.class));
            } else {
                Intent intent = new Intent();
                intent.putExtra("upDateUI", dataChanged);
                setResult(RESULT_CANCELED, intent);
                // 跳转到首页
                startActivity(new Intent(UserBaseInfoSettingActivity.this,
                        HomeActivity.class));
            }
            // Finishing through AppActivityStack also removes this activity from that stack.
            AppActivityStack.getInstance().finishActivity(UserBaseInfoSettingActivity.this);
        }
    };

    /**
     * Without extras the rows stay blank under the personal-info title. With any extras it
     * prefills every value that UserHealthStore has. A missing value leaves its row empty, so
     * validateAndSave forces a choice.
     */
    private void loadData() {
        rightLayout.setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            titleText.setText("个人基本信息");
            isPersonalInfoMode = true;
        } else {
            titleText.setText("生理期数据");
            isPersonalInfoMode = false;
            lastMenstruationDate = UserHealthStore.getLastMenstruationDate(this);
            if (lastMenstruationDate != null) {
                updateLastMenstruationText();
            }
            menstruationDay = UserHealthStore.getMenstruationDay(this);
            if (menstruationDay != null) {
                menstruationDayText.setText(menstruationDay.value);
            }
            menstruationRange = UserHealthStore.getMenstruationRange(this);
            if (menstruationRange != null) {
                menstruationRangeText.setText(menstruationRange.value);
            }
            mensesLawBean = UserHealthStore.getMensesLaw(this);
            if (mensesLawBean != null) {
                // For irregular cycles the float day is shown with its suffix. An empty value
                // falls back to six days, and a stored "3" is shown as "±3天" because the suffix is
                // appended when missing.
                if ("-1".equals(mensesLawBean.menses_law)) {
                    String value = "";
                    if (!TextUtils.isEmpty(mensesLawBean.float_day)) {
                        value = mensesLawBean.float_day;
                    } else {
                        value = "6天";
                    }
                    if (!value.contains("天")) {
                        value += "天";
                    }
                    lastMenstruationDayLawText.setText("不规律,浮动天数 ±" + value);
                } else if ("1".equals(mensesLawBean.menses_law)) {
                    lastMenstruationDayLawText.setText("规律");
                }
            }
        }
    }

    /**
     * Must run before loadData, which writes into these text views, and before any save, which
     * needs periodDbHelper.
     */
    private void initViews() {
        menstruationDayLayout = (LinearLayout) findViewById(R.id.ll_menstruation_day);
        menstruationRangeLayout = (LinearLayout) findViewById(R.id.ll_menstruation_range);
        lastMenstruationDayLayout = (LinearLayout) findViewById(R.id.ll_last_menstruation_day);
        lastMenstruationDayLawLayout = (LinearLayout) findViewById(R.id.ll_last_menstruation_day_law);

        menstruationDayText = (TextView) findViewById(R.id.tv_menstruation_day);
        menstruationRangeText = (TextView) findViewById(R.id.tv_menstruation_range);
        lastMenstruationDayText = (TextView) findViewById(R.id.tv_last_menstruation_day);
        lastMenstruationDayLawText = (TextView) findViewById(R.id.tv_last_menstruation_day_law);

        // All four rows and the save button route to onClick below.
        menstruationDayLayout.setOnClickListener(this);
        menstruationRangeLayout.setOnClickListener(this);
        lastMenstruationDayLayout.setOnClickListener(this);
        lastMenstruationDayLawLayout.setOnClickListener(this);
        periodDbHelper = new MensesCycleLocker(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    private boolean shouldShowGuide() {
        return AppFirstLoadPrefs.isFirstUse(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_menstruation_day:
                showMenstruationDayDialog();
                break;
            case R.id.ll_menstruation_range:
                showMenstruationRangeDialog();
                break;
            case R.id.ll_last_menstruation_day:
                showDatePicker();
                break;
            case R.id.ll_last_menstruation_day_law:
                showMenstruationLawDialog();
                break;
            // The analytics event is logged after validateAndSave even when validation stopped
            // early with a toast.
            case R.id.btn_save:
                validateAndSave();
                MobclickAgent.onEvent(this, "ChangeCycle_OKClick");
                break;
            default:
                break;
        }
    }

    /**
     * Checks the displayed texts rather than the fields, in a fixed order, and stops at the first
     * empty one with a toast. It then rejects a last period date after now.
     */
    private void validateAndSave() {
        String days = menstruationDayText.getText().toString().trim();
        String range = menstruationRangeText.getText().toString().trim();
        String dateAt = lastMenstruationDayText.getText().toString().trim();
        String law = lastMenstruationDayLawText.getText().toString().trim();
        if (TextUtils.isEmpty(days)) {
            showToast("请输入月经天数");
            return;
        }
        if (TextUtils.isEmpty(range)) {
            showToast("请输周期天数");
            return;
        }
        if (TextUtils.isEmpty(dateAt)) {
            showToast("请输上一次来月经的日期");
            return;
        }
        if (TextUtils.isEmpty(law)) {
            showToast("请输入月经是否规律");
            return;
        }

        Calendar currentCal = Calendar.getInstance();
        Date currentDate = new Date(currentCal.getTimeInMillis());
        // Parses the text written by updateLastMenstruationText, so both must keep the yyyy-MM-dd
        // format. Today parses to midnight, which is not after now, so today is accepted.
        Date selectDate = DateUtils3.parseDateWithPattern(dateAt, "yyyy-MM-dd");
        if (selectDate.after(currentDate)) {
            showToast("上次月经不能大于当前日期");
            return;
        }
        // Unchanged data saves with finishFlow true, which always goes home. Changed data may go
        // to the guide on first use.
        if (!dataChanged) {
            saveUserData(true);
        } else {
            saveUserData(false);
        }
    }

    /**
     * Each unset value is sent as "-1", and the day and age suffixes are stripped. state and
     * height are always "-1". The date is built with monthOfYears + 1 to turn the zero-based month
     * into a calendar month.
     */
    private UserBaseInfoBean buildUserBaseInfoBean(UserLoginInfo userInfo) {
        UserBaseInfoBean baseInfo = new UserBaseInfoBean();
        baseInfo.uid = userInfo.id;
        baseInfo.menses_day = menstruationDay == null ? "-1" : menstruationDay.value.replace("天", "");
        baseInfo.menarche_age = firstMenstruationAge == null ? "-1" : firstMenstruationAge.value.replace("岁", "");
        baseInfo.menses_cycle = menstruationRange == null ? "-1" : menstruationRange.value.replace("天", "");
        baseInfo.last_menses_date = lastMenstruationDate == null ? "-1" : DateUtils3.buildDateString(
                lastMenstruationDate.years, lastMenstruationDate.monthOfYears + 1, lastMenstruationDate.dayOfMonths);
        baseInfo.state = "-1";
        baseInfo.height = "-1";
        // With no regularity chosen in this session, it copies the stored one with the suffix
        // removed from float_day and caches it in mensesLawBean. ext is that bean serialised to
        // JSON.
        if (mensesLawBean == null) {
            MensesLawBean storedLaw = UserHealthStore.getMensesLaw(this);
            if (storedLaw != null) {
                mensesLawBean = new MensesLawBean();
                mensesLawBean.menses_law = storedLaw.menses_law;
                mensesLawBean.float_day = storedLaw.float_day.replace("天", "");
            }
        }
        baseInfo.ext = JSON.toJSONString(mensesLawBean);
        return baseInfo;
    }

    /**
     * Defaults to today in GMT+8 when no date exists yet. tempDate is copied before the dialog
     * opens so that cancel can copy it back into lastMenstruationDate, undoing changes made while
     * the dialog was open.
     */
    private void showDatePicker() {
        if (lastMenstruationDate == null) {
            lastMenstruationDate = new DateBean();
            Calendar today = Calendar.getInstance(TimeZone
                    .getTimeZone("GMT+8"));
            lastMenstruationDate.years = today.get(Calendar.YEAR);
            lastMenstruationDate.monthOfYears = today.get(Calendar.MONTH);
            lastMenstruationDate.dayOfMonths = today.get(Calendar.DAY_OF_MONTH);
        }
        // An already showing dialog is left alone.
        if (lastMenstruationDateDialog != null
                && lastMenstruationDateDialog.isShowing()) {

        } else {
            final DateBean tempDate = new DateBean();

            tempDate.dayOfMonths = lastMenstruationDate.dayOfMonths;
            tempDate.monthOfYears = lastMenstruationDate.monthOfYears;
            tempDate.years = lastMenstruationDate.years;

            lastMenstruationDateDialog = DialogFactory.showDatePickerDialog(
                    UserBaseInfoSettingActivity.this, lastMenstruationDate, 0,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            lastMenstruationDate.dayOfMonths = tempDate.dayOfMonths;
                            lastMenstruationDate.monthOfYears = tempDate.monthOfYears;
                            lastMenstruationDate.years = tempDate.years;
                            lastMenstruationDateDialog.dismiss();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirm keeps the edited lastMenstruationDate and updates the row
                            // text.
                            confirmDateSelection();
                        }
                    }, false,
                    null);
        }
    }

    /**
     * With no value yet, it preselects index 6 of MENSTRUATION_DAY_VALUES and keeps position and
     * value in step. As with the date, a snapshot lets cancel undo edits to menstruationDay, while
     * confirm shows the value and marks data changed.
     */
    private void showMenstruationDayDialog() {
        if (menstruationDay == null) {
            menstruationDay = new MenstruationDay();
            menstruationDay.position = 6;
            menstruationDay.value = DialogFactory.MENSTRUATION_DAY_VALUES[6];
        }

        if (menstruationDayDialog != null && menstruationDayDialog.isShowing()) {

        } else {
            final MenstruationDay tempDay = new MenstruationDay();
            tempDay.position = menstruationDay.position;
            tempDay.value = menstruationDay.value;

            menstruationDayDialog = DialogFactory.showMenstruationDayDialog(
                    UserBaseInfoSettingActivity.this, menstruationDay,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            menstruationDay.position = tempDay.position;
                            menstruationDay.value = tempDay.value;

                            menstruationDayDialog.dismiss();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            menstruationDayText
                                    .setText(menstruationDay.value);
                            dataChanged = true;
                            menstruationDayDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Same pattern as showMenstruationDayDialog, but the default is index 13 of
     * MENSTRUATION_RANGE_VALUES and the result goes to menstruationRange.
     */
    private void showMenstruationRangeDialog() {
        if (menstruationRange == null) {
            menstruationRange = new MenstruationDay();
            menstruationRange.position = 13;
            menstruationRange.value = DialogFactory.MENSTRUATION_RANGE_VALUES[13];
        }

        if (menstruationRangeDialog != null
                && menstruationRangeDialog.isShowing()) {

        } else {
            final MenstruationDay tempRange = new MenstruationDay();
            tempRange.position = menstruationRange.position;
            tempRange.value = menstruationRange.value;

            menstruationRangeDialog = DialogFactory.showMenstruationRangeDialog(
                    UserBaseInfoSettingActivity.this, menstruationRange,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            menstruationRange.position = tempRange.position;
                            menstruationRange.value = tempRange.value;

                            menstruationRangeDialog.dismiss();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            menstruationRangeText
                                    .setText(menstruationRange.value);
                            dataChanged = true;
                            menstruationRangeDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Writes the row text before setting dataChanged and dismissing, so the text matches
     * lastMenstruationDate as confirmed.
     */
    private void confirmDateSelection() {
        updateLastMenstruationText();
        dataChanged = true;
        lastMenstruationDateDialog.dismiss();
    }

    /**
     * Formats the date as yyyy-MM-dd with zero padding: month index 0 and day 9 give year-01-09.
     * validateAndSave parses this same text.
     */
    private void updateLastMenstruationText() {
        String month = String.valueOf(lastMenstruationDate.monthOfYears + 1);
        String day = String.valueOf(lastMenstruationDate.dayOfMonths);

        if ((lastMenstruationDate.monthOfYears + 1) < 10) {
            month = "0" + (lastMenstruationDate.monthOfYears + 1);
        }

        if (lastMenstruationDate.dayOfMonths < 10) {
            day = "0" + lastMenstruationDate.dayOfMonths;
        }

        lastMenstruationDayText.setText(lastMenstruationDate.years + "-"
                + month + "-" + day);
    }

    /**
     * Preselects option 0 when the stored law is irregular ("-1"), and option 1 otherwise,
     * including when nothing is stored. Confirm reads tempStatus.position as the dialog left it.
     */
    private void showMenstruationLawDialog() {
        final UserStatus tempStatus = new UserStatus();
        if (mensesLawBean != null && "-1".equals(mensesLawBean.menses_law)) {
            tempStatus.position = 0;
            tempStatus.value = DialogFactory.MENSES_LAW_OPTIONS[0];
        } else {
            tempStatus.position = 1;
            tempStatus.value = DialogFactory.MENSES_LAW_OPTIONS[1];
        }
        if (menstruationLawDialog != null && menstruationLawDialog.isShowing()) {

        } else {
            menstruationLawDialog = DialogFactory.showMensesLawDialog(UserBaseInfoSettingActivity.this, tempStatus,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            menstruationLawDialog.dismiss();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 选择了不规律
                            if (tempStatus.position == 0) {
                                // The irregular choice only opens the float-day dialog.
                                // mensesLawBean and dataChanged change only if that dialog is
                                // confirmed, while this dialog is dismissed either way.
                                showFloatDayDialog();
                            } else if (tempStatus.position == 1) {
                                lastMenstruationDayLawText.setText(tempStatus.value);
                                // Regular cycles are stored as menses_law "1" with float_day "0".
                                mensesLawBean = new MensesLawBean();
                                mensesLawBean.menses_law = "1";
                                mensesLawBean.float_day = "0";
                                dataChanged = true;
                            }
                            menstruationLawDialog.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * Preselects index 0, or, when a positive float_day is stored, the first FLOAT_DAY_VALUES
     * entry whose text contains it, scanning from index 0.
     */
    private void showFloatDayDialog() {
        final MenstruationDay floatStatus = new MenstruationDay();
        floatStatus.position = 0;
        floatStatus.value = DialogFactory.FLOAT_DAY_VALUES[0];
        if (mensesLawBean != null && !TextUtils.isEmpty(mensesLawBean.float_day) && Integer.parseInt
                (mensesLawBean.float_day) > 0) {

            for (int i = 0; i < DialogFactory.FLOAT_DAY_VALUES.length; i++) {
                if (DialogFactory.FLOAT_DAY_VALUES[i].contains(
                        mensesLawBean.float_day)) {
                    floatStatus.position = i;
                    floatStatus.value = DialogFactory.FLOAT_DAY_VALUES[i];
                    break;
                }
            }
        }

        // An already showing dialog is left alone.
        if (floatDayDialog != null && floatDayDialog.isShowing()) {
        } else {
            floatDayDialog = DialogFactory.showFloatDayDialog(
                    UserBaseInfoSettingActivity.this, floatStatus,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            floatDayDialog.dismiss();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            lastMenstruationDayLawText
                                    .setText("不规律,浮动天数 ±" + floatStatus.value);
                            mensesLawBean = new MensesLawBean();
                            mensesLawBean.menses_law = "-1";
                            // Stored without the day suffix, so loadData appends it again for
                            // display and saveUserData can parse it.
                            mensesLawBean.float_day = floatStatus.value.replace("天", "");
                            dataChanged = true;
                            floatDayDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be inflated before initViews looks up its views, and initViews
        // must run before loadData fills them.
        inflateContent(R.layout.userbaseinfosetting_layout);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending success message, which is delayed by 1000 ms, so that the handler does
        // not navigate after the activity is destroyed.
        saveHandler.removeMessages(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session that onResume started, so each resume is paired with
        // a pause.
        MobclickAgent.onPageEnd("UserBaseInfoSettingActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserBaseInfoSettingActivity");
        MobclickAgent.onResume(this);
    }
}
