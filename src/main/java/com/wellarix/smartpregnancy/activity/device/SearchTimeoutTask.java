package com.wellarix.smartpregnancy.activity.device;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.entity.ble.DeviceStatus.State;

/**
 * Runs when the search panel of MyDeviceBoundActivity has shown for 40 s without a result: the
 * search counts as failed and the "nothing found" panel is shown.
 */
class SearchTimeoutTask implements Runnable {

    private final MyDeviceBoundActivity activity;

    SearchTimeoutTask(MyDeviceBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.scanning) {
            activity.toggleScan(false);
        }
        SmartPregnancyApplication.deviceStatus.scanState = State.FAILED;
        activity.showPanel(R.id.ll_search_nothing);
    }
}
