/*
 * Times a one-hour fetal-movement session and lets the user cancel it. When the clock finishes, it
 * shows a dialog whose confirm button uploads the session's start time and a count. The timing
 * flag decides whether the clock's seconds and startTime go to the instance bundle and
 * SyncInfoPrefs or are cleared to zeros. On creation, restoreState reads them back to resume a
 * live session or to offer the dialog for one that has ended. A successful upload opens the record
 * history screen.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.support.annotation.CallSuper;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.view.DialogFactory;
import com.wellarix.smartpregnancy.widget.ClockView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FetalMovementRecordActivity extends BaseViewActivity {

    private TextView historyText;
    private TextView tipsText;
    private Button startButton;
    private ClockView clockView;

    /**
     * True while a session is running or waiting for its record dialog. onSaveInstanceState and
     * onDestroy persist the clock's values only while it is set, and store zeros otherwise.
     */
    private boolean timing;

    // 用于记录重启时需要的数据
    private static String startTimeKey = "KEY_START_TIME";
    /**
     * Both keys are used for the saved-instance Bundle and for SyncInfoPrefs, so restoreState
     * reads either source with the same names.
     */
    private static String secondsKey = "KEY_SECONDS";

    private void initViews() {
        clockView = (ClockView) findViewById(R.id.fetal_move_hour);
        startButton = (Button) findViewById(R.id.fetal_move_start);
        historyText = (TextView) findViewById(R.id.tv_historical_record);
        tipsText = (TextView) findViewById(R.id.tv_fetal_movement);

        // Sets the session length to one hour, given in seconds.
        clockView.setDuration(3600);
        startButton.setText("开始计时");
        timing = false;

        titleText.setText("胎动记录");
    }

    /**
     * Prefers the bundle, and falls back to stored preferences when there is no bundle or either
     * bundle value is zero. Example: a session started at T with 3600 seconds resumes when
     * recreated at T + 30 min, because T + 3,600,000 ms is still ahead of now. At T + 2 h the
     * session has ended, so it goes to the record dialog instead.
     */
    private void restoreState(Bundle savedState) {
        int seconds = 0;
        long startTime = 0;

        if (savedState != null) {
            seconds = savedState.getInt(secondsKey, 0);
            startTime = savedState.getLong(startTimeKey, 0);
        }

        if (seconds == 0 || startTime == 0) {
            // The casts expect the stored types to match the defaults given: an Integer for
            // seconds and a Long for the start time.
            seconds = (Integer) SyncInfoPrefs.getValue(this, secondsKey, 0);
            startTime = (Long) SyncInfoPrefs.getValue(this, startTimeKey, 0l);
        }

        if (seconds > 0 && startTime > 0) {
            long now = System.currentTimeMillis();
            if (startTime + seconds * 1000 > now) {
                // 从中断的点继续计时
                timing = true;
                startButton.setText("取消");
                clockView.start();
                // After start(), the saved seconds and start time are put back so the clock counts
                // from the original session start rather than from this restart.
                clockView.seconds = seconds;
                clockView.startTime = startTime;
                clockView.resetStartTime(startTime);
                clockView.invalidate();
            } else if (startTime + seconds * 1000 * 24 > now) {
                // 未填写的数据
                SyncInfoPrefs.putValue(this, secondsKey, 0);
                SyncInfoPrefs.putValue(this, startTimeKey, 0l);
                // A finished but unrecorded session is still offered for up to 24 × its duration
                // (86,400,000 ms for 3600 s), after which it is dropped. The stored values were
                // just zeroed; they are saved again on recreation or destroy until the dialog is answered.
                timing = true;
                clockView.seconds = seconds;
                clockView.startTime = startTime;
                showRecordDialog(seconds, startTime);
            }
        }
    }

    /**
     * Returns to the idle state. It is called only from the dialog's listeners and dismisses
     * dialog, so it must run only after showRecordDialog has created it.
     */
    private void resetTimer() {
        timing = false;
        clockView.stop();
        startButton.setText("开始计时");

        clockView.resetStartTime(System.currentTimeMillis());
        clockView.invalidate();
        dialog.dismiss();
    }

    private Dialog dialog;

    private void bindListeners() {
        historyText.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        startButton.setOnClickListener(this);

        clockView.setOnClockFinishListener(new ClockView.OnClockFinishListener() {
            @Override
            public void onClockFinish(int seconds, long startTime) {
                showRecordDialog(seconds, startTime);
            }
        });
    }

    /**
     * Builds the record dialog with a default count value of 5. The first listener only resets the
     * timer. The second formats startTime as yyyyMMddkkmmss, uploads it with the count in the
     * background, then resets.
     */
    private void showRecordDialog(final int seconds, final long startTime) {
        startButton.setText("已结束");
        final MenstruationDay record = new MenstruationDay();
        record.value = 5 + "";
        record.position = 4;

        dialog = DialogFactory.createDialog(this, record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimer();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = DateFormat.format("yyyyMMddkkmmss", startTime).toString();
                new SubmitMovementTask().execute(date, record.value + "");
                resetTimer();
            }
        });
    }

    /**
     * Takes the formatted start date as params[0] and the count as params[1], and adds both to the
     * base request parameters along with the user id.
     */
    public class SubmitMovementTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            List<NameValuePair> pairs = CommonUtils.getBaseParams();
            pairs.add(new BasicNameValuePair("uid", ResourceUtils.getUid()));
            pairs.add(new BasicNameValuePair("createdate", params[0]));
            pairs.add(new BasicNameValuePair("number", params[1]));
            return WellarixApi.uploadQuickeningInfo(FetalMovementRecordActivity.this, pairs);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dismissLoading();
            // Only a BaseResponsBean whose return_code is "0" counts as success. Any other result
            // just hides the loading indicator and shows no message.
            if (result!=null&&result instanceof BaseResponsBean&&"0".equals(((BaseResponsBean)result).return_code)) {
            	showToast("提交成功!");
            	openRecordHistory();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    private void openRecordHistory() {
        startActivity(new Intent(this, MyRecordActivity.class));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_historical_record:
                openRecordHistory();
                break;
            case R.id.tv_fetal_movement:
                startActivity(new Intent(this, FetalMovementTipsActivity.class));
                break;
            case R.id.fetal_move_start:
                // Cancelling here works like resetTimer, except that no dialog exists yet to
                // dismiss.
                if (timing) {
                    timing = false;
                    clockView.stop();
                    startButton.setText("开始计时");

                    clockView.resetStartTime(System.currentTimeMillis());
                    clockView.invalidate();
                } else {
                    timing = true;
                    clockView.start();
                    startButton.setText("取消");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_fetal_move_record);
        initViews();
        bindListeners();

        // Runs after initViews and bindListeners because restoring may start the clock, change the
        // button text or show the dialog.
        restoreState(savedInstanceState);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Writing to preferences keeps a session across a full exit. Writing zeros clears it, so
        // restoreState will neither resume nor prompt next time.
        if (timing) {
            SyncInfoPrefs.putValue(this, secondsKey, clockView.seconds);
            SyncInfoPrefs.putValue(this, startTimeKey, clockView.startTime);
        } else {
            SyncInfoPrefs.putValue(this, secondsKey, 0);
            SyncInfoPrefs.putValue(this, startTimeKey, 0l);
        }
        // Dismissing an open dialog keeps its window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle covers recreation such as rotation, and restoreState checks it before the
        // preferences.
        if (timing) {
            // 保存时长和开始时间，以作恢复
            outState.putInt(secondsKey, clockView.seconds);
            outState.putLong(startTimeKey, clockView.startTime);
        } else {
            // 不保存下次恢复
            outState.putInt(secondsKey, 0);
            outState.putLong(startTimeKey, 0l);
        }
        super.onSaveInstanceState(outState);
    }
}
