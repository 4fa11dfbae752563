/*
 * Keeps a binding to BLeService open while this service is alive and publishes the bound instance
 * in the static SmartPregnancyApplication.bleService for other code to use. The binding is made in
 * onCreate and released in onDestroy. The static field is set to null on disconnect, so readers
 * must be ready for null. onBind returns null, so this service can be started but not bound.
 */
package com.wellarix.smartpregnancy.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.ble.BLeService;

public class HomeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindBleService();
    }

    @Override
    public void onDestroy() {
        // Setting the field to null afterwards stops a second unbind with the same connection.
        if(null != serviceConnection) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /***
     * 绑定蓝牙服务
     */
    private void bindBleService() {
        Intent bindIntent = new Intent(this, BLeService.class);
        // Field initializers run before onCreate, so the connection is already non-null the first
        // time this is called.
        if(null != serviceConnection) {
            bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Casting to BLeService.LocalBinder works only when the binder comes from the service in this
     * same process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SmartPregnancyApplication.bleService = ((BLeService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SmartPregnancyApplication.bleService = null;
        }
    };
}
