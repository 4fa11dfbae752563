/*
 * Drives the screen that finds, binds, syncs and unbinds one Bluetooth LE device, switching a
 * single layout between four arrangements: unbound, scan list, bind prompt and device view. Input
 * arrives from button and list clicks, from BLE state reports in onStateChange, from sync progress
 * in onProgress and from app broadcasts in deviceReceiver. Those paths update the shared
 * bleBondState and syncStatus in SmartPregnancyApplication and call one of the show* layout
 * methods. Whether a device address is stored, read fresh by isDeviceBound, splits most handlers
 * into a bound branch and an unbound branch. Three main-thread handlers hold the search, bind and
 * sync timeouts, and code that ends one of those operations must cancel the matching timeout.
 */
package com.wellarix.smartpregnancy.activity.device;

import android.support.annotation.NonNull;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseActivity;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication.BleBondState;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication.SyncStatus;
import com.wellarix.smartpregnancy.adapter.BluetoothDeviceAdapter;
import com.wellarix.smartpregnancy.ble.BleCallback;
import com.wellarix.smartpregnancy.ble.BleCommHandler;
import com.wellarix.smartpregnancy.ble.BleCommands;
import com.wellarix.smartpregnancy.ble.SharedPrefsDeviceStore;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.entity.net.KnowAboutWellarixUrl;
import com.wellarix.smartpregnancy.entity.net.KnowAboutWellarixUrlBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.AppUpdateHelper;
import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils2;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.StatusBarUtil;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.wellarix.smartpregnancy.widget.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plays three listener roles at once: list clicks pick a scanned device, BleCallback delivers link
 * state, and SyncListener delivers progress. The service and BleCommHandler registrations are made
 * in initData and removed in onDestroy.
 */
public class MyDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, BleCallback, BleCommHandler.SyncListener
{
	/**
	 * 搜索超时时长
	 */
	private static final long SEARCH_TIMEOUT = 12000;
	private TextView titleText;

	/**
	 * 同步进度
	 */
	private ProgressBar syncProgressBar;

	/**
	 * 绑定 搜索绑定按钮
	 */
	private TextView topButton;

	/**
	 * 绑定 搜索绑定按钮
	 */
	private TextView bottomButton;

	/**
	 * 绑定 搜索绑定 状态布局
	 */
	private RelativeLayout doingLayout;

	/**
	 * 绑定 搜索绑定 Text
	 */
	private TextView doingText;

	/**
	 * 绑定 搜索绑定 布局
	 */
	private RelativeLayout boundSearchLayout;

	/**
	 * 激活设备布局
	 */
	private RelativeLayout activeDeviceLayout;

	/**
	 * 蓝牙设备适配器
	 */
	private BluetoothDeviceAdapter deviceAdapter;

	/**
	 * 激活说明
	 */
	private TextView activeDeviceText;

	/**
	 * 电量布局
	 */
	private RelativeLayout batteryLevelLayout;

	/**
	 * 电量进度条
	 */
	private RoundProgressBar batteryLevelBar;

	/**
	 * 版本号
	 */
	private TextView versionText;

	/**
	 * 同步时间
	 */
	private TextView syncTimeText;

	/**
	 * 蓝牙设备列表
	 */
	private ListView deviceList;

	/**
	 * Holds the persisted device. isDeviceBound reads it on every call, so the stored address, not
	 * a field of this class, decides which branch each handler takes.
	 */
	private SharedPrefsDeviceStore smartDeviceManager;

	/**
	 * Set only by onItemClick. saveAndConnectDevice stores it once state 2 arrives and does
	 * nothing while it is still null.
	 */
	private BluetoothDevice selectedDevice;

	/**
	 * Number of state-0 reports tolerated while binding a new device before the attempt is
	 * abandoned.
	 */
	private int maxRetryCount = 3;

	/**
	 * Counts down in onStateChange and is reset to maxRetryCount before each connect attempt.
	 */
	private int retryCount = maxRetryCount;

	/**
	 * Assigned only inside isBluetoothReady, so every scan start or stop depends on an earlier
	 * successful call to it. startBindingFlow guarantees this on the search path.
	 */
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Taken from guideImage's drawable in initData, but only when the activity was launched with
	 * extras. Both guide buttons stop it.
	 */
	private AnimationDrawable guideAnimation;

	/**
	 * Overlay holding the guide animation and its two buttons. It is made visible only when
	 * launchedFromHome is true.
	 */
	private RelativeLayout coverLayout;

	private ImageView guideImage;

	/**
	 * 是否已收到电量
	 */
	private boolean batteryReported = false;

	/**
	 * 最大进度是数据大小的一半
	 */
	private int syncMaxProgress = 0;

	/**
	 * 收到刷新广播后置位
	 */
	private boolean refreshPending = false;

	/**
	 * All three handlers are created while the activity is constructed on the main thread, so
	 * their timeout tasks run on the UI thread and may touch views directly.
	 */
	private Handler searchHandler = new Handler();

