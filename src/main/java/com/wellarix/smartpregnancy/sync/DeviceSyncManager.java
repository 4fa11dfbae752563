/*
 * Static facade over the BLE service for device sync. bindBleService stores the context and
 * account keys and, once connected, publishes the service on SmartPregnancyApplication, which
 * later calls dereference. startSync registers progress forwarding and starts the device session.
 * parseSyncData reads the collected history on a worker thread, uploads it and reports through the
 * stored SyncCallback, while readDeviceInfo sends one query command and waits for its matching
 * reply. All state is static and shared, so there is one binding and one sync listener at a time.
 */
package com.wellarix.smartpregnancy.sync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.ble.BLeService;
import com.wellarix.smartpregnancy.ble.BleCallback;
import com.wellarix.smartpregnancy.ble.BleCommHandler;
import com.wellarix.smartpregnancy.ble.BleCommands;
import com.wellarix.smartpregnancy.ble.BleHistoryDataUtil;
import com.wellarix.smartpregnancy.ble.BleOtaManager;
import com.wellarix.smartpregnancy.entity.net.ResponsBean;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.OtaUpdateHelper;

public class DeviceSyncManager 
{
	////////////////////////////////////////////////////////////////
	// Configuration items

	// Server URL
	public static String serverUrl = "http://server.example";

	// App management server URL
	public static String appMgtUrl = "http://203.0.113.1:8080/app_mgt";

	// Device information names
	
	// Device battery level
	public static String batteryInfoType = "AZSDeviceInfoType_Bettery";

	// Device firmware version
	public static String firmwareVersionInfoType = "AZSDeviceInfoType_FirmwareVersion";

	// Device hardware version
	public static String hardwareVersionInfoType = "AZSDeviceInfoType_HardwareVersion";

	// Manufacturer's production date
	public static String factoryDateInfoType = "AZSDeviceInfoType_FactoryDate";

	// Current temperature
	public static String temperatureInfoType = "AZSDeviceInfoType_Temperature";

	// Device serial number
	public static String serialNumberInfoType = "AZSDeviceInfoType_SN";


	////////////////////////////////////////////////////////////////
	// Miscellaneous

	// Listener for sync progress/completion events
	private static SyncCallback syncListener;

	// Service connection for the BLE service
	private static ServiceConnection bleServiceConnection;

	// Whether or not a sync process is in progress
	private static boolean syncing = false;

	// Context for service binding/un-binding
	private static Context context;

	// Account secret key and account key for user account
	public static String accountSecret, accountKey;	


	////////////////////////////////////////////////////////////////
	// Core sync procedures

