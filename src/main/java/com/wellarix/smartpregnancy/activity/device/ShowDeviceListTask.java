package com.wellarix.smartpregnancy.activity.device;

/**
 * Redraws the device list of MyDeviceBoundActivity from the devices found so far.
 */
class ShowDeviceListTask implements Runnable {

    private final MyDeviceBoundActivity activity;

    ShowDeviceListTask(MyDeviceBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