	/**
	 * Fires SEARCH_TIMEOUT (12000 ms, so 12 s) after a scan starts unless setScanning(false)
	 * removes it first. It stops the scan and re-enables the top button but leaves the current
	 * layout in place.
	 */
	private Runnable searchTimeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			setButtonEnabled(topButton, true);
			bluetoothAdapter.stopLeScan(leScanCallback);
			SmartPregnancyApplication.bleBondState = BleBondState.SEARCH_FINISHED;
		}
	};

	private Handler bindHandler = new Handler();

	/**
	 * Posted with a 60 s delay whenever a connection attempt starts. showMyDeviceState,
	 * showUnboundState, saveAndConnectDevice and a state-2 report all cancel it. For a stored
	 * device it sets bindFailed, and onStateChange then ignores later reports until the top button
	 * clears the flag. For a new device it returns to the bind prompt and re-enables both buttons.
	 */
	private Runnable bindTimeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			// 超时回到绑定模式
			if (isDeviceBound())
			{
				SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
				showMyDeviceState(false);
				showToast("连接失败");
				bindFailed = true;
			}
			else
			{
				SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
				showBindPrompt();
				showToast("绑定超时");
				setSyncingState(false, false);
			}
		}
	};

	private Handler syncHandler = new Handler();

	/**
	 * Armed for 40 s when a sync starts and re-armed for 30 s on each progress report, so it fires
	 * only after that long with no news. It reports the failure to the sync manager and hides the
	 * syncing overlay while keeping the progress bar visible.
	 */
	private Runnable syncTimeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			showToast("数据同步超时");
			setSyncingState(true, false);
			SmartPregnancyApplication.bleService.syncManager.onSyncFailed();
		}
	};

	/**
	 * Checks only the location permission group; the scan path requires it before startLeScan is
	 * called.
	 */
	private boolean hasRequiredPermission()
	{
		return com.yanzhenjie.permission.AndPermission.hasPermissions(this, com.yanzhenjie.permission.Permission.Group.LOCATION);
	}

	/**
	 * Runs three checks in order: LE support on the device, an adapter from BluetoothManager, and
	 * an enabled adapter. The first check that fails shows a toast and returns false. As a side
	 * effect it stores the adapter that scanning relies on.
	 */
	private boolean isBluetoothReady()
	{
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			return false;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null)
		{
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!bluetoothAdapter.isEnabled())
		{
			showToast("蓝牙尚未可用，请确认蓝牙是否已经打开。");
			return false;
		}
		return true;
	}

	/**
	 * Set by the bind timeout for a stored device. While it is true, onStateChange returns before
	 * handling any state. The top button's reconnect path clears it.
	 */
	private boolean bindFailed = false;

	/**
	 * Bluetooth must be checked first because that call assigns bluetoothAdapter. A missing
	 * permission routes through the explanation dialog, and an unusable adapter falls back to the
	 * unbound layout.
	 */
	private void startBindingFlow()
	{
		if (isBluetoothReady())
		{
			if (hasRequiredPermission())
			{
				startSearch();
			}
			else
			{
				showPermissionDialog();
			}
		}
		else
		{
			showUnboundState();
		}
	}

	/**
	 * Explains why location access is needed before the system request. Cancel has no listener, so
	 * the screen stays as it was and the top button can be tapped again.
	 */
	private void showPermissionDialog()
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.string_access_requirements)
				.setMessage(R.string.string_ble_hint_msg)
				.setNeutralButton(R.string.string_cancel, null)
				.setPositiveButton(R.string.string_affirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						requestPermissions();
					}
				})
				.create()
				.show();
	}

	/**
	 * Makes the runtime request through AndPermission, and a grant starts the search at once. A
	 * denial does nothing unless the library reports it as permanent. In that case the shared
	 * denied-permission dialog is shown with retryAction, which starts the search when invoked.
	 */
	private void requestPermissions()
	{
		final com.yanzhenjie.permission.Setting.Action retryAction = new com.yanzhenjie.permission.Setting.Action()
		{
			@Override
			public void onAction()
			{
				startSearch();
			}
		};

		com.yanzhenjie.permission.AndPermission.with(this)
				.runtime()
				.permission(com.yanzhenjie.permission.Permission.Group.LOCATION)
				.onGranted(new Action<List<String>>()
				{
					@Override
					public void onAction(List<String> grantedPermissions)
					{
						startSearch();
					}
				})
				.onDenied(new Action<List<String>>()
				{
					@Override
					public void onAction(@NonNull List<String> deniedPermissions)
					{
						if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(MyDeviceActivity.this, deniedPermissions))
						{
							AppUpdateHelper.showPermissionDeniedDialog(MyDeviceActivity.this, deniedPermissions, retryAction);
						}
					}
				})
				.start();
	}

	/**
	 * Marks SEARCHING before switching views, so a list click, an unbind or onDestroy during the
	 * scan sees that state and stops the scan.
	 */
	private void startSearch()
	{
		SmartPregnancyApplication.bleBondState = BleBondState.SEARCHING;
		showDeviceListState();
		setScanning(true);
	}

	/**
	 * Starting a scan disables and dims the top button, clears old results and pending service
	 * commands, begins the LE scan and arms the 12 s timeout. Stopping must remove that timeout,
	 * or it would later stop a scan and overwrite bleBondState.
	 */
	private void setScanning(boolean isScanning)
	{
		if (isScanning)
		{
			setButtonEnabled(topButton, false);
			deviceAdapter.clear();
			SmartPregnancyApplication.bleService.clearCommands();
			bluetoothAdapter.startLeScan(leScanCallback);
			searchHandler.postDelayed(searchTimeoutTask, SEARCH_TIMEOUT);
		}
		else
		{
			setButtonEnabled(topButton, true);
			searchHandler.removeCallbacks(searchTimeoutTask);
			bluetoothAdapter.stopLeScan(leScanCallback);
			SmartPregnancyApplication.bleBondState = BleBondState.SEARCH_FINISHED;
		}
	}

	/**
	 * Any extras on the launching intent mark the launch as coming from home; this shows the guide
	 * overlay and makes every exit reopen HomeActivity. initViews must run before initData because
	 * initData updates views. On API 33 and later the receiver is registered as not exported, so
	 * broadcasts from other apps do not reach it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device);

		// 通过判断intent携带的参数,确定是否显示引导图

		if (getIntent().getExtras() != null)
		{
			launchedFromHome = true;

		}
		initViews();
		StatusBarUtil.setColor(this, Color.parseColor("#FF94A3"), 40);
		initData();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(deviceReceiver, createReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deviceReceiver, createReceiverFilter());
		}
		// Stays true from creation until onDestroy clears it.
		SmartPregnancyApplication.isBound = true;
	}

	private void finishCurrent()
	{
		AppActivityStack.getInstance().finishActivity(this);
	}

	/**
	 * Unregisters the receiver, clears every timeout and removes both listeners first, so no
	 * callback reaches the discarded views. With a stored device, a bind in progress stays
	 * BOUNDING, BOUND_SEARCH_FAILED is kept, and any other state becomes MY_DEVICE. Without one,
	 * leaving the screen stops a running scan, unbinds the service, clears storage and resets the
	 * state to NOT_BOUND, so a half-finished bind is dropped.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(deviceReceiver);
		SmartPregnancyApplication.isBound = false;

		removeAllCallbacks();
		BleCommHandler.removeListener(this);
		SmartPregnancyApplication.bleService.removeListener(this);

		if (isDeviceBound())
		{
			if (SmartPregnancyApplication.bleBondState != BleBondState.BOUNDING)
			{
				if (SmartPregnancyApplication.bleBondState == BleBondState.BOUND_SEARCH_FAILED)
				{
					SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
				}
				else
				{
					SmartPregnancyApplication.bleBondState = BleBondState.MY_DEVICE;
				}
			}
		}
		else
		{
			// 正在搜索时停止搜索
			if (SmartPregnancyApplication.bleBondState == BleBondState.SEARCHING)
			{
				setScanning(false);
			}
			SmartPregnancyApplication.bleService.unbindDevice();
			smartDeviceManager.clearDevice();
			SmartPregnancyApplication.bleBondState = BleBondState.NOT_BOUND;
		}
	}

	/**
	 * Does not call super. Like the title back button, it reopens HomeActivity only when launched
	 * from home, then finishes through the activity stack.
	 */
	@Override
	public void onBackPressed()
	{
		if (launchedFromHome)
		{
			startTargetActivity(HomeActivity.class);
		}
		finishCurrent();
	}

	private void initData()
	{
		smartDeviceManager = SharedPrefsDeviceStore.getInstance(this);

		SmartPregnancyApplication.bleService.addListener(this);
		BleCommHandler.addListener(this);

		// Picks the first layout only after the listeners are registered, so state reports that
		// follow the enqueued command are not missed.
		updateConnectionState();

		if (launchedFromHome)
		{
			topButton.setVisibility(View.INVISIBLE);
			coverLayout.setVisibility(View.VISIBLE);
			guideAnimation = (AnimationDrawable) guideImage.getDrawable();
			guideAnimation.start();
		}
		else
		{
			coverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the starting layout from the stored device. The bound path goes through
	 * goToMyDevice, which also depends on bleBondState.
	 */
	private void updateConnectionState()
	{
		if (isDeviceBound())
		{
			goToMyDevice();
		}
		else
		{
			showUnboundState();
		}
	}

	private void initViews()
	{
		findViewById(R.id.btn_base_title_left).setOnClickListener(this);

		// UI
		titleText = (TextView) findViewById(R.id.tv_base_title_content);
		syncProgressBar = (ProgressBar) findViewById(R.id.pb_syncing);
		// 绑定/重新搜索
		boundSearchLayout = (RelativeLayout) findViewById(R.id.rl_bound_search);

		// 激活设备
		activeDeviceLayout = (RelativeLayout) findViewById(R.id.rl_active_device);
		activeDeviceText = (TextView) findViewById(R.id.tv_active_device1);
		activeDeviceText.setOnClickListener(this);

		// 电池
		batteryLevelLayout = (RelativeLayout) findViewById(R.id.rl_battery_level);
		batteryLevelBar = (RoundProgressBar) findViewById(R.id.pb_battery_level);
		versionText = (TextView) findViewById(R.id.tv_version);
		syncTimeText = (TextView) findViewById(R.id.tv_sync_time);

		// 列表
		deviceList = (ListView) findViewById(R.id.lv_device_list);
		// The adapter is built over the application-wide bluetoothDevices list. setScanning and
		// onItemClick empty it through the adapter.
		deviceAdapter = new BluetoothDeviceAdapter(this, SmartPregnancyApplication.bluetoothDevices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(this);

		// btn/text
		topButton = (TextView) findViewById(R.id.tv_top);
		bottomButton = (TextView) findViewById(R.id.tv_bottom);
		topButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		doingLayout = (RelativeLayout) findViewById(R.id.rl_doing);
		doingText = (TextView) findViewById(R.id.tv_doing);

		coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
		coverLayout.setOnClickListener(this);
		findViewById(R.id.button_exit).setOnClickListener(this);
		findViewById(R.id.button_guide_seek).setOnClickListener(this);
		guideImage = (ImageView) findViewById(R.id.imageView_guide);

	}

	/**
	 * A device counts as bound when the stored address is non-null, non-empty and not the
	 * "cancelBound" marker; for example, a stored "cancelBound" yields false. Storage is read
	 * again on each call.
	 */
	private boolean isDeviceBound()
	{
		SmartDevice smartDevice = smartDeviceManager.loadDevice();
		String deviceAddress = smartDevice.getDeviceAddress();
		return deviceAddress != null && deviceAddress.length() > 0 && !deviceAddress.equals("cancelBound") && !deviceAddress.equals("");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("MyDeviceActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// 友盟统计
		MobclickAgent.onPageStart("MyDeviceActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * Every action here is matched by exact string in deviceReceiver. The battery actions,
	 * version, refresh, OTA and sync start, end and error each have their own branch there.
	 */
	private static IntentFilter createReceiverFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL1");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL2");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL3");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL4");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL_NORMAL");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_RTD_DEVICE_VERSION");

		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_REFRESH_MYDEVICE_ACTIVITY");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST");

		// 数据同步回调
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_END");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_START");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_ERROR");
		intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_INVALID_BBT");
		return intentFilter;
	}

	/**
	 * 传给 KnowAboutWellarixActivity 的 url 参数键
	 */
	public static final String SHOP_URL_KEY = "wellarix_wei_shop_url";

	/**
	 * Fetches the about-page URL with AsyncTask. A missing login id returns null. A null or
	 * wrongly typed result, a return_code other than "0" or a null return_data opens the page with
	 * the "failed" marker instead of a URL.
	 */
	private void openAboutWellarix()
	{

		new AsyncTask<Void, Integer, Object>()
		{
			@Override
			protected Object doInBackground(Void... voids)
			{
				UserLoginInfo info = LoginPrefs.getLoginInfo(MyDeviceActivity.this);

				if (TextUtils.isEmpty(info.id))
				{
					return null;
				}

				List loginParams = CommonUtils.getBaseParams();
				loginParams.add(new BasicNameValuePair("uid", info.id));

				// Runs off the main thread. The result is typed Object and checked in
				// onPostExecute.
				return WellarixApi.getAboutWellarixUrl(loginParams, MyDeviceActivity.this);
			}

			@Override
			protected void onPostExecute(Object o)
			{

				if (o != null && o instanceof KnowAboutWellarixUrl)
				{
					KnowAboutWellarixUrl knowAboutWellarixUrl = (KnowAboutWellarixUrl) o;
					if (knowAboutWellarixUrl.return_code.equals("0"))
					{
						KnowAboutWellarixUrlBean knowAboutWellarixUrlBean = knowAboutWellarixUrl.return_data;

						if (knowAboutWellarixUrlBean != null)
						{
							Intent intent = new Intent(MyDeviceActivity.this, KnowAboutWellarixActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(SHOP_URL_KEY, knowAboutWellarixUrlBean.about_wellarix_url);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else
						{
							openAboutWellarixFallback();
						}
					}
					else
					{
						Logger.log(logTag, "return_code error");
						openAboutWellarixFallback();
					}
				}
				else
				{
					Logger.log(logTag, "return type error");
					openAboutWellarixFallback();
				}
			}
		}.execute();

	}

	/**
	 * Opens the same target activity with the literal "failed" under SHOP_URL_KEY in place of a
	 * URL.
	 */
	private void openAboutWellarixFallback()
	{
		Intent newIntent = new Intent(MyDeviceActivity.this, KnowAboutWellarixActivity.class);
		Bundle newBundle = new Bundle();
		newBundle.putString(SHOP_URL_KEY, "failed");
		newIntent.putExtras(newBundle);
		startActivity(newIntent);

	}

	/**
	 * Takes two independent flags. syncing shows the overlay and disables both buttons with plain
	 * setEnabled, without dimming. connected shows the sync progress bar. For example, (true,
	 * false) after a finished sync keeps the bar and re-enables the buttons, while (false, true)
	 * during a reconnect shows the overlay without a bar.
	 */
	private void setSyncingState(boolean connected, boolean syncing)
	{
		if (syncing)
		{
			doingLayout.setVisibility(View.VISIBLE);
			doingText.setText("同步数据");
			topButton.setEnabled(false);
			bottomButton.setEnabled(false);
		}
		else
		{
			doingLayout.setVisibility(View.GONE);
			topButton.setEnabled(true);
			bottomButton.setEnabled(true);
		}
		if (connected)
		{
			syncProgressBar.setVisibility(View.VISIBLE);// 显示同步进度呈现正在同步中状态
		}
		else
		{
			syncProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Also cancels the bind timeout, so showing this layout ends any pending bind attempt. When
	 * disconnected it zeroes the battery bar and hides its text, and resets the version and
	 * sync-time texts so stale readings are not left on screen.
	 */
	private void showMyDeviceState(boolean connected)
	{
		titleText.setText("我的设备");
		bindHandler.removeCallbacks(bindTimeoutTask);
		syncProgressBar.setVisibility(View.GONE);
		boundSearchLayout.setVisibility(View.GONE);
		activeDeviceLayout.setVisibility(View.GONE);
		batteryLevelBar.setVisibility(View.VISIBLE);
		batteryLevelLayout.setVisibility(View.VISIBLE);
		versionText.setVisibility(View.VISIBLE);
		syncTimeText.setVisibility(View.VISIBLE);
		if (connected)
		{
			batteryLevelBar.setTextIsDisplayable(true);
		}
		else
		{
			batteryLevelBar.setTextIsDisplayable(false);
			batteryLevelBar.setProgress(0);
			versionText.setText("固件设备");
			syncTimeText.setText("");
		}
		deviceList.setVisibility(View.GONE);
		topButton.setText("手动同步");
		bottomButton.setText("解除绑定");
	}

	/**
	 * Resets the top button's dimming through setButtonEnabled, which plain setEnabled would leave
	 * in place, and cancels any bind timeout.
	 */
	private void showUnboundState()
	{
		titleText.setText("绑定设备");
		setButtonEnabled(topButton, true);
		bindHandler.removeCallbacks(bindTimeoutTask);
		syncProgressBar.setVisibility(View.GONE);
		boundSearchLayout.setVisibility(View.VISIBLE);
		activeDeviceLayout.setVisibility(View.VISIBLE);
		batteryLevelBar.setVisibility(View.GONE);
		batteryLevelLayout.setVisibility(View.GONE);
		versionText.setVisibility(View.GONE);
		syncTimeText.setVisibility(View.GONE);
		deviceList.setVisibility(View.GONE);
		topButton.setText("开始绑定");
		bottomButton.setText("了解Himama智能备孕仪");
		doingLayout.setVisibility(View.GONE);
		topButton.setEnabled(true);
		bottomButton.setEnabled(true);
	}

	/**
	 * Leaves the timeouts untouched; setScanning arms the search timeout right after this call in
	 * startSearch.
	 */
	private void showDeviceListState()
	{
		titleText.setText("设备列表");
		syncProgressBar.setVisibility(View.GONE);
		boundSearchLayout.setVisibility(View.GONE);
		activeDeviceLayout.setVisibility(View.GONE);
		batteryLevelBar.setVisibility(View.GONE);
		batteryLevelLayout.setVisibility(View.GONE);
		versionText.setVisibility(View.GONE);
		syncTimeText.setVisibility(View.GONE);

		deviceList.setVisibility(View.VISIBLE);

		topButton.setText("重新搜索");
		bottomButton.setText("暂不绑定");
		doingLayout.setVisibility(View.GONE);
		topButton.setEnabled(true);
		bottomButton.setEnabled(true);
	}

	/**
	 * Leaves both buttons disabled. Callers that end a bind attempt follow this call with
	 * setSyncingState(false, false) to re-enable them.
	 */
	private void showBindPrompt()
	{
		titleText.setText("绑定设备");
		syncProgressBar.setVisibility(View.GONE);
		boundSearchLayout.setVisibility(View.VISIBLE);
		activeDeviceLayout.setVisibility(View.GONE);
		batteryLevelBar.setVisibility(View.GONE);
		batteryLevelLayout.setVisibility(View.GONE);
		versionText.setVisibility(View.GONE);
		syncTimeText.setVisibility(View.GONE);
		deviceList.setVisibility(View.GONE);

		topButton.setText("继续绑定");
		bottomButton.setText("暂不绑定");

		doingLayout.setVisibility(View.VISIBLE);// 显示设备状态信息
		doingText.setText("绑定设备");
		topButton.setEnabled(false);
		bottomButton.setEnabled(false);
	}

	/**
	 * Shows only half of totalProgress and clamps currentProgress to that half: with total 200 and
	 * current 150, the max is 100 and the progress is 100. The timeout is removed first and
	 * re-armed for 30 s only when totalProgress is positive, so a report with total 0 leaves no
	 * sync timeout running. syncMaxProgress keeps the last max for the end-of-sync broadcast.
	 */
	@Override
	public void onProgress(int currentProgress, int totalProgress)
	{
		syncHandler.removeCallbacks(syncTimeoutTask);

		int maxProgress = totalProgress / 2;

		syncMaxProgress = maxProgress;

		syncProgressBar.setMax(maxProgress);

		if (currentProgress < maxProgress)
		{
			syncProgressBar.setProgress(currentProgress);
		}
		else
		{
			syncProgressBar.setProgress(maxProgress);// 只支持前一半的进度
		}

		if (totalProgress <= 0)
		{
			return;
		}

		syncHandler.postDelayed(syncTimeoutTask, 30 * 1000);
		Logger.log(logTag, "progress = " + currentProgress + " / " + maxProgress);
	}

	/**
	 * Raw data frames are not used by this screen.
	 */
	@Override
	public void onData(byte[] data, byte[] header)
	{

	}

	/**
	 * Called from the BLE layer and moved onto the UI thread. A stored device maps reports onto
	 * the device view, and an unstored one maps them onto the binding flow. State values not
	 * tested below are ignored.
	 */
	@Override
	public void onStateChange(final int state)
	{
		Logger.log(logTag, "bleStateChange() " + state + " - " + isDeviceBound());

		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (isDeviceBound())
				{
					if (bindFailed)
					{
						return;
					}
					if (state == 2)
					{
						// A refresh broadcast since the last report clears batteryReported, so the
						// next battery broadcast updates the bar again.
						if (refreshPending)
						{
							batteryReported = false;
							refreshPending = false;
						}
						// 进入绑定成功的页面
						SmartPregnancyApplication.bleBondState = BleBondState.MY_DEVICE;
						// Each state-2 report for a stored device enqueues command 11 and cancels
						// the bind timeout.
						byte[] command = BleCommands.buildCommand11();
						SmartPregnancyApplication.bleService.enqueueCommand(command, true);
						setSyncingState(false, false);
						bindHandler.removeCallbacks(bindTimeoutTask);
						bindFailed = false;
					}
					else if (state == 0)
					{
						// If a sync was running, its timeout is dropped. syncStatus itself is left
						// unchanged here.
						SyncStatus syncs = SmartPregnancyApplication.syncStatus;
						// 中途断开
						if (syncs == SyncStatus.SYNCING)
						{
							syncHandler.removeCallbacks(syncTimeoutTask);
						}

						SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
						showMyDeviceState(false);
						setSyncingState(false, false);
					}
					else if (state == 1002)
					{
						showToast("信号弱");
						SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
						showMyDeviceState(false);
						setSyncingState(false, false);
					}
					else if (state == 1001)
					{
						SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
						showMyDeviceState(false);
						setSyncingState(false, false);
					}
				}
				else
				{
					if (state == 2)
					{
						// The first state-2 report for a new device stores it. isDeviceBound then
						// becomes true, so later reports take the stored branch.
						saveAndConnectDevice();
					}
					else if (state == 0)
					{
						// Uses post-decrement: starting from 3, the checks see 3, 2, 1 and 0, so
						// binding is abandoned on the fourth state-0 report and earlier ones are
						// ignored.
						if (retryCount-- <= 0)
						{
							removeAllCallbacks();
							showToast("请重新绑定");
							SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
							showBindPrompt();
							setSyncingState(false, false);
						}
					}
					else if (state == 1002)
					{
						// State 1002 while binding gives up at once and clears all timeouts.
						removeAllCallbacks();
						showToast("信号弱, 请重新绑定");
						SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
						showBindPrompt();
						setSyncingState(false, false);
					}
				}
			}
		});
	}

	/**
	 * Stops a running scan so no further results are added once the list is cleared. The clicked
	 * device is read before clear(), because clearing first would leave position pointing into an
	 * empty list. The device is saved only when state 2 arrives later, and the 60 s bind timeout
	 * covers the wait.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (SmartPregnancyApplication.bleBondState == BleBondState.SEARCHING)
		{
			setScanning(false);
		}
		selectedDevice = (BluetoothDevice) deviceAdapter.getItem(position);

		SmartPregnancyApplication.isLoggedIn = true;
		// 重置当前重试次数
		retryCount = maxRetryCount;
		SmartPregnancyApplication.bleService.connectDevice(selectedDevice.getName(), selectedDevice.getAddress());
		deviceAdapter.clear();

		SmartPregnancyApplication.bleBondState = BleBondState.BOUNDING;
		showBindPrompt();
		bindHandler.postDelayed(bindTimeoutTask, 60 * 1000);
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles its shared clicks before this switch runs.
		super.onClick(v);
		Logger.log(logTag, "onClick ************************ " + SmartPregnancyApplication.bleBondState);
		switch (v.getId())
		{
			case R.id.tv_top:// 重新搜索
			{
				// With a stored device and connectionState 2, the top button starts a manual sync.
				// With a stored device otherwise, it reconnects to the stored address with a fresh
				// 60 s timeout and clears bindFailed. With no stored device, it starts the search
				// flow. The analytics event is sent on every path.
				if (isDeviceBound())
				{
					if (SmartPregnancyApplication.bleService.connectionState == 2)
					{
						// Drops any earlier sync timeout; ACTION_SYNC_DATA_START arms a new one.
						syncHandler.removeCallbacks(syncTimeoutTask);
						SmartPregnancyApplication.isLoggedIn = true;
						SmartPregnancyApplication.bleService.syncManager.syncDeviceAndHisData(10);
						setSyncingState(true, true);
					}
					else
					{
						SmartDevice smartDevice = smartDeviceManager.loadDevice();
						String deviceAddress = smartDevice.getDeviceAddress();// 获取当前设备地址
						String deviceName = smartDevice.getDeviceName();
						SmartPregnancyApplication.isLoggedIn = true;
						// 重置当前重试次数
						retryCount = maxRetryCount;
						bindFailed = false;
						bindHandler.postDelayed(bindTimeoutTask, 60 * 1000);// 设置绑定超时时长1分钟
						SmartPregnancyApplication.bleService.connectDevice(deviceName, deviceAddress);
						setSyncingState(false, true);
					}
				}
				else
				{
					startBindingFlow();
				}

				MobclickAgent.onEvent(this, "Device_SyncByHandClick");
			}
				break;
			case R.id.tv_bottom:// 暂不绑定
			{
				// With a stored device, the unbind dialog opens only in MY_DEVICE or
				// BOUND_SEARCH_FAILED, so taps during BOUNDING do nothing. Without one, NOT_BOUND
				// opens the about page, and any other state (scan list or bind prompt) leaves the
				// screen.
				if (isDeviceBound())
				{
					if (SmartPregnancyApplication.bleBondState == BleBondState.MY_DEVICE || SmartPregnancyApplication.bleBondState == BleBondState.BOUND_SEARCH_FAILED)
					{
						showUnbindDialog(this);
					}
				}
				else
				{
					if (SmartPregnancyApplication.bleBondState == BleBondState.NOT_BOUND)
					{
						openAboutWellarix();
					}
					else
					{
						if (launchedFromHome)
						{
							startTargetActivity(HomeActivity.class);
						}
						finishCurrent();
					}
				}
			}
				break;
			case R.id.tv_active_device1:// 点击了激活说明
				DialogHelper.showDeviceGuide(this);
				break;

			case R.id.btn_base_title_left:
			{
				if (launchedFromHome)
				{
					startTargetActivity(HomeActivity.class);
				}
				finishCurrent();
				break;
			}
			case R.id.button_exit:
			{
				// Exit hides the overlay as INVISIBLE and does not start binding. The seek button
				// below uses GONE and then starts the binding flow.
				guideAnimation.stop();
				topButton.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.INVISIBLE);
				break;
			}
			case R.id.button_guide_seek:
			{
				guideAnimation.stop();
				topButton.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.GONE);
				startBindingFlow();
				break;
			}
		}
	}

	/**
	 * Unlike setEnabled alone, also dims the button to 30% alpha when disabling it and restores
	 * full alpha when enabling it.
	 */
	private void setButtonEnabled(TextView button, boolean enabled)
	{
		if (!enabled)
		{
			button.setEnabled(false);
			button.setAlpha(0.3f);
		}
		else
		{
			button.setEnabled(true);
			button.setAlpha(1f);
		}
	}

	/**
	 * logTag
	 */
	private String logTag = "MyDeviceActivity";

	/**
	 * Set in onCreate when the launching intent has extras. It controls the guide overlay and
	 * whether each exit reopens HomeActivity.
	 */
	private boolean launchedFromHome = false;

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update views and
	 * post to the handlers directly.
	 */
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver()
	{
		String extraData;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// Stored in the receiver's own field and overwritten by every broadcast, including
			// ones that carry no extra.
			extraData = intent.getStringExtra("com.wellarix.smartpregnancy.EXTRA_DATA");
			Logger.log(logTag, action);

			if ("com.wellarix.smartpregnancy.ACTION_REFRESH_MYDEVICE_ACTIVITY".equals(action))
			{// 收到刷新通知
				// Only records the refresh; the battery gate is reset on the next state-2 report.
				refreshPending = true;
			}
			// 电量等级回调

			else if ("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL1".equals(action) || "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL2".equals(action) || "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL3".equals(action) || "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL_NORMAL".equals(action))
			{
				Logger.log(logTag, "ACTION_RTD_BATTERY_LEVEL1,2,3");
				// Only the first level report after a connection or refresh updates the bar.
				// extraData must then be a decimal integer string, or parseInt throws
				// NumberFormatException. The branch then enqueues command 1 and refreshes the
				// sync-time text.
				if (!batteryReported)
				{
					// 标记电量已上报
					batteryReported = true;
					batteryLevelBar.setTextIsDisplayable(true);
					batteryLevelBar.setProgress(Integer.parseInt(extraData));
					byte[] command = BleCommands.buildCommand1();
					SmartPregnancyApplication.bleService.enqueueCommand(command, true);
					// 同步时间记录
					updateSyncTime();
				}
			}
			else if ("com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL4".equals(action))
			{
				// Marks the bond as failed and shows the bind prompt, whose buttons stay disabled
				// on this path.
				showToast("设备电量太低, 请充电");
				SmartPregnancyApplication.bleBondState = BleBondState.BOUND_SEARCH_FAILED;
				showBindPrompt();
			}

			// 固件版本回调
			else if ("com.wellarix.smartpregnancy.ACTION_RTD_DEVICE_VERSION".equals(action))
			{
				// Treats extraData as a hex string and reads a float from the start of the decoded
				// bytes through ByteUtils.
				byte[] data = ByteUtils.fromHexString(extraData);
				float version = ByteUtils.readFloat(data, 0);
				versionText.setText("版本号: " + String.valueOf(version));
			}

			// 固件 请求 OTA 升级回调.
			else if ("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST".equals(action))
			{
				Intent otaIntent = new Intent();
				// Forwards every extra of the incoming broadcast to the OTA screen unchanged.
				Bundle bundle = intent.getExtras();
				otaIntent.putExtras(bundle);
				otaIntent.setClass(MyDeviceActivity.this, MyDeviceOtaActivity.class);
				startActivity(otaIntent);
			}

			// 数据同步回调函数
			else if ("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_END".equals(action))
			{
				showToast("数据同步完成");
				updateSyncTime();
				// Filling the bar through onProgress re-arms the 30 s timeout whenever
				// syncMaxProgress is positive, so the removal must come after it. For example,
				// with a max of 100 the bar shows 100/100 and the timeout is posted, then removed
				// on the next line.
				onProgress(syncMaxProgress, syncMaxProgress);
				syncHandler.removeCallbacks(syncTimeoutTask);
				setSyncingState(true, false);
			}
			else if ("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_START".equals(action))
			{
				setSyncingState(true, true);
				// This window lasts until the first progress report replaces it with a 30 s one.
				syncHandler.postDelayed(syncTimeoutTask, 40 * 1000);// 设置同步超时为40秒
			}
			else if ("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_ERROR".equals(action))
			{
				syncHandler.removeCallbacks(syncTimeoutTask);
				showToast("数据同步失败");
				setSyncingState(true, false);
			}
		}
	};

	/**
	 * Shows the current time as the last sync only when SyncInfoPrefs reports success; otherwise
	 * it shows a not-yet-synced text. The time shown is the moment of this call, not a stored
	 * timestamp.
	 */
	private void updateSyncTime()
	{

		boolean isSync = SyncInfoPrefs.isSyncDeviceSucceed(SmartPregnancyApplication.appContext);

		if (isSync)
		{
			syncTimeText.setText("已同步至: " + DateUtils2.formatDateTime(DateUtils2.currentTimeMillis()));
		}
		else
		{
			syncTimeText.setText("数据还未同步");
		}

	}

	/**
	 * Clears all three timeouts. Each handler is only ever given its own single task.
	 */
	private void removeAllCallbacks()
	{
		searchHandler.removeCallbacks(searchTimeoutTask);
		bindHandler.removeCallbacks(bindTimeoutTask);
		syncHandler.removeCallbacks(syncTimeoutTask);
	}

	/**
	 * Saves the picked device's address and name, which makes isDeviceBound true. It then cancels
	 * the bind timeout, hands the device to the service and shows the connected view through
	 * goToMyDevice.
	 */
	public void saveAndConnectDevice()
	{
		if (selectedDevice == null)
		{
			return;
		}

		SmartDevice smartDevice = new SmartDevice();
		smartDevice.setDeviceAddress(selectedDevice.getAddress());
		smartDevice.setDeviceName(selectedDevice.getName());
		smartDeviceManager.saveDevice(smartDevice);

		bindHandler.removeCallbacks(bindTimeoutTask);
		SmartPregnancyApplication.bleBondState = BleBondState.MY_DEVICE;

		SmartPregnancyApplication.bleService.device = smartDevice;
		goToMyDevice();
	}

	/**
	 * MY_DEVICE shows the connected view and BOUND_SEARCH_FAILED shows the disconnected one. Both
	 * show the sync overlay only when syncStatus is SYNCING, and both enqueue command 11. BOUNDING
	 * shows the disconnected view with the overlay and re-arms the 60 s bind timeout. Any other
	 * state leaves the views as they are.
	 */
	private void goToMyDevice()
	{
		Logger.log(logTag, "goToMyDevice() -- " + SmartPregnancyApplication.bleBondState + " - " + SmartPregnancyApplication.syncStatus);
		if (SmartPregnancyApplication.bleBondState == BleBondState.MY_DEVICE || SmartPregnancyApplication.bleBondState == BleBondState.BOUND_SEARCH_FAILED)
		{
			if (SmartPregnancyApplication.bleBondState == BleBondState.BOUND_SEARCH_FAILED)
			{
				showMyDeviceState(false);
			}
			else
			{
				showMyDeviceState(true);
			}

			if (SmartPregnancyApplication.syncStatus == SyncStatus.SYNCING)
			{
				setSyncingState(true, true);
			}
			else
			{
				setSyncingState(true, false);
			}
			byte[] command = BleCommands.buildCommand11();
			SmartPregnancyApplication.bleService.enqueueCommand(command, true);
		}
		else if (SmartPregnancyApplication.bleBondState == BleBondState.BOUNDING)
		{
			showMyDeviceState(false);
			setSyncingState(false, true);
			bindHandler.postDelayed(bindTimeoutTask, 60 * 1000);
		}
	}

	private void showUnbindDialog(Context context)
	{
		// Builds a bottom-anchored dialog at full display width; touching outside it cancels it.
		final Dialog bindDialog;
		bindDialog = new Dialog(context, R.style.smart_dialog);
		View view = View.inflate(context, R.layout.view_dialog_device_info, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		Button btn_device_ok = (Button) view.findViewById(R.id.btn_device_ok);
		Button btn_device_cancel = (Button) view.findViewById(R.id.btn_device_cancel);

		btn_device_ok.setText("取消");
		btn_device_cancel.setText("解绑");

		// This button is labelled 取消 despite its id and only closes the dialog.
		btn_device_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (bindDialog != null && bindDialog.isShowing())
				{
					bindDialog.dismiss();
				}
			}
		});

		// This button is labelled 解绑. It stops any scan, clears the stored device, unbinds the
		// service and cancels the bind timeout, then leaves the screen.
		btn_device_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (bindDialog != null && bindDialog.isShowing())
				{
					bindDialog.dismiss();
				}

				if (SmartPregnancyApplication.bleBondState == BleBondState.SEARCHING)
				{
					setScanning(false);
				}

				// Removed before unbindDevice, so any state report the unbind produces is not
				// delivered to this screen.
				SmartPregnancyApplication.bleService.removeListener(MyDeviceActivity.this);
				smartDeviceManager.clearDevice();
				SmartPregnancyApplication.bleService.unbindDevice();
				bindHandler.removeCallbacks(bindTimeoutTask);
				SmartPregnancyApplication.bleBondState = BleBondState.NOT_BOUND;
				// Setting SYNC_SUCCEED ensures no SYNCING status survives the unbind.
				SmartPregnancyApplication.syncStatus = SyncStatus.SYNC_SUCCEED;

				if (launchedFromHome)
				{
					startTargetActivity(HomeActivity.class);
				}

				finishCurrent();
			}
		});

		tv_title.setText("解除绑定");
		tv_content.setText("解除绑定后,可以使用其它手机连接设备, 或者更换新设备.");

		Window window = bindDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style);
		bindDialog.setContentView(view);

		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width comes from the display metrics in pixels; the attributes are applied after
		// show().
		lp.width = dm.widthPixels;
		bindDialog.setCanceledOnTouchOutside(true);
		bindDialog.show();
		window.setAttributes(lp);

	}

	/**
	 * 扫描回调函数.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		// Results arrive off the UI thread and are posted to it because the adapter feeds a
		// ListView. Devices with no advertised name are dropped, and only names containing the
		// fixed substring are kept. Whether repeats are added again is up to addDevice.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (device.getName() != null)
					{
						if (device.getName().indexOf("wellarix") >= 0)
						{
							deviceAdapter.addDevice(device);
						}
					}
				}
			});
		}
	};
}
