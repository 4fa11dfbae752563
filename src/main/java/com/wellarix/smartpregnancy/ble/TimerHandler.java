package com.wellarix.smartpregnancy.ble;

/**
 * Starts and stops a countdown that drives periodic syncs.
 */
public interface TimerHandler {
    void handleTimerStop();

    void handleTimerStart(long millisInFuture, long countDownInterval);
}
