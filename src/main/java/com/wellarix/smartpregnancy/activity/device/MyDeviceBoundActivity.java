/*
 * Runs the Bluetooth LE scan-and-bind flow: the user starts a scan, taps a found device, the
 * shared BLE service connects to it, and a connection callback saves the device and closes the
 * screen. Six panels share the content area, and showPanel shows one of them while arming or
 * cancelling the search and bind timeouts tied to it. Progress lives in static state on
 * SmartPregnancyApplication (scan and bound states, isBinding, the device list), so
 * refreshDeviceState can rebuild the panel from it at any time. The activity registers as a BLE
 * service listener in initBluetooth and removes itself in onDestroy. If binding has not succeeded
 * when the activity closes, it unbinds and broadcasts a refresh action.
 */
package com.wellarix.smartpregnancy.activity.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.adapter.BluetoothDeviceAdapter;
import com.wellarix.smartpregnancy.ble.BleCallback;
import com.wellarix.smartpregnancy.ble.SharedPrefsDeviceStore;
import com.wellarix.smartpregnancy.entity.ble.DeviceStatus.State;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.utils.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * OnItemClickListener receives taps on found devices, and BleCallback receives connection-state
 * callbacks from the shared BLE service.
 */
public class MyDeviceBoundActivity extends BaseViewActivity implements
		OnItemClickListener, BleCallback {

	LinearLayout searchDeviceLayout;
	LinearLayout searchNothingLayout;
	LinearLayout deviceListLayout;
	LinearLayout boundingLayout;
	LinearLayout boundSucceedLayout;
	LinearLayout boundFailedLayout;
	TextView notBound1Text;
	TextView notBound2Text;
	Button notBound3Button;
	TextView notBound4Text;
	TextView notBound5Text;
	TextView reboundText;
	TextView useNowText;
	TextView reboundText1;

	Button startSearchButton;

	ListView devicesListView;

	BluetoothDeviceAdapter adapter;

	BluetoothAdapter bluetoothAdapter;
	boolean scanning;
	private Handler scanHandler;
	private String logTag = MyDeviceBoundActivity.class.getSimpleName();
	/**
	 * Counts how many connection-state callbacks with code 0 are tolerated during a bind before
	 * the failure panel shows; bindDeviceAt resets it to 5.
	 */
	private int retryCount = 5;
	private Handler searchTimeoutHandler = new Handler();
	private Runnable searchTimeoutTask = new SearchTimeoutTask(this);
	private Handler boundTimeoutHandler = new Handler();
	private Runnable boundTimeoutTask = new BoundTimeoutTask(this);
	private SharedPrefsDeviceStore bleManager;
	/**
	 * Set by bindDeviceAt from the tapped list item and null until then, so bindSelectedDevice
	 * ignores a connect callback that arrives before any selection.
	 */
	private BluetoothDevice selectedDevice;

	/**
	 * 显示指定布局，隐藏其他布局
	 * 
	 * @param viewId
	 */
	final void showPanel(int viewId) {
		// Every panel is hidden first so that only the one picked below ends up visible; an id not
		// listed here leaves all six hidden and the timers untouched.
		searchDeviceLayout.setVisibility(View.GONE);
		searchNothingLayout.setVisibility(View.GONE);
		deviceListLayout.setVisibility(View.GONE);
		boundingLayout.setVisibility(View.GONE);
		boundSucceedLayout.setVisibility(View.GONE);
		boundFailedLayout.setVisibility(View.GONE);
		switch (viewId) {
		case R.id.ll_search_device: {
			searchDeviceLayout.setVisibility(View.VISIBLE);
			// Arms a 40 s search timeout; the nothing-found, list and binding cases below remove
			// it again.
			searchTimeoutHandler.postDelayed(searchTimeoutTask, 40000);
			break;
		}
		case R.id.ll_search_nothing:
			searchNothingLayout.setVisibility(View.VISIBLE);
			searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
			break;
		case R.id.ll_device_list:
			deviceListLayout.setVisibility(View.VISIBLE);
			searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
			break;
		case R.id.ll_bounding: {
			boundingLayout.setVisibility(View.VISIBLE);
			searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
			// Arms a 60 s bind timeout; the success and failure cases remove it, and onDestroy
			// removes it if neither is reached.
			boundTimeoutHandler.postDelayed(boundTimeoutTask, 60000);
			break;
		}
		case R.id.ll_bound_succeed:
			boundSucceedLayout.setVisibility(View.VISIBLE);
			boundTimeoutHandler.removeCallbacks(boundTimeoutTask);
			break;
		case R.id.ll_bound_failed:
			boundFailedLayout.setVisibility(View.VISIBLE);
			boundTimeoutHandler.removeCallbacks(boundTimeoutTask);
			break;
		}
	}

	/**
	 * 根据mOnOff开始或者停止搜索蓝牙设备
	 * 
	 * @param mOnOff
	 *            true：扫描开始，false：扫描停止
	 */
	void toggleScan(final boolean mOnOff) {
		if (mOnOff) {
			// When Bluetooth is off, a toast is shown and the method returns with scanning still
			// false and the button enabled, so the user can try again.
			if (!bluetoothAdapter.isEnabled()) {
				showToast("蓝牙尚未可用，请确认蓝牙是否已经打开。");
				return;
			}
			// Schedules StopScanTask 12 s ahead; the off branch clears every pending message on
			// scanHandler, so a manual stop also cancels this task.
			scanHandler.postDelayed(new StopScanTask(this), 12000);
			scanning = true;
			startSearchButton.setEnabled(false);
			startSearchButton.setAlpha(0.3f);
			long startTime = System.currentTimeMillis();
			// Earlier results and queued service commands are cleared before the new scan starts
			// filling the list.
			adapter.clear();
			SmartPregnancyApplication.bleService.clearCommands();
			bluetoothAdapter.startLeScan(leScanCallback);
			long endTime = System.currentTimeMillis();
			Log.e(" startLeScan mac:", "=============time:" + (endTime - startTime));
		} else {
			startSearchButton.setEnabled(true);
			startSearchButton.setAlpha(1f);
			scanning = false;
			// Passing null removes every callback and message posted to scanHandler, including the
			// scheduled stop task.
			scanHandler.removeCallbacksAndMessages(null);
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	/**
	 * 通过搜索到的列表索引绑定指定设备
	 * 
	 * @param position 列表索引
	 */
	private void bindDeviceAt(int position) {
		// Scanning stops before the connect, and the device is taken from the adapter at the
		// tapped position.
		toggleScan(false);
		selectedDevice = (BluetoothDevice) adapter.getItem(position);
		// isBinding gates the retry countdown in onStateChange, and the reset gives each bind
		// attempt a fresh allowance of callbacks.
		SmartPregnancyApplication.isBinding = true;
		retryCount = 5;
		SmartPregnancyApplication.deviceStatus.syncState = State.DISABLE;
		// This only requests the connection; success arrives later as onStateChange(2), which
		// calls bindSelectedDevice.
		SmartPregnancyApplication.bleService.connectDevice(
				selectedDevice.getName(), selectedDevice.getAddress());
		showPanel(R.id.ll_bounding);
	}

	/**
	 * 获取布局中各个控件
	 */
	private void findViews() {
		notBound1Text = (TextView) findViewById(R.id.tv_not_bound1);
		notBound2Text = (TextView) findViewById(R.id.tv_not_bound2);
		notBound3Button = (Button) findViewById(R.id.tv_not_bound3);
		notBound4Text = (TextView) findViewById(R.id.tv_not_bound4);
		notBound5Text = (TextView) findViewById(R.id.tv_not_bound5);
		reboundText = (TextView) findViewById(R.id.tv_rebound);
		useNowText = (TextView) findViewById(R.id.tv_use_now);
		reboundText1 = (TextView) findViewById(R.id.tv_rebound1);
		searchDeviceLayout = (LinearLayout) findViewById(R.id.ll_search_device);
		searchNothingLayout = (LinearLayout) findViewById(R.id.ll_search_nothing);
		deviceListLayout = (LinearLayout) findViewById(R.id.ll_device_list);
		boundingLayout = (LinearLayout) findViewById(R.id.ll_bounding);
		boundSucceedLayout = (LinearLayout) findViewById(R.id.ll_bound_succeed);
		boundFailedLayout = (LinearLayout) findViewById(R.id.ll_bound_failed);
		startSearchButton = (Button) findViewById(R.id.tv_start_search);
		devicesListView = (ListView) findViewById(R.id.lv_devices_list);
	}

	/**
	 * 设置各个控件的事件响应监听器
	 */
	private void setUpListeners() {

		notBound1Text.setOnClickListener(this);
		notBound2Text.setOnClickListener(this);
		notBound3Button.setOnClickListener(this);
		notBound4Text.setOnClickListener(this);
		notBound5Text.setOnClickListener(this);
		reboundText.setOnClickListener(this);
		useNowText.setOnClickListener(this);
		reboundText1.setOnClickListener(this);
		startSearchButton.setOnClickListener(this);
		// The adapter wraps the application-wide device list, so the list view and
		// refreshDeviceState's size check read the same entries.
		adapter = new BluetoothDeviceAdapter(this,
				SmartPregnancyApplication.bluetoothDevices);
		devicesListView.setAdapter(adapter);
		devicesListView.setOnItemClickListener(this);
		bleManager = SharedPrefsDeviceStore.getInstance(getApplicationContext());
		// 通过当前设备状态设置布局
		refreshDeviceState();
	}

	/**
	 * 
	 * 初始化蓝牙配置
	 */

	private void initBluetooth() {
		// scanHandler and bluetoothAdapter are only set here, so toggleScan must not run before
		// initBluetooth.
		scanHandler = new Handler();
		/**
		 * 系统蓝牙是否存在
		 */
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// A missing LE feature or adapter only shows a toast; the method goes on and still
			// registers the listener.
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
		}

		/**
		 * 初始化蓝牙适配器
		 */
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
		}

		SmartPregnancyApplication.bleService.addListener(this);
	}

	private void refreshDeviceState() {
		Logger.log(logTag, "SmartPregnancyApplication.mDeviceStatus.scanState = " + SmartPregnancyApplication.deviceStatus.scanState
				+ " SmartPregnancyApplication.mDeviceBoundState = " + SmartPregnancyApplication.deviceState);
		// SUCCEED with devices shows the list, SUCCEED with none or FAILED shows nothing-found,
		// DOING or START shows the search panel and arms its timeout, and any other value, null
		// included, falls back to the list.
		if (SmartPregnancyApplication.deviceStatus.scanState == State.SUCCEED) {
			if (SmartPregnancyApplication.bluetoothDevices.size() > 0) {
				showDeviceList();
			} else
				showPanel(R.id.ll_search_nothing);
		} else if (SmartPregnancyApplication.deviceStatus.scanState == State.FAILED)
			showPanel(R.id.ll_search_nothing);
		else if (SmartPregnancyApplication.deviceStatus.scanState == State.DOING
				|| SmartPregnancyApplication.deviceStatus.scanState == State.START)
			showPanel(R.id.ll_search_device);
		else
			showDeviceList();
	}

	private void showDeviceList() {
		showPanel(R.id.ll_device_list);
		// runOnUiThread runs the task at once when called on the UI thread, and otherwise posts it
		// there.
		runOnUiThread(new ShowDeviceListTask(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_not_bound1:
		case R.id.tv_not_bound2:
		case R.id.tv_not_bound3:
		case R.id.tv_not_bound4:
		case R.id.tv_not_bound5:
			// Any of the five not-bound controls stops a running scan and closes the screen; the
			// unbind on leaving happens in onPause and onDestroy.
			toggleScan(false);
			finish();
			break;

		case R.id.tv_rebound:
		case R.id.tv_rebound1:
			// Drops the current binding on the service, then rebuilds the panel from the shared
			// scan state.
			SmartPregnancyApplication.bleService.unbindDevice();
			refreshDeviceState();
			break;
		case R.id.tv_start_search:
			if (!scanning)
				toggleScan(true);
			break;
		case R.id.tv_use_now:// 立即使用
			// finish() only marks the activity to close, so the code below still runs; when
			// reboundFlag is set, no new screen is started.
			finish();

			if (!SmartPregnancyApplication.reboundFlag) {
				Intent intent = new Intent(this, MyDeviceActivity.class);
				startActivity(intent);
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.my_device_bound_activity);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("绑定设备");
		// findViews must come before setUpListeners, which registers on those views and picks the
		// first panel; initBluetooth comes last.
		findViews();
		setUpListeners();
		initBluetooth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scanning)
			toggleScan(false);
		// Unless binding succeeded, the binding is dropped on the service and the refresh
		// broadcast is sent.
		if(SmartPregnancyApplication.deviceStatus.boundState != State.SUCCEED){
			sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_REFRESH_MYDEVICE_ACTIVITY"));
			SmartPregnancyApplication.bleService.unbindDevice();
		}

		// Both pending timeouts and the service listener are removed, so no callback reaches the
		// destroyed activity.
		boundTimeoutHandler.removeCallbacks(boundTimeoutTask);
		searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
		SmartPregnancyApplication.bleService.removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		bindDeviceAt(position);
	}

	/**
	 * The same callback instance must be passed to startLeScan and stopLeScan for a stop to match
	 * the running scan.
	 */
	BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl(this);

	@Override
	protected void onPause() {
		super.onPause();

		// The cleanup only runs while finishing; on a plain pause the scan and the connection keep
		// running.
		if (this.isFinishing()) {
			if (scanning)
				toggleScan(false);
			if (SmartPregnancyApplication.deviceStatus.boundState != State.SUCCEED) {
				sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_REFRESH_MYDEVICE_ACTIVITY"));
				SmartPregnancyApplication.bleService.unbindDevice();
			}

		}

		MobclickAgent.onPageEnd("MyDeviceBoundActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyDeviceBoundActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStateChange(int state) {
		// Code 2 completes the bind. Code 0 counts down only while isBinding is set, and the
		// post-decrement compares the old value: from 5, the checks see 5, 4, 3, 2 and 1 with no
		// panel change, and the sixth such callback sees 0 and shows the failure panel.
		if (state == 2) {
			bindSelectedDevice();
		} else if (state == 0 && SmartPregnancyApplication.isBinding
				&& retryCount-- <= 0) {
			showPanel(R.id.ll_bound_failed);
		}
	}

	@Override
	public void onData(byte[] dataBytes, byte[] originBytes) {

	}

	public void bindSelectedDevice() {
		if (selectedDevice != null) {
			SmartDevice device = new SmartDevice();
			device.setDeviceAddress(selectedDevice.getAddress());
			device.setDeviceName(selectedDevice.getName());
			// The device is persisted through the shared-preferences store, and boundState is set
			// to SUCCEED before finish() so the checks in onPause and onDestroy skip the unbind.
			bleManager.saveDevice(device);
			SmartPregnancyApplication.deviceState = 2;
			SmartPregnancyApplication.deviceStatus.boundState = State.SUCCEED;
			SmartPregnancyApplication.bleService.device = device;
			// After finish(), a first bind opens MyDeviceActivity, while a rebind only sends the
			// refresh broadcast.
			finish();
			if (!SmartPregnancyApplication.reboundFlag) {
				Intent intent = new Intent(this, MyDeviceActivity.class);
				startActivity(intent);
			} else {
				sendBroadcast(new Intent(
						"com.wellarix.smartpregnancy.ACTION_REFRESH_MYDEVICE_ACTIVITY"));
			}
		}
	}
}
