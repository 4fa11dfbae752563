/*
 * Process-wide repeating timer that sends the SYNC broadcast on each CountDownTimer tick except
 * the first after every start. Starting again cancels the running timer first, so only one ever
 * ticks. Stopping when no timer runs does nothing.
 */
package com.wellarix.smartpregnancy.ble;

import android.content.Intent;
import android.os.CountDownTimer;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.utils.Logger;

public class SyncTimer implements TimerHandler {

    public static SyncTimer instance;
    private final String tag = SyncTimer.class.getSimpleName();
    /**
     * Reset on each start. android.os.CountDownTimer calls onTick right after start(), and this
     * flag swallows that immediate tick.
     */
    private boolean skipFirstTick = true;
    private SyncCountDownTimer timer;

    public static SyncTimer getInstance() {
        if(instance == null) instance = new SyncTimer();
        return instance;
    }

    @Override
    public void handleTimerStop() {
        if(timer != null) {
            Logger.log(tag, "handleTimerStop()...");
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void handleTimerStart(long millisInFuture, long countDownInterval) {
        Logger.log(tag, "handleTimerStart()..." + (millisInFuture / 1000) + " " + (countDownInterval / 1000));
        if(timer != null) timer.cancel();
        skipFirstTick = true;
        timer = new SyncCountDownTimer(millisInFuture, countDownInterval);
        timer.start();
    }

    public class SyncCountDownTimer extends CountDownTimer {
        public SyncCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Logger.log(tag, "onFinish()...");
        }

        /**
         * Example: start(60000, 10000) skips the tick at start, then broadcasts about every 10 s
         * until finish, which only logs.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.log(tag, "onTick..." + millisUntilFinished + " " + skipFirstTick);
            if (skipFirstTick) skipFirstTick = false;
            else {
                Intent intent = new Intent();
                intent.setAction("com.wellarix.smartpregnancy.broadcast.SYNC");
                SmartPregnancyApplication.appContext.sendBroadcast(intent);
            }
        }
    }
}
