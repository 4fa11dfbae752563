/*
 * Records one day's entries: menstruation, intercourse and a discharge description. onCreate reads
 * the date from the intent extra, or uses today, and then calls initViews followed by initData.
 * initData loads any stored record through CalendarNotesDao into notesBean and wires up the
 * listeners. The toggles and the discharge dialog change notesBean in place, but only while the
 * network is available. saveNotes writes the record through MensesCycleLocker on a background
 * thread. It then either uploads the record or stores it with CalendarNotesDao2, and NotesHandler
 * brings the outcome back to the main thread to dismiss the loading dialog and close the page.
 */
package com.wellarix.smartpregnancy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.bbt.CalendarSync;
import com.wellarix.smartpregnancy.calendar.MensesCycleLocker;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao2;
import com.wellarix.smartpregnancy.entity.calendarnotes.UserWhitesDescription;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.DateUtils2;
import com.wellarix.smartpregnancy.utils.NetworkUtils;
import com.wellarix.smartpregnancy.view.WhitesDialog;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.wellarix.smartpregnancy.widget.togglebutton.ToggleButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 记录页
 */
public class CalendarEditActivity extends BaseViewActivity {

    /**
     * The record being edited. It comes from the database, or is a new empty bean when none
     * exists. onDestroy sets it to null.
     */
    private CalendarNotesBean notesBean;
    /**
     * The day key. It is used to look up the record and is written into mTime on save.
     */
    private String date;

    // 月经
    private ToggleButton mensesToggle;
    // 房事
    private ToggleButton sameRoomToggle;

    // 白带描述
    private RelativeLayout whiteDescriptionLayout;
    private TextView whiteDescriptionText;
    private Dialog whiteDialog;
    /**
     * Integer form of the discharge colour and texture that is shared with WhitesDialog. -1 means
     * nothing is chosen.
     */
    private UserWhitesDescription whitesDescription;

    // 保存按钮
    private Button saveButton;


    private CalendarNotesDao notesDao;
    private MensesCycleLocker notesWriter;

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private NotesHandler notesHandler = new NotesHandler(this);

    /**
     * Static and holding only a WeakReference, so a delayed message does not keep a closed
     * activity alive. If the activity has already been collected, the message is ignored.
     */
    private static class NotesHandler extends Handler {
        WeakReference<Activity> activityRef;

        NotesHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity calendarEditActivity = activityRef.get();
            if (calendarEditActivity != null) {
                DialogHelper.dismissLoadingDialog();
                // what 1 means saveRecord returned false: a toast explains this, but the page
                // still closes. what 0 is the success path.
                if (msg.what == 1) {
                    Toast.makeText(calendarEditActivity, "周期信息已用于计算,请校正最近的月经日。", Toast.LENGTH_SHORT).show();
                }
                MobclickAgent.onEvent(calendarEditActivity, "Record_SaveClick");
                AppActivityStack.getInstance().finishActivity(calendarEditActivity);
            }
        }
    }

    private void loadNotes(String time) {
        notesBean = queryNotes(time);
        // With no stored record, the toggles keep their layout state and a blank bean collects the
        // edits.
        if (null != notesBean) {
            showNotes();
        } else {
            notesBean = new CalendarNotesBean();
        }
    }

    private void initData() {
        titleText.setText(date);
        whiteDescriptionLayout.setOnClickListener(this);
        notesDao = new CalendarNotesDao(this);
        whitesDescription = new UserWhitesDescription();
        loadNotes(date);
        saveButton.setOnClickListener(this);
        mensesToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                boolean isNetOk = NetworkUtils.isNetworkAvailable(CalendarEditActivity.this);
                // Without a network the change is undone: a switch that was just turned on is
                // turned back off and the reverse. notesBean keeps its old value and a toast asks
                // the user to reconnect.
                if (isNetOk) {
                    if (on) {
                        // Stored as the strings "1" and "0"; showNotes reads back the same codes.
                        notesBean.mMCome = "1";
                        // 月经开始了
                    } else {
                        notesBean.mMCome = "0";
                    }
                } else {
                    if (on) {
                        mensesToggle.setToggleOff();
                    } else {
                        mensesToggle.setToggleOn();
                    }
                    showToast("网络连接不可用，请联网后重试");
                }

            }
        });

        sameRoomToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                boolean isNetOk = NetworkUtils.isNetworkAvailable(CalendarEditActivity.this);
                if (isNetOk) {
                    if (on) {
                        notesBean.mSameRoom = "1";
                        // 有房事
                    } else {
                        notesBean.mSameRoom = "0";
                    }
                } else {
                    if (on) {
                        sameRoomToggle.setToggleOff();
                    } else {
                        sameRoomToggle.setToggleOn();
                    }
                    showToast("网络连接不可用，请联网后重试");
                }

            }
        });

    }

    private void initViews() {
        // 月经
        mensesToggle = (ToggleButton) findViewById(R.id.tgb_m_calendar);
        // 房事
        sameRoomToggle = (ToggleButton) findViewById(R.id.tgb_same_room_calendar);
        // 白带描述
        whiteDescriptionLayout = (RelativeLayout) findViewById(R.id.ll_white_description_calendar);
        whiteDescriptionText = (TextView) findViewById(R.id.tv_white_description_calendar);

        //保存
        saveButton = (Button) findViewById(R.id.btn_calendar_save);

        // Created here so that the saving thread in saveNotes can use it.
        notesWriter = new MensesCycleLocker(this);
    }

    private CalendarNotesBean queryNotes(String time) {
        CalendarNotesBean bean = notesDao.findByTime(time);
        if (null != bean) {
            return bean;
        }
        return null;
    }

    private void saveNotes() {

        // Read once before the thread starts. It decides whether the saved record is uploaded or
        // kept through CalendarNotesDao2.
        final boolean connected = NetworkUtils.isNetworkAvailable(this);
        notesBean.mTime = date;
        // Local final copies, so the thread keeps working on the same objects even after onDestroy
        // sets the fields to null.
        final MensesCycleLocker writer = notesWriter;
        final CalendarNotesBean bean = notesBean;

        // A save only starts when both codes are set. Otherwise the page is recorded in analytics
        // and closed without writing anything.
        if ((notesBean.mMCome != null) && (notesBean.mSameRoom != null)) {
            try {
                DialogHelper.showLoadingWithTimeout(this, " 保存中...", R.drawable.loading_dialog);
                // Writing runs off the main thread. The outcome goes back through notesHandler, which
                // closes the page.
                new Thread() {
                    public void run() {
                        // With an empty date no message is sent to notesHandler, so the page is not
                        // closed from here.
                        if (!TextUtils.isEmpty(date)) {
                            // Only a true result leads to upload or local storage; success closes
                            // the page one second later through message 0.
                            if (writer.saveRecord(date, true, true,
                                    null, 0, bean)) {
                                if (connected) {
                                    CalendarSync.uploadCalendarNote(CalendarEditActivity.this, bean, true);
                                } else {
                                    CalendarNotesDao2 notesDao2 = new CalendarNotesDao2(CalendarEditActivity.this);
                                    notesDao2.save(bean);
                                }
                                notesHandler.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                notesHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }.start();
                // 保存
            } catch (Exception e) {
                DialogHelper.dismissLoadingDialog();
                e.printStackTrace();
            }
        } else {
            MobclickAgent.onEvent(this, "Record_SaveClick");
            AppActivityStack.getInstance().finishActivity(CalendarEditActivity.this);
        }
    }

    private void showNotes() {
        // null, "" and "0" switch the toggle off and "1" switches it on. Any other value leaves
        // the toggle as the layout set it.
        if ((null == notesBean.mMCome) || notesBean.mMCome.equals("") || notesBean.mMCome.equals("0")) {
            // 没有月经
            mensesToggle.setToggleOff();
        } else if (notesBean.mMCome.equals("1")) {
            // 有月经
            mensesToggle.setToggleOn();
        }

        if ((null == notesBean.mSameRoom) || notesBean.mSameRoom.equals("") || notesBean.mSameRoom.equals("0")) {
            // 没有房事
            sameRoomToggle.setToggleOff();
        } else if (notesBean.mSameRoom.equals("1")) {
            // 有房事
            sameRoomToggle.setToggleOn();
        }

        String whiteDescription = "";
        String whiteColor = "";
        String whiteStatus = "";
        // Maps the stored codes "0" to "2" to ints and labels; anything else becomes -1 with no
        // label.
        if (notesBean.mWhiteColor == null) {
            whitesDescription.mWhiteColor = -1;
        } else if (notesBean.mWhiteColor.equals("0")) {
            whitesDescription.mWhiteColor = 0;
            whiteColor = "透明, ";
        } else if (notesBean.mWhiteColor.equals("1")) {
            whitesDescription.mWhiteColor = 1;
            whiteColor = "黄色, ";
        } else if (notesBean.mWhiteColor.equals("2")) {
            whitesDescription.mWhiteColor = 2;
            whiteColor = "白色, ";
        } else {
            whitesDescription.mWhiteColor = -1;
        }
        if (notesBean.mWhiteStatus == null) {
            whitesDescription.mWhiteStatus = -1;
        } else if (notesBean.mWhiteStatus.equals("0")) {
            whitesDescription.mWhiteStatus = 0;
            whiteStatus = "带状";
        } else if (notesBean.mWhiteStatus.equals("1")) {
            whitesDescription.mWhiteStatus = 1;
            whiteStatus = "拉丝";
        } else if (notesBean.mWhiteStatus.equals("2")) {
            whitesDescription.mWhiteStatus = 2;
            whiteStatus = "渣状";
        } else {
            whitesDescription.mWhiteStatus = -1;
        }
        // Example: colour "1" and texture "1" give "黄色, 拉丝". Colour "2" with no texture becomes
        // "白色, " with the comma removed, so "白色 " with a trailing space. Texture alone gives only
        // its label.
        whiteDescription = whiteColor + whiteStatus;
        if (TextUtils.isEmpty(whiteStatus)) {
            whiteDescription = whiteColor.replace(",", "");
        }
        whiteDescriptionText.setText(whiteDescription);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 白带
            case R.id.ll_white_description_calendar:
                boolean isNetOk = NetworkUtils.isNetworkAvailable(CalendarEditActivity.this);
                if (isNetOk) {
                    // A second tap while the dialog is open does nothing, so the saved old values
                    // are not overwritten.
                    if (whiteDialog != null && whiteDialog.isShowing()) {
                        break;
                    }
                    // Both fields are reset to "-1" as soon as the dialog opens. If it is closed
                    // without either button, the previous values are put back.
                    final String oldWhiteColor = notesBean.mWhiteColor;
                    final String oldWhiteStatus = notesBean.mWhiteStatus;
                    notesBean.mWhiteColor = "-1";
                    notesBean.mWhiteStatus = "-1";
                    // The first listener clears everything: the bean, whitesDescription and the
                    // shown text. The second listener turns whitesDescription back into codes and
                    // a label.
                    whiteDialog = WhitesDialog.show(CalendarEditActivity.this,
                            whitesDescription, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    notesBean.mWhiteColor = "-1";
                                    notesBean.mWhiteStatus = "-1";
                                    whitesDescription.mWhiteColor = -1;
                                    whitesDescription.mWhiteStatus = -1;
                                    whiteDescriptionText.setText("");
                                    whiteDialog.dismiss();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String whiteDescription = "";
                                    String whiteColor = "";
                                    String whiteStatus = "";
                                    // A value outside 0 to 2 leaves the bean field at the "-1"
                                    // that was set when the dialog opened.
                                    if (whitesDescription.mWhiteColor == 0) {
                                        notesBean.mWhiteColor = "0";
                                        whiteColor = "透明, ";
                                    } else if (whitesDescription.mWhiteColor == 1) {
                                        notesBean.mWhiteColor = "1";
                                        whiteColor = "黄色, ";
                                    } else if (whitesDescription.mWhiteColor == 2) {
                                        notesBean.mWhiteColor = "2";
                                        whiteColor = "白色, ";
                                    }

                                    if (whitesDescription.mWhiteStatus == 0) {
                                        notesBean.mWhiteStatus = "0";
                                        whiteStatus = "带状";
                                    } else if (whitesDescription.mWhiteStatus == 1) {
                                        notesBean.mWhiteStatus = "1";
                                        whiteStatus = "拉丝";
                                    } else if (whitesDescription.mWhiteStatus == 2) {
                                        notesBean.mWhiteStatus = "2";
                                        whiteStatus = "渣状";
                                    }

                                    whiteDescription = whiteColor + whiteStatus;
                                    if (TextUtils.isEmpty(whiteStatus)) {
                                        whiteDescription = whiteColor.replace(",", "");
                                    }
                                    whiteDescriptionText.setText(whiteDescription);
                                    whiteDialog.dismiss();
                                }
                            });
                    whiteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // notesBean may already be null if the activity was destroyed before
                            // the dialog was cancelled.
                            if (notesBean != null) {
                                notesBean.mWhiteColor = oldWhiteColor;
                                notesBean.mWhiteStatus = oldWhiteStatus;
                            }
                        }
                    });
                } else {
                    showToast("网络连接不可用，请联网后重试");
                }
                break;

            // 保存
            case R.id.btn_calendar_save:
                saveNotes();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.calendar_edit_activity);
        // The date string comes from this extra. When the extra is absent, today's date is used.
        date = getIntent().getExtras().getString("com.wellarix.smartpregnancy.EXTRA_DATA");
        if (date == null) {
            date = DateUtils2.getToday();
        }
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending results so a delayed message cannot close a page that is already
        // destroyed. A save thread that is still running keeps its own copies of the writer and
        // the bean.
        notesHandler.removeMessages(0);
        notesHandler.removeMessages(1);
        notesWriter = null;
        notesBean = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page timing; it is paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("CalendarEditActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CalendarEditActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRightClick() {

    }

    @Override
    protected void onLeftClick() {
        AppActivityStack.getInstance().finishActivity(this);
    }

}