	// Start BLE service
	public static void bindBleService(Context context_, String accountSecret_, String accountKey_)
	{
		// These static fields are read by later calls such as startSync, runWithCallback and
		// parseSyncData, so this must run before them; a second call overwrites them.
		context = context_;
		accountSecret = accountSecret_;
		accountKey = accountKey_;
		bleServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) 
			{
				SmartPregnancyApplication.appContext = context;
				SmartPregnancyApplication.bleService = ((BLeService.LocalBinder)iBinder).getService();

				// Schedule callbacks for incoming data
				BleCallback callback = (BleCallback)context;
				SmartPregnancyApplication.bleService.addListener(callback);
			}
			@Override
			public void onServiceDisconnected(ComponentName componentName) 
			{
				// Stop receiving notifications
				BleCallback callback = (BleCallback)context;
				SmartPregnancyApplication.bleService.removeListener(callback);
				SmartPregnancyApplication.bleService = null;
			}
		};
		context.bindService(new Intent(context, BLeService.class), bleServiceConnection, Context.BIND_AUTO_CREATE);
	}


	// Unbind BLE service if an Activity is finishing
	public static void unbindBleServiceIfFinishing(Activity context)
	{
		// Unbinding only while finishing keeps the binding when the Activity is stopped but not
		// finishing; clearing the field afterwards avoids a second unbindService, which Android
		// rejects with IllegalArgumentException for a connection that is no longer bound.
		if (context.isFinishing()) {
			if (bleServiceConnection != null) {
				context.unbindService(bleServiceConnection);
				bleServiceConnection = null;
			}
		}
	}


	public static void unbindBleService(Context ctx)
	{
		if (bleServiceConnection != null) {
			ctx.unbindService(bleServiceConnection);
			bleServiceConnection = null;
		}
	}
	
	public static void cancelSync() 
	{
		// Assumes onServiceConnected has already set bleService; before that, this dereference
		// throws NullPointerException.
		SmartPregnancyApplication.bleService.disconnectGatt();	
	}

	// 执行连接
	public static void sendCommand(String pin, String deviceName) 
	{
		SmartPregnancyApplication.bleService.connectDevice(pin, deviceName);	
	}


	////////////////////////////////////////////////////////////////
	// Hardware-facing actions
	
	private static void writeBytes(byte[] data)
	{
		SmartPregnancyApplication.bleService.enqueueCommand(data, true);
	}


	// Run an OtaUpdateChecker with the given callback
	public static void runWithCallback(SyncResultCallback callback)
	{
		if (callback != null) {
			// The checker uses the context stored by bindBleService; a null callback does nothing.
			OtaUpdateChecker checker = new OtaUpdateChecker(context);
			checker.setCallback(callback);
			checker.fetchDeviceInfo();
		}
	}

	// Start an OTA update, reporting progress to the callback
	public static void startOtaUpdate(String fileName, String transferId, final OtaProgressCallback callback)
	{
		if (callback != null && fileName != null && transferId != null) {
			BleOtaManager.setProgressListener(new BleOtaManager.BleProgressListener() {
				@Override
				public void onProgress(int nbDone, int nbTotal) {
					// Integer division rounds down before widening to float: 37 of 50 blocks gives
					// 74, and a zero total throws ArithmeticException.
					callback.onProgress(nbDone * 100 / nbTotal);
				}
			});
			context.sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_OTA_START"));	
		}
	}

	// Check if a sync process is in progress
	public static boolean isSyncing()
	{
		return syncing;
	}


	// Set the flag indicating that a sync process is in progress.
	public static void setSyncing(boolean value)
	{
		syncing = value;
	}


	// Execute a sync using the provided callback
	public static void startSync(SyncCallback callback)
	{
		syncListener = callback;
		// The listener is replaced even when a sync is already running, so the newest caller
		// receives that sync's completion.
		if (SmartPregnancyApplication.syncStatus == SmartPregnancyApplication.SyncStatus.SYNCING) {
			Toast.makeText(context, "正在同步", Toast.LENGTH_SHORT).show();
		} else {
			BleCommHandler.addListener(new BleCommHandler.SyncListener() {
				@Override
				public void onProgress(int nbDone, int nbTotal) {
					// Reads the static syncListener at each progress event, so progress goes to
					// the most recently registered callback.
					syncListener.onProgress(nbDone * 100 / nbTotal);
				}	
			});
			SmartPregnancyApplication.isLoggedIn=true;
			SmartPregnancyApplication.bleService.scheduleRssiRead(10);
			Toast.makeText(context, "开始数据同步", Toast.LENGTH_SHORT).show();	
			OtaUpdateHelper.checkForUpdate(context);
		}
	}

	// Parse and upload sync data
	public static boolean parseSyncData(final BleCommHandler handler) 
	{
		Logger.log("parsSyncData", "parsSyncData start");
		// Returns false without starting the worker when either account credential is null or
		// empty; true means only that the worker was started, not that the upload succeeded.
		if (accountKey == null || accountKey.length() == 0 
				|| accountSecret == null || accountSecret.length() ==0) { return false;	}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.log("parsSyncData", "parsSyncData start 11111");
				// Both histories are read into BleHistoryDataUtil's static lists before parsing,
				// because parseAndUpload takes those lists as its input.
				BleHistoryDataUtil.readTemperatureData();
				BleHistoryDataUtil.readSleepData();

				TemperatureParser parser = new TemperatureParser(SmartPregnancyApplication.bleService.getApplicationContext());
				Logger.log("parsSyncData", "parsSyncData start 2222");
				ResponsBean responsBean = parser.parseAndUpload(
						BleHistoryDataUtil.temperatureList,
						BleHistoryDataUtil.sleepList,
						BleHistoryDataUtil.getAdoptIntervals());
				Logger.log("parsSyncData", "parsSyncData start 3333");
				// The first completed sync only clears the first-time flag, so power-interruption
				// checks start from the second sync.
				if (SyncInfoPrefs.isFirstTimeSyncDataEnd(SmartPregnancyApplication.appContext)) {
					SyncInfoPrefs.setFirstTimeSyncDataEnd(SmartPregnancyApplication.appContext, false);
				} else {
					if (handler.isPowerInterrupted()) {
						SmartPregnancyApplication.bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_POWER_INTERRUPT");
					}
				}
				handler.recordSyncTime();
				Logger.log("parsSyncData", "parsSyncData start 4444");
				SmartPregnancyApplication.bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_END");
				Logger.log("parsSyncData", "parsSyncData start over");
				if (responsBean != null) {
					// onSyncComplete runs on this worker thread, not the main thread, so callers
					// must post any UI work themselves; a null response is reported as FAIL.
					syncListener.onSyncComplete(responsBean.return_code, JSON.toJSONString(responsBean.return_data),responsBean.return_message); 
				}else {
					syncListener.onSyncComplete("FAIL", null, "数据长度不足"); 
				}
			}
		}).start();
		return true;
	}

	////////////////////////////////////////////////////////////////
	// Device interface

	// Read one device information value and pass it to the callback
	public static void readDeviceInfo(final String infoType, final ValueCallback callback)
	{
		byte[] command = null;
		// infoType is matched by reference with ==, so only these public field values select a
		// command; any other string, even one with equal text, returns without calling the
		// callback.
		if (infoType == batteryInfoType) {
			command = BleCommands.buildCommand11();
		} else if (infoType == firmwareVersionInfoType) {
			command = BleCommands.buildCommand1();
		} else if (infoType == hardwareVersionInfoType) {
			command = BleCommands.buildCommand2();
		} else if (infoType == factoryDateInfoType) {
			command = BleCommands.buildCommand3();
		} else if (infoType == temperatureInfoType) {
			command = BleCommands.buildCommand9();
		} else if (infoType == serialNumberInfoType) {
			command = BleCommands.buildCommand0();
		} else {
			// Not a recognized value
			return;
		}

		// Listen for a response and forward the decoded value to the callback
		final byte[] expectedCommand = command;
		// Matches a reply by array identity with the command it enqueued and removes itself on the
		// first match, so each call delivers one value; other traffic is ignored.
		BleCallback bleCallback = new BleCallback() {
			@Override
			public void onData(byte[] sentCommand, byte[] receivedData) 
			{
				if (expectedCommand == sentCommand) {
					SmartPregnancyApplication.bleService.removeListener(this);
					String value = BleCommands.decodeResponse(receivedData);
					if (infoType == batteryInfoType) {
						// The battery reply is hex text turned into decimal, so 4B becomes 75; the
						// firmware reply is hex bytes read as a float.
						value = Integer.toString(Integer.parseInt(value, 16));
					} else if (infoType == firmwareVersionInfoType) {
						value = Float.toString(ByteUtils.readFloat(ByteUtils.fromHexString(value), 0));
					}
					callback.onValueRead(infoType, value);
				}
				// else ignore the data
			}

			@Override
			public void onStateChange(int newState) {
				// Ignore this message
			}
		};
		// The listener is added before the command is enqueued so a reply cannot arrive while
		// nothing is listening.
		SmartPregnancyApplication.bleService.addListener(bleCallback);
		SmartPregnancyApplication.bleService.enqueueCommand(command, true);
	}
}
