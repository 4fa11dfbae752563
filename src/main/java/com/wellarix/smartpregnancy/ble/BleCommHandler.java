/*
 * Runs one data sync with a BLE device. A delayed runnable marks the app as syncing and broadcasts
 * the start. It then asks for the serial number. Each notify reply in handleRealtimeData stores
 * one device field and requests the next, and the last one sends the T1 start command. From then
 * on, non-notify replies go to handleSyncFrame, where BleHistoryDataUtil.processFrame turns each
 * frame into a keyword that drives progress, the next command, retries and the end of the sync.
 * pendingFrame, isFinish, disconnectState, the retry counters and datasize/progress are shared by
 * these paths, and by the background thread that finishes the sync.
 */
package com.wellarix.smartpregnancy.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.bbt.BbtProcessor;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.sync.DeviceSyncManager;
import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.DateUtils2;
import com.wellarix.smartpregnancy.utils.LogBuffer;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.OtaUpdateHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙通信处理器，负责与设备通信过程中的指令处理、协议处理和错误处理
 *
 */
public class BleCommHandler {
    /**
     * Limit for each of the three error counters. Checked as count < 3, so errors one to three
     * retry, and the fourth error of the same kind calls onSyncFailed.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Static, so every handler instance notifies the same listeners. CopyOnWriteArrayList lets
     * notifyProgress iterate, including from the background thread, while listeners are added or
     * removed.
     */
    public static List<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();
    private BLeService bleService = null;
    // 基础温度设备版本
    private float deviceVersion;
    // 当前指令
    private byte[] pendingFrame;
    /**
     * Once true, the next non-notify value is taken as the device's answer to the end command. It
     * bumps progress, stops history and resets through initVar.
     */
    private boolean isFinish = false;
    private int t1ErrorCount = 0;
    private int partErrorCount = 0;
    private int crcRetryCount = 0;
    /**
     * While true, onValueChanged drops non-notify frames. Only requestRtdStart sets it back to
     * false.
     */
    private boolean disconnectState = false;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that builds this
     * handler.
     */
    private Handler handler = new Handler();
    /**
     * Posted by syncDeviceAndHisData. It starts the info-request chain that later leads into
     * history sync.
     */
    private Runnable doInitDeviceClock = new Runnable() {
        @Override
        public void run() {
            SmartPregnancyApplication.syncStatus = SmartPregnancyApplication.SyncStatus.SYNCING;
            bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_START");
            startDeviceInfoSync();
        }
    };
    // 设备信息读取步骤
    private DeviceInfoStage deviceStage = DeviceInfoStage.DEVICE_NULL;
    // data size
    public int datasize = 0;

    public interface SyncListener {
        void onProgress(int progress, int total);
    }

    // progress
    public int progress = 1;

    private enum DeviceInfoStage {
        DEVICE_NULL, DEVICE_SN, DEVICE_VERSION, DEVICE_HARDWARE_VERSION, DEVICE_MANUFACTURE_DATE, DEVICE_STATUS, DEVICE_TIME, DEVICE_T1_ADOPT_INTERVAL, DEVICE_T2_ADOPT_INTERVAL, DEVICE_SLEEP_ADOPT_INTERVAL, DEVICE_STEP_ADOPT_INTERVAL, DEVICE_CALIBRATE_TEMPERATURE1, DEVICE_CALIBRATE_TEMPERATURE2
    }

