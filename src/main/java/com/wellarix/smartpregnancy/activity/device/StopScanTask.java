package com.wellarix.smartpregnancy.activity.device;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.entity.ble.DeviceStatus.State;

/**
 * Ends the 12 s LE scan of MyDeviceBoundActivity and shows what it found: the device list, or the
 * "nothing found" panel.
 */
class StopScanTask implements Runnable {

    private final MyDeviceBoundActivity activity;

    StopScanTask(MyDeviceBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.scanning) {
            return;
        }
        activity.toggleScan(false);
        SmartPregnancyApplication.deviceStatus.scanState = State.SUCCEED;
        if (activity.adapter.getCount() > 0) {
            activity.showPanel(R.id.ll_device_list);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showPanel(R.id.ll_search_nothing);
        }
    }
}
