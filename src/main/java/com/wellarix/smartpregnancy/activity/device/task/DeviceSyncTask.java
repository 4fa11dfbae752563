package com.wellarix.smartpregnancy.activity.device.task;

import android.content.Context;
import android.os.AsyncTask;

import com.wellarix.smartpregnancy.bbt.BbtProcessor;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;

/**
 * Sends the thermometer's information (serial, versions, clock, battery, ...) read during the last
 * sync to the server, off the main thread.
 */
public class DeviceSyncTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final SmartDevice device;

    public DeviceSyncTask(Context context, SmartDevice device) {
        this.context = context.getApplicationContext();
        this.device = device;
    }

    @Override
    protected Void doInBackground(Void... params) {
        new BbtProcessor(context).uploadDeviceInfo(context, device);
        return null;
    }
}
