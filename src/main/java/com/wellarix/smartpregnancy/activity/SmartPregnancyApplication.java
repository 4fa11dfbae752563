package com.wellarix.smartpregnancy.activity;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.wellarix.smartpregnancy.activity.fragment.HealthFragment;
import com.wellarix.smartpregnancy.ble.BLeService;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.DeviceStatus;
import com.wellarix.smartpregnancy.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.litepal.LitePal;

import java.util.Vector;

/**
 * Application class declared in the manifest. It sets up the local database, analytics and push
 * before the first screen, and holds the state the screens, the BLE service and the sync code
 * share while the process lives.
 */
public class SmartPregnancyApplication extends Application {

    private static final String TAG = "SmartPregnancyApplication";

    /** Binding state of the thermometer, as shown by the device screens. */
    public enum BleBondState {
        NOT_BOUND, SEARCHING, SEARCH_FINISHED, BOUND_SEARCH_FAILED, BOUNDING, MY_DEVICE
    }

    /** State of the history sync with the thermometer. */
    public enum SyncStatus {
        SYNCING, SYNC_SUCCEED, SYNC_FAILED
    }

    public static Context appContext;

    /** Published by service.HomeService once the BLE service is bound. */
    public static BLeService bleService;

    public static UserLoginInfo loginInfo;

    public static int screenWidth;
    public static int screenHeight;

    public static BleBondState bleBondState = BleBondState.NOT_BOUND;
    public static SyncStatus syncStatus;
    public static DeviceStatus deviceStatus = new DeviceStatus();
    /** Devices found by the last LE scan. */
    public static Vector<BluetoothDevice> bluetoothDevices = new Vector<BluetoothDevice>();

    /** Not the login: true while a device sync is requested or allowed, false once today's sync is done. */
    public static boolean isLoggedIn;
    public static boolean isScanning;
    /** True while the device screen is shown. */
    public static boolean isBound;
    public static boolean isBinding;
    public static boolean syncCompleted;
    public static boolean reboundFlag;
    public static boolean isSyncBlocked;
    /** 1 = a bind was started from the home page, 2 = the device is bound. */
    public static int deviceState;

    /** Page key of the last push message the user opened ("health_state_page", "calendar_page", ...). */
    public static String pushCustomMessage = "";

    /** appContext is set as soon as the application has its context: receivers may be created before onCreate. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        // Every screen and adapter that shows a remote picture goes through the shared loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // App key and channel come from the UMENG_APPKEY / UMENG_CHANNEL meta-data of the manifest.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Pages are reported by the screens themselves with onPageStart/onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);

        initPush();
    }

    /**
     * Registers with Umeng push. A click on a custom message keeps its page key for the home page
     * and tells HealthFragment, which opens that page; without a running home the app is started and
     * the key is handled when the home page comes up.
     */
    private void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                pushCustomMessage = msg.custom;
                if (HomeActivity.instance != null) {
                    sendBroadcast(new Intent(HealthFragment.HOME_RCV_UMENG_MSG).setPackage(getPackageName()));
                } else {
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.log(TAG, "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.log(TAG, "push register failed: " + s + " " + s1);
            }
        });
    }
}