    /**
     * Null is ignored. The same listener added twice is called twice per progress event.
     */
    public static void addListener(SyncListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除同步监听器。
     * @param listener
     */
    public static void removeListener(SyncListener listener) {
        // Removes only the first matching entry.
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public BleCommHandler(BLeService bleService) {
        this.bleService = bleService;
    }


    /**
     * The long is narrowed to int, which keeps its low 32 bits before the 4-byte conversion.
     */
    private byte[] timeToBytes(long time) {
        return ByteUtils.intToBytes(((Long) time).intValue());
    }


    /**
     * Sends notify values to the real-time and device-info path, and other values to history sync
     * unless isFinish or disconnectState stops them.
     */
    BLeService.GattEventListener gattCallback = new BLeService.GattEventListener() {
        @Override
        public void onValueChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, boolean isNotify) {
            byte[] bb = characteristic.getValue();

            // 非历史数据，即实时数据
            if (isNotify) {
                handleRealtimeData(bb);

            } else if (!isFinish) {
                if (!disconnectState) {
                    handleSyncFrame(bb);
                }

            } else {
                // This value is the reply to the end command sent after the last data frame.
                // Resetting through initVar sets disconnectState, so stray frames are dropped
                // until the next requestRtdStart.
                progress++;
                notifyProgress(progress, datasize);
                bleService.stopHistory();
                initVar();
            }
        }




        @Override
        public void onReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }


        @Override
        public void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }
    };

    /**
     * Leaves the retry counters and datasize/progress as they are. clearSyncState resets those as
     * well.
     */
    private void initVar() {
        isFinish = false;
        pendingFrame = null;
        disconnectState = true;
    }

    /**
     * 启动设备信息读取，用于同步时初始化设备
     * 
     */
    private void startDeviceInfoSync() {
        // The reply whose first byte is 0x00 starts the chain in handleRealtimeData. deviceStage
        // is set right after queueing, before that reply is handled.
        bleService.enqueueCommand(BleCommands.buildCommand0(), true);
        deviceStage = DeviceInfoStage.DEVICE_SN;
    }

    /**
     * 完成同步，发送完成同步广播
     * 
     */
    private void finishSync() {
        // Runs on the GATT callback thread or on the worker thread from processDataInBackground,
        // whichever path ends the sync.
        SmartPregnancyApplication.isLoggedIn = false;
        SyncInfoPrefs.setSyncDeviceSucceed(SmartPregnancyApplication.appContext, true);
        SmartPregnancyApplication.syncStatus = SmartPregnancyApplication.SyncStatus.SYNC_SUCCEED;
        bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_END");
        datasize = 0;
        progress = 1;
        // 已下载的固件比设备固件新时请求升级
        if (OtaUpdateHelper.getImagePath(SmartPregnancyApplication.appContext) != null
                && bleService.device.getDeviceVersion() != null
                && OtaUpdateHelper.getOtaVersionFloat(SmartPregnancyApplication.appContext) > bleService.readDeviceVersion()) {
            Intent otaIntent = new Intent(OtaFileUtil.ACTION_OTA_REQUEST).setPackage(bleService.getPackageName());
            otaIntent.putExtra(OtaFileUtil.ACTION_DEVICE_IMG_V, OtaUpdateHelper.getOtaVersion(SmartPregnancyApplication.appContext));
            otaIntent.putExtra(OtaFileUtil.ACTION_DEVICE_V, String.valueOf(bleService.readDeviceVersion()));
            bleService.sendBroadcast(otaIntent);
        }
    }

    private void t1ErrorClearAllVar() {
        t1ErrorCount = 0;
        partErrorCount = 0;
        crcRetryCount = 0;
    }

    /**
     * 处理同步历史数据，包含错误处理，发送对应的数据包
     * 
     * @param bb
     *            历史数据
     */
    private void handleSyncFrame(byte[] bb) {
        // processFrame returns a keyword for the frame kind. Keywords that match no branch leave
        // cmd null, and nothing is sent.
        byte[] cmd = null;
        String data = BleHistoryDataUtil.processFrame(bb, deviceVersion);

        // == Normal First ==============================//
        // 得到主板发来的分包确认
        if (data.equals("part_t1_frame") || data.equals("part_sleep_frame")) {
        }
        // 得到主板发来的T1开始确认
        else if (data.equals("process_t1_frame")
                || data.equals("start_t1_frame")) {

            if (data.equals("start_t1_frame")) {
                if (BleHistoryDataUtil.isAboveThreshold(deviceVersion)) {
                    // For example, getDataNumber() = 100 gives 3 + 200 + 800 = 1003 above the
                    // threshold, and 3 + 400 + 800 = 1203 below it.
                    datasize = 3 + BleHistoryDataUtil.t1Channel.startFrame.getDataNumber() * 2
                            + 800;
                } else {
                    datasize = 3 + BleHistoryDataUtil.t1Channel.startFrame.getDataNumber() * 2
                            * 2 + 800;
                }
                progress++;
                notifyProgress(progress, datasize);

            } else {
                // Each process frame adds 200 to progress, against the datasize total set at the
                // T1 start.
                progress += 200;
                notifyProgress(progress, datasize);
            }
            cmd = BleHistoryDataUtil.getT1Command();
        }
        // 得到主板发来的睡眠开始确认
        else if (data.equals("process_sleep_frame")
                || data.equals("start_sleep_frame")) {
            if (data.equals("start_sleep_frame")) {
                progress++;
                notifyProgress(progress, datasize);
            } else {
                progress += 200;
                notifyProgress(progress, datasize);
            }
            cmd = BleHistoryDataUtil.getSleepCommand();
        }
        // 得到主板发来的T1数据结束
        else if (data.equals("end_t1_frame")) {
            // Above the threshold the sync ends after T1. Below it, the sleep phase follows, and
            // its start command is kept in pendingFrame so error retries resend it.
            if (BleHistoryDataUtil.isAboveThreshold(deviceVersion)) {
                cmd = finishT1Sync();
            } else {
                cmd = BleHistoryDataUtil.getStartSleepCommand();
                pendingFrame = cmd;
                bleService.stopHistory();
            }
        }
        // 得到主板发来的Sleep数据结束
        else if (data.equals("end_sleep_frame")) {
            // Same closing steps as finishT1Sync, but it checks for both history kinds.
            disconnectState = true;
            t1ErrorClearAllVar();
            isFinish = true;
            long timeSeconds = DateUtils2.currentTimeMillis() / 1000;
            cmd = BleCommands.wrapCommand69(timeToBytes(timeSeconds));
            if (cmd == null) {
                bleService.stopHistory();
            }

            if(BleHistoryDataUtil.hasHistoryData()){
                // When parseSyncData returns true, success is recorded here, but finishSync and
                // the final progress call are not run on this path.
                if (DeviceSyncManager.parseSyncData(this)) {
                    SmartPregnancyApplication.isLoggedIn = false;
                    SyncInfoPrefs.setSyncDeviceSucceed(SmartPregnancyApplication.appContext,
                            true);
                } else {
                    processDataInBackground(false);
                }
            } else {
                notifyProgress(datasize, datasize);
                finishSync();
            }
        }
        // ===error===========================================//
        else if (data.equals("error_t1_frame") || data.equals("error_sleep_frame")) {
            // Resends pendingFrame. If it is null, the retry is counted but nothing is sent.
            bleService.stopHistory();
            if (t1ErrorCount < MAX_RETRY_COUNT) {
                t1ErrorCount++;
                if (pendingFrame != null) {
                    cmd = pendingFrame;
                }
            } else {
                Logger.debug("同步失败","总数据有误");
                onSyncFailed();
            }
        } else if (data.equals("error_part_t1") || data.equals("error_part_sleep")) {
            bleService.stopHistory();
            // Part errors are answered with the matching part acknowledgement rather than the
            // stored command.
            if (partErrorCount < MAX_RETRY_COUNT) {
                partErrorCount++;
                if (data.equals("error_part_t1")) {
                    cmd = BleHistoryDataUtil.getT1PartAck();
                } else if (data.equals("error_part_sleep")) {
                    cmd = BleHistoryDataUtil.getSleepPartAck();
                }
            } else {
                Logger.debug("同步失败","包有误");
                onSyncFailed();
            }
        } else if (data.equals("crc_error")) {
            bleService.stopHistory();
            if (crcRetryCount < MAX_RETRY_COUNT) {
                crcRetryCount++;
                // 首次CRC错误时，置最高位后重发当前指令
                if (crcRetryCount == 1 && pendingFrame != null) {
                    // Byte.MIN_VALUE is 0x80, so OR-ing sets the top bit. For example, 0x25
                    // becomes 0xA5.
                    pendingFrame[0] |= Byte.MIN_VALUE;
                    cmd = pendingFrame;
                }
            } else {
                Logger.debug("总数据丢失了","CRC有误");
                onSyncFailed();
            }
        }
        if (cmd != null) {
            bleService.enqueueCommand(cmd,false);
        }

    }

    // 除开同步之外的实时数据协议处理
    private String handleRealtimeData(byte[] bb) {
        // Returns the decoded payload, or null when the checksum fails. The first byte of the
        // frame selects the broadcast and the chain step.
        String rtd_convert_string = null;
        boolean isCheckOk = BleProtocol.isChecksumValid(bb);
        if (isCheckOk) {
            Logger.debug("tag              doWithRtdData", "====================crc ok");
            rtd_convert_string = BleCommands.decodeResponse(bb);
            // T状态
            if (bb[0] == 0x09) {
                bleService.broadcastWithMessage("com.wellarix.smartpregnancy.ACTION_RTD_T",
                        rtd_convert_string);
            }
            // 电量状态
            else if (bb[0] == 0x0B) {
                // The payload is read as hex, so "1E" gives 30. A payload that is not hex throws
                // NumberFormatException.
                int value = Integer.parseInt(rtd_convert_string, 16);
                bleService.device.setBatteryLevel(rtd_convert_string);
                notifyBatteryLevel(value);
                // When isLoggedIn is false it returns early and skips the chain block. That block
                // has no 0x0B branch in any case.
                if (!SmartPregnancyApplication.isLoggedIn) {
                    return rtd_convert_string;
                }

            }
            // 版本号
            else if (bb[0] == 0x01) {
                bleService
                        .broadcastWithMessage("com.wellarix.smartpregnancy.ACTION_RTD_DEVICE_VERSION",
                                rtd_convert_string);
                // The hex payload is turned into bytes and read as a float from offset 0.
                // handleSyncFrame needs this value for frame parsing and the threshold checks.
                deviceVersion = ByteUtils.readFloat(
                        ByteUtils.fromHexString(rtd_convert_string), 0);
                Logger.debug("版本","版本号:"+deviceVersion);
            }

            // SN number step
            if (deviceStage != DeviceInfoStage.DEVICE_NULL) {
                byte[] cmd = null;
                if (bb[0] == 0x00) {
                    bleService.device.setSnNumber(rtd_convert_string);
                    cmd = BleCommands.buildCommand1();
                } else if (bb[0] == 0x01) {
                    bleService.device.setDeviceVersion(rtd_convert_string);
                    cmd = BleCommands.buildCommand2();
                } else if (bb[0] == 0x02) {
                    bleService.device.setHardwareVersion(rtd_convert_string);
                    cmd = BleCommands.buildCommand3();
                } else if (bb[0] == 0x03) {
                    bleService.device.setManufactureDate(rtd_convert_string);
                    cmd = BleCommands.buildCommand4();
                } else if (bb[0] == 0x04) {
                    bleService.device.setDeviceState(rtd_convert_string);
                    cmd = BleCommands.buildCommand5();
                } else if (bb[0] == 0x05) {
                    bleService.device.setDeviceClock(rtd_convert_string);
                    cmd = BleCommands.buildCommand6();
                } else if (bb[0] == 0x06) {
                    bleService.device.setT1AdapotInterval(rtd_convert_string);
                    cmd = BleCommands.buildCommand12();
                } else if (bb[0] == 0x0C) {
                    bleService.device.setT2AdapotInterval(rtd_convert_string);
                    cmd = BleCommands.buildCommand13();
                } else if (bb[0] == 0x0D) {
                    bleService.device
                            .setSleepAdapotInterval(rtd_convert_string);
                    cmd = BleCommands.buildCommand14();
                } else if (bb[0] == 0x0E) {
                    bleService.device.setStepAdapotInterval(rtd_convert_string);
                    cmd = BleCommands.buildCommand7();
                    deviceStage = DeviceInfoStage.DEVICE_CALIBRATE_TEMPERATURE1;
                } else if (bb[0] == 0x07) {
                    bleService.device.setCalibrateTemperature1(rtd_convert_string);
                    cmd = BleCommands.buildCommand8();
                } else if (bb[0] == 0x08) {
                    bleService.device.setCalibrateTemperature2(rtd_convert_string);
                    deviceStage = DeviceInfoStage.DEVICE_NULL;
                    // 获取完了基础设备信息之后，写开始帧
                    requestRtdStart();
                }
                if (null != cmd) {
                    bleService.enqueueCommand(cmd,true);
                }
            }
        }
        return rtd_convert_string;
    }

    /**
     * 完成t1数据同步，如果有需要处理的历史数据，将开始处理历史数据，否则将直接完成同步，并发送对应广播
     * 
     * @return 结束帧数据
     */
    private byte[] finishT1Sync() {
        // disconnectState is set before the end command returns. After that, only isFinish handles
        // the device's next value.
        disconnectState = true;
        t1ErrorClearAllVar();
        isFinish = true;
        Long timeStamp = DateUtils2.currentTimeMillis() / 1000;
        byte[] cmd = BleCommands.wrapCommand69(timeToBytes(timeStamp));

        if (cmd == null) {
            bleService.stopHistory();
        }
        // With T1 data, the result and finishSync come later from the worker thread. Without it,
        // the sync ends here with progress at the total.
        if (BleHistoryDataUtil.hasT1Data()) {
                // 后台处理数据
                processDataInBackground(true);
        } else {
            notifyProgress(datasize, datasize);
            finishSync();
        }
        return cmd;
    }

    /**
     * 发送电量状态广播
     */
    private void notifyBatteryLevel(int value) {
        // Bands: below 5 is LEVEL4, and it also clears isLoggedIn; 5 to 9 is LEVEL3; 10 to 20 is
        // LEVEL2; 21 to 29 is LEVEL1; 30 and up is NORMAL. For example, 20 is LEVEL2 and 25 is
        // LEVEL1.
        if (value < 5) {
            bleService.broadcastWithMessage(
                    "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL4",
                    Integer.toString(value));
            SmartPregnancyApplication.isLoggedIn = false;
        } else if (value < 30 && value > 20) {
            bleService.broadcastWithMessage(
                    "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL1",
                    Integer.toString(value));

        } else if (value >= 10 && value <= 20) {
            bleService.broadcastWithMessage(
                    "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL2",
                    Integer.toString(value));

        } else if (value >= 5 && value < 10) {
            bleService.broadcastWithMessage(
                    "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL3",
                    Integer.toString(value));

        } else {
            bleService.broadcastWithMessage(
                    "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL_NORMAL", Integer
                            .toString(value));
        }
    }

    private void requestRtdStart() {
        // The command is also stored as pendingFrame, so error retries resend it. Clearing
        // disconnectState lets handleSyncFrame take its replies.
        byte[] start_rt_cmd = pendingFrame = BleHistoryDataUtil.getStartT1Command();
        disconnectState = false;
        bleService.enqueueCommand(start_rt_cmd,false);
    }

    /**
     * Only after this call are the service's GATT events sent to gattCallback. A handler with a
     * null service never registers.
     */
    public void registerGattCallback(){
        if (bleService != null) {
            bleService.setGattEventListener(gattCallback);
        }
    }

    /**
     * 同步设备数据
     */
    public void syncDeviceAndHisData(int delay){
        // The delay is in milliseconds. Each call posts another run, so two calls start the chain
        // twice.
        Logger.debug("===", "syncDeviceAndHisData");
        handler.postDelayed(
                this.doInitDeviceClock,delay);
    }

    /**
     * 清除缓存数据，重置工具
     */
    public void clearSyncState() {
        // Also clears the shared history buffers in BleHistoryDataUtil. Because initVar sets
        // disconnectState, incoming sync frames are then ignored.
        Logger.debug("DoWithBleComm", "xxxxxxxxxxxxxxxxx syncErrorClearAllVar");
        initVar();
        t1ErrorClearAllVar();
        BleHistoryDataUtil.reset();
        datasize = 0;
        progress = 1;
    }

    /**
     * 同步失败
     */
    public void onSyncFailed() {
        // Resets state before broadcasting, so receivers see a handler already cleared for a new
        // sync.
        clearSyncState();
        SyncInfoPrefs.setSyncDeviceSucceed(SmartPregnancyApplication.appContext, false);
        SmartPregnancyApplication.syncStatus = SmartPregnancyApplication.SyncStatus.SYNC_FAILED;
        bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_SYNC_DATA_ERROR");
    }

    /**
     * 通知监听器同步进度
     */
    public void notifyProgress(int progress,int total) {
        // Listeners run on the calling thread, which is the worker thread when called from
        // processDataInBackground.
        if (listeners != null) {
            for (SyncListener listener : listeners) {
                listener.onProgress(progress,total);
            }
        }
    }

    /**
     * 判断本次同步之前是否断电
     */
    public boolean isPowerInterrupted() {
        // Compares elapsed minutes with the record count. For example, 3600 seconds is 60 minutes,
        // and lastDataNumber 20 gives a gap of 40, above 30, so it returns true.
        int counter = 0;
        int gapTMP = 0;
        counter = DateUtils2.getElapsedSeconds() / 60;
        gapTMP = counter - BleHistoryDataUtil.lastDataNumber;
        Logger.info("DoWithBleComm","[本次数据个数]=" + BleHistoryDataUtil.lastDataNumber);
        // Side effect: the count goes to zero, so a second call measures against 0.
        BleHistoryDataUtil.lastDataNumber = 0;
        Logger.info("DoWithBleComm","[相差个数]=" + gapTMP);
        if (gapTMP > 30) {
            return true;
        }
        return false;
    }

    /**
     * 启动计算BBT线程
     *
     *
     */
    public void processDataInBackground(final boolean analysis_flag) {
        // true analyses T1 records only, after uploading device info. false first loads
        // temperature and sleep data into BleHistoryDataUtil's static lists and passes them to
        // handleData.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List<MTempreature> t1List = null;
                if (analysis_flag) {
                    t1List = BleHistoryDataUtil.getTemperatureRecords();
                } else {
                    BleHistoryDataUtil.readTemperatureData();
                    BleHistoryDataUtil.readSleepData();
                }
            // 算法分析数据
            BbtProcessor calculate = new BbtProcessor(bleService.getApplicationContext());
            LogBuffer.buffer.append("ALGORITHM ==> \n");
            if(analysis_flag){
                calculate.uploadDeviceInfoIfPresent();
                calculate.processTemperatures(t1List);
            } else {
                calculate.handleData(BleHistoryDataUtil.temperatureList,
                        BleHistoryDataUtil.sleepList, BleHistoryDataUtil.getAdoptIntervals());
            }
                // The first completed sync only clears the flag. Power-interruption checks start
                // from the second one.
                if (SyncInfoPrefs.isFirstTimeSyncDataEnd(SmartPregnancyApplication.appContext)) {
                    SyncInfoPrefs.setFirstTimeSyncDataEnd(SmartPregnancyApplication.appContext, false);
                } else {
                    if (isPowerInterrupted()) {
                        bleService.broadcastAction("com.wellarix.smartpregnancy.ACTION_POWER_INTERRUPT");
                    }
                }
                // The time is saved before finishSync, on the worker thread, after analysis is
                // done.
                recordSyncTime();
                notifyProgress(datasize, datasize);
                finishSync();
            }
        });
        t.start();
    }

    /**
     * 请求设备状态。
     */
    public void requestDeviceStatus() {
        // Sends the same command that the info chain sends after the 0x03 reply.
        byte[] cmd = BleCommands.buildCommand4();
        sendCommand(cmd);
    }

    /**
     * 请求设备序列号。
     */
    public void requestSerialNumber() {
        sendCommand(BleCommands.buildCommand0());
    }

    /**
     * 发送BLE命令。
     *
     * @param command 要发送的命令字节数组。
     */
    public void sendCommand(byte[] command) {
        // Every public request goes through the queue with the same flag as the info chain.
        bleService.enqueueCommand(command, true);
    }

    /**
     * 请求校准数据。
     */
    public void requestCalibrationData() {
        byte[] cmd = BleCommands.buildCommand7();
        sendCommand(cmd);
    }

    /**
     * 记录同步时间。
     */
    public void recordSyncTime() {
        // 保存时间
        SyncInfoPrefs.setLastHistoryDataTime(SmartPregnancyApplication.appContext, DateUtils2.currentTimeMillis());
        // currentTimeMillis is read a second time, so the logged time can differ slightly from the
        // saved one.
        Logger.info("DoWithBleComm", "[记入时间]:"+DateUtils2.formatDateTime(DateUtils2.currentTimeMillis()));
    }

}
