package com.wellarix.smartpregnancy.activity.device;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;

/**
 * Runs when a bind started in MyDeviceBoundActivity has not succeeded within 60 s: the bind ends
 * and the failure panel is shown.
 */
class BoundTimeoutTask implements Runnable {

    private final MyDeviceBoundActivity activity;

    BoundTimeoutTask(MyDeviceBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SmartPregnancyApplication.isBinding = false;
        activity.showPanel(R.id.ll_bound_failed);
    }
}
