/*
 * Reassembles history transfers that a BLE device sends as a start frame followed by 20-byte part
 * frames, then decodes the stored frames into temperature and sleep records. processFrame parses a
 * start frame (start time, sampling interval, record count), selects the T1 or sleep channel
 * through currentDataType and allocates a 450-byte buffer. Every other frame goes to processT1Part
 * or processSleepPart, which copy 18 payload bytes per part, fill skipped parts from
 * partFrameBuffer, and store each checked frame in the channel. The read and parse methods then
 * walk the stored frames two bytes per record, stamping each record with lastTime advanced by the
 * interval, and exportHistory pairs the two lists and writes them. All state is static and one
 * part counter serves both channels, so only one transfer can be assembled at a time, and the
 * lists keep growing until reset clears them.
 */
package com.wellarix.smartpregnancy.ble;

import com.wellarix.smartpregnancy.entity.ble.DeviceAdoptInterval;
import com.wellarix.smartpregnancy.entity.ble.DeviceHistoryData;
import com.wellarix.smartpregnancy.entity.ble.DeviceStartFrame;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.db.SleepBean;
import com.wellarix.smartpregnancy.entity.db.TemperatureBean;
import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.DateUtils2;
import com.wellarix.smartpregnancy.utils.HistoryExporter;
import com.wellarix.smartpregnancy.utils.LogBuffer;
import com.wellarix.smartpregnancy.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史数据协议解析
 */
public class BleHistoryDataUtil {

    public static final String TAG = "BleHistoryDataUtil";

    public static final byte FRAME_TYPE_NONE = 0; // 空类型帧
    public static final byte CMD_T1_DATA = (byte) 0x10; // 体温数据传输请求帧
    public static final byte CMD_SLEEP_DATA = 0x13; // 睡眠数据传输请求帧
    public static final byte START_T1_FRAME_TYPE = (byte) 0x30; // 体温数据传输开始帧
    public static final byte START_SLEEP_FRAME_TYPE = 0x33; // 睡眠数据传输开始帧

    /**
     * Covers the top two bits of a sleep record's high byte: parseSleepPayload reads both bits set
     * as state 1 and anything else as state 0, then clears them with ~SLEEP_STATE_MASK (0x3F) to
     * leave the move count.
     */
    public static final byte SLEEP_STATE_MASK = (byte) 0xC0; // 1100 0000

    /**
     * Filled by mergeTemperatureAndSleep, written out by exportHistory and emptied by reset.
     */
    public static List<DeviceHistoryData> historyDataList = new ArrayList<DeviceHistoryData>();
    /**
     * readTemperatureData appends one bean per record, and the list grows across calls until reset
     * clears it.
     */
    public static List<TemperatureBean> temperatureList = new ArrayList<TemperatureBean>();
    /**
     * readSleepData appends one bean per record; the merge pairs these by index with
     * temperatureList.
     */
    public static List<SleepBean> sleepList = new ArrayList<SleepBean>();
    public static HistoryChannel sleepChannel = new HistoryChannel();
    public static HistoryChannel t1Channel = new HistoryChannel();
    public static final byte[] partFrameBuffer = new byte[20]; // 丢包时用于补齐的空分包
    /**
     * One counter shared by both channels, holding the number of the last part accepted for the
     * frame being assembled, where 0 means none yet; copyPartPayload derives its write offset from
     * it, and resetPartSn returns it to 0 after every finished or failed frame.
     */
    private static int partFrameSn = 0; // 当前分包帧序号
    /**
     * Record count of the latest start frame parsed with 0x0B in byte 1, kept even when it is
     * zero.
     */
    public static int lastDataNumber = 0;
    public static HistoryChannel pendingChannel = new HistoryChannel();

    /**
     * Per-transfer state: the T1 transfer and the sleep transfer each use their own instance.
     */
    public static class HistoryChannel {
        public DeviceStartFrame startFrame; // 开始帧，保存一次数据传输的基本信息（该次数据的起始时间，包数等）
        /**
         * Records counted so far in this transfer. Each full part adds 9 (18 bytes at 2 bytes per
         * record), the closing part adds the records before the marker, and failures subtract them
         * again; the parse methods also add one per decoded record.
         */
        int frameCount = 0; // 数据计数
        /**
         * Set to the start time when a start frame arrives and advanced by one sampling interval
         * per decoded record, so the first record is stamped one interval after the start time.
         */
        long lastTime = 0; // 上次信道数据有效帧的最大时间，
        /**
         * Holds 450 bytes, that is 25 parts of 18 bytes; while it is null, copyPartPayload ignores
         * incoming parts.
         */
        byte[] frameBuffer; // 当前帧的分包缓冲区
        /**
         * Completed frames that passed BleProtocol.isFrameValid, inserted at index
         * calcPkgNumber(frameCount) - 1. This relies on the earlier frames already being present,
         * since ArrayList.add(index, e) requires index ≤ size.
         */
        ArrayList<byte[]> frames = new ArrayList<byte[]>();

        public HistoryChannel() {
            startFrame = new DeviceStartFrame();
        }
    }

    // 历史数据类型， 互斥
    private enum HistoryDataType {
        TypeT1, TypeSleep, TypeNull
    }

    /**
     * Set by the latest start frame with a non-zero count, and decides which parser receives every
     * frame that is not a start frame; TypeNull is never assigned, and it would make processFrame
     * return null.
     */
    private static HistoryDataType currentDataType = HistoryDataType.TypeT1;

    /**
     * 历史数据导出
     *
     * @param dir
     */
    public static void exportHistory(String dir) {
        // The lists must already hold decoded records from readTemperatureData and readSleepData,
        // otherwise the merge adds nothing and only a log line results; the output name is dir
        // followed by the formatted T1 start time.
        mergeTemperatureAndSleep();
        if (historyDataList.size() > 0) {
            HistoryExporter.writeHistory(historyDataList, dir + DateUtils2.format(t1Channel.startFrame.getStartTime()));
        } else {
            Logger.log(TAG, "mProcessFrame.size() == 0");
        }
    }

    /**
     * Zeroes the counters, frames, buffers and start-frame fields of all three channels and
     * empties the three lists. partFrameSn and currentDataType keep their values, and frameBuffer
     * stays null until the next start frame allocates one.
     */
    public static void reset() {

        if (t1Channel != null) {
            t1Channel.frameCount = 0;
            t1Channel.lastTime = 0;
            t1Channel.frames.clear();
            t1Channel.frameBuffer = null;
            t1Channel.startFrame.setAdoptInterval(0);
            t1Channel.startFrame.setDataNumber(0);
            t1Channel.startFrame.setPkgNumber(0);
            t1Channel.startFrame.setStartTime(0);
        }
        if (sleepChannel.frames != null) {
            sleepChannel.frameCount = 0;
            sleepChannel.lastTime = 0;
            sleepChannel.frames.clear();
            sleepChannel.frameBuffer = null;
            sleepChannel.startFrame.setAdoptInterval(0);
            sleepChannel.startFrame.setDataNumber(0);
            sleepChannel.startFrame.setPkgNumber(0);
            sleepChannel.startFrame.setStartTime(0);
        }
        if (pendingChannel != null) {
            pendingChannel.frameCount = 0;
            pendingChannel.lastTime = 0;
            pendingChannel.frames.clear();
            pendingChannel.frameBuffer = null;
            pendingChannel.startFrame.setAdoptInterval(0);
            pendingChannel.startFrame.setDataNumber(0);
            pendingChannel.startFrame.setPkgNumber(0);
            pendingChannel.startFrame.setStartTime(0);
        }
        if (temperatureList != null && temperatureList.size() > 0) {
            temperatureList.clear();
        }
        if (sleepList != null && sleepList.size() > 0) {
            sleepList.clear();
        }
        if (historyDataList != null && historyDataList.size() > 0) {
            historyDataList.clear();
        }
    }

    /**
     * Ceiling division by 223 with a floor of one: 500 gives 500/223 = 2 with remainder 54, so 3;
     * 446 gives exactly 2; 0 and 100 both give 1.
     */
    private static int calcPkgNumber(int dataNumber) {
        int pkgNumber = dataNumber / 223;
        if (pkgNumber == 0)
            pkgNumber = 1;
        else if (dataNumber % 223 != 0)
            pkgNumber++;
        return pkgNumber;
    }

    // 当前是否有历史数据
    public static boolean hasHistoryData() {
        // True when either latest start frame announced records; reset sets both counts back to 0.
        return (t1Channel.startFrame.getDataNumber() != 0 || sleepChannel.startFrame.getDataNumber() != 0);
    }

    public static boolean hasT1Data() {
        return (t1Channel.startFrame.getDataNumber() != 0);
    }

    /**
     * Copies the sampling intervals announced by the two latest start frames.
     */
    public static DeviceAdoptInterval getAdoptIntervals() {
        DeviceAdoptInterval adoptInterval = new DeviceAdoptInterval();
        adoptInterval.t1AdoptInterval = t1Channel.startFrame.getAdoptInterval();
        adoptInterval.sleepAdoptInterval = sleepChannel.startFrame.getAdoptInterval();
        return adoptInterval;
    }

    // 处理体温数据分包帧
    private static String processT1Part(byte[] recvFrameBuffer, HistoryChannel channel) {
        String strRecvBuffer = ByteUtils.toHexString(recvFrameBuffer);
        byte recvFrameSn = recvFrameBuffer[1];

        // 丢包处理
        if (partFrameSn < recvFrameSn - 1 && recvFrameBuffer[0] == (byte) 0xFF) { // 丢包，使用空值补齐
            int pkgLost = (recvFrameSn - 1) - partFrameSn;
            Logger.log(TAG, "--- T1 part 丢帧数 ---" + pkgLost);
            // A jump that arrives while no part of this frame has been accepted is dropped without
            // touching any state.
            if (partFrameSn == 0) {
                Logger.log(TAG, "--- T1 part 丢帧数 ---重复包");
                return "continue";
            }
            while (pkgLost > 0) {
                partFrameSn++;
                copyPartPayload(channel, partFrameBuffer);
                channel.frameCount += 9;
                pkgLost--;
            }
        }

        // The counter moves first so it can be compared with the received number; on a mismatch,
        // the final else branch undoes the frame.
        partFrameSn++;
        String result = "error_t1_frame";
        if (partFrameSn == recvFrameSn && recvFrameBuffer[0] == (byte) 0xFF) { // 帧序列接收正确
            if (!strRecvBuffer.contains("5AA5")) {
                copyPartPayload(channel, recvFrameBuffer);
                channel.frameCount += 9;

                result = "part_t1_frame";
            } else {
                // Each 2-byte record is 4 hex characters, so the marker's hex index divided by 4
                // counts the slots before it, and the minus 1 removes the slot taken by the 0xFF
                // and part-number bytes; a marker at hex index 20 adds 4 records.
                channel.frameCount += (strRecvBuffer.indexOf("5AA5") / 4) - 1;
                // Reaching the start frame's record count means this part is the last of the
                // transfer.
                if (channel.frameCount >= channel.startFrame.getDataNumber()) {
                    if (channel.frameCount == channel.startFrame.getDataNumber()) { // 接收到的帧数等于开始帧中指定的帧数
                        copyPartPayload(channel, recvFrameBuffer);
                        if (BleProtocol.isFrameValid(channel.frameBuffer)) {
                            // With 500 records in total, calcPkgNumber gives 3, so the last frame
                            // goes to index 2.
                            channel.frames.add(calcPkgNumber(channel.frameCount) - 1, channel.frameBuffer);
                            channel.frameCount = 0;
                            result = "end_t1_frame";
                            Logger.log(TAG, "--- T1 end ---");
                        } else {
                            // Removes every record this frame added: (partFrameSn - 1) * 9 for the
                            // full parts plus the closing part's count. For part 5 with 4 records
                            // before the marker this subtracts 36 + 4 = 40, returning frameCount
                            // to its value before the frame began.
                            channel.frameCount -= (((partFrameSn - 1) * 9) + ((strRecvBuffer.indexOf("5AA5") / 4) - 1));
                            Logger.log(TAG, "--- T1 last part crc error --- ");
                            result = "error_part_t1";
                        }

                        resetPartSn(channel);
                    } else { // 接收到的帧数超过开始帧中指定的帧数
                        // Overshooting the announced count discards all stored frames and counts,
                        // and the result stays error_t1_frame.
                        resetChannel(channel);
                        Logger.log(TAG, "--- T1 data rcv more ---");
                    }
                } else {
                    // Part 25 ends a frame that is not the last one, since 25 parts × 18 bytes
                    // fill the 450-byte buffer exactly.
                    if (partFrameSn == 25) { // 第25个分包收齐一个完整的数据帧
                        copyPartPayload(channel, recvFrameBuffer);
                        if (BleProtocol.isFrameValid(channel.frameBuffer)) { // 接收到一个实际有效的数据帧
                            channel.frames.add(calcPkgNumber(channel.frameCount) - 1, channel.frameBuffer);
                            // A fresh buffer keeps the stored frame from being overwritten by the
                            // next frame's parts.
                            t1Channel.frameBuffer = new byte[450];
                            result = "process_t1_frame";
                            Logger.log(TAG, "--- T1 part over ---");
                        } else {
                            channel.frameCount -= (((partFrameSn - 1) * 9) + ((strRecvBuffer.indexOf("5AA5") / 4) - 1));
                            Logger.log(TAG, "--- T1  part crc error --- ");
                            result = "error_part_t1";
                        }
                        resetPartSn(channel);
                    } else if (calcPkgNumber(channel.frameCount) == channel.startFrame.getPkgNumber()) {
                        resetChannel(channel);
                        Logger.log(TAG, "--- T1 data lost ---");
                    } else {
                        channel.frameCount -= (((partFrameSn - 1) * 9) + ((strRecvBuffer.indexOf("5AA5") / 4) - 1));
                        resetPartSn(channel);
                        Logger.log(TAG, "--- T1 part lost --- ");
                        result = "error_part_t1";
                    }
                }
            }

        } else { // 帧序列接收错误
            // partFrameSn was already incremented for the rejected part, so only the (partFrameSn
            // - 1) accepted parts are subtracted; a mismatch at counter 4 removes 27 records.
            int unRecv = (partFrameSn - 1) * 9;
            channel.frameCount -= unRecv;
            resetPartSn(channel);

            Logger.log(TAG, "--- T1 sn error --- ");
            result = "error_part_t1";
        }

        Logger.log(TAG, "--- T1 mPartPkgFrameSn = " + partFrameSn + " - sum = " + channel.frameCount
                + " ---");
        return result;
    }

    /**
     * Applies the same state machine as processT1Part to the sleep channel with sleep result
     * strings; both share partFrameSn, so a change to one needs the same change in the other.
     */
    private static String processSleepPart(byte[] recvFrameBuffer, HistoryChannel channel) {
        String strRecvBuffer = ByteUtils.toHexString(recvFrameBuffer);
        byte recvFrameSn = recvFrameBuffer[1];

        // 丢包处理
        if (partFrameSn < recvFrameSn - 1 && recvFrameBuffer[0] == (byte) 0xFF) { // 丢包，使用空值补齐
            int pkgLost = (recvFrameSn - 1) - partFrameSn;
            Logger.log(TAG, "--- Sleep part 丢帧数 ---" + pkgLost);

            if (partFrameSn == 0) {
                Logger.log(TAG, "--- Sleep part 丢帧数 ---重复包");
                return "continue";
            }

            while (pkgLost > 0) {
                partFrameSn++;
                copyPartPayload(channel, partFrameBuffer);
                channel.frameCount += 9;
                pkgLost--;
            }
        }

        partFrameSn++;
        String result = "error_sleep_frame";
        if (partFrameSn == recvFrameSn && recvFrameBuffer[0] == (byte) 0xFF) { // 帧序列接收正确
            if (!strRecvBuffer.contains("5AA5")) {
                copyPartPayload(channel, recvFrameBuffer);
                channel.frameCount += 9;

                result = "part_sleep_frame";
            } else {
                channel.frameCount += (strRecvBuffer.indexOf("5AA5") / 4) - 1;
                if (channel.frameCount >= channel.startFrame.getDataNumber()) {

                    if (channel.frameCount == channel.startFrame.getDataNumber()) { // 接收到的帧数等于开始帧中指定的帧数
                        copyPartPayload(channel, recvFrameBuffer);
                        if (BleProtocol.isFrameValid(channel.frameBuffer)) {
                            channel.frames.add(calcPkgNumber(channel.frameCount) - 1, channel.frameBuffer);
                            channel.frameCount = 0;
                            result = "end_sleep_frame";

                            Logger.log(TAG, "--- Sleep end ---");
                        } else {
                            channel.frameCount -= (((partFrameSn - 1) * 9) + ((strRecvBuffer.indexOf("5AA5") / 4) - 1));
                            Logger.log(TAG, "--- Sleep last part crc error --- ");
                            result = "error_part_sleep";
                        }

                        resetPartSn(channel);
                    } else { // 接收到的帧数超过开始帧中指定的帧数
                        resetChannel(channel);
                        Logger.log(TAG, "--- Sleep data rcv more ---");
                    }

                } else {
                    if (partFrameSn == 25) { // 第25个分包收齐一个完整的数据帧
                        copyPartPayload(channel, recvFrameBuffer);
                        if (BleProtocol.isFrameValid(channel.frameBuffer)) { // 接收到一个实际有效的数据帧
                            channel.frames.add(calcPkgNumber(channel.frameCount) - 1, channel.frameBuffer);
                            // A fresh buffer for the next sleep frame keeps the stored one intact.
                            sleepChannel.frameBuffer = new byte[450];
                            result = "process_sleep_frame";

                            Logger.log(TAG, "--- Sleep part over ---");
                        } else {
                            channel.frameCount -= (((partFrameSn - 1) * 9) + ((strRecvBuffer.indexOf("5AA5") / 4) - 1));
                            Logger.log(TAG, "--- Sleep part crc error --- ");
                            result = "error_part_sleep";
                        }
                        resetPartSn(channel);
                    } else if (calcPkgNumber(channel.frameCount) == channel.startFrame.getPkgNumber()) {
                        resetChannel(channel);
                        Logger.log(TAG, "--- Sleep data lost ---");
                    } else {
                        channel.frameCount -= (((partFrameSn - 1) * 9) + ((strRecvBuffer.indexOf("5AA5") / 4) - 1));
                        resetPartSn(channel);
                        Logger.log(TAG, "--- Sleep part lost --- ");
                        result = "error_part_sleep";
                    }
                }
            }

        } else { // 帧序列接收错误
            int unRecv = (partFrameSn - 1) * 9;
            channel.frameCount -= unRecv;
            resetPartSn(channel);

            Logger.log(TAG, "--- Sleep sn error --- ");
            result = "error_part_sleep";
        }

        Logger.log(TAG, "--- Sleep mPartPkgFrameSn = " + partFrameSn + " - sum = " + channel.frameCount
                + " ---");
        return result;
    }

    /**
     * Copies bytes 2 onwards of a part into frameBuffer at offset 18 × (partFrameSn - 1): part 3
     * lands at 36..53 and part 25 at 432..449. The loop stops at the end of either array, so part
     * numbers above 25 write nothing. Parts are ignored while the buffer is null or the counter is
     * 0.
     */
    private static void copyPartPayload(HistoryChannel channel, byte[] recvFrameBuffer) {
        int payloadLength = 18;
        if (channel.frameBuffer == null || partFrameSn < 1) {
            return;
        }
        int offset = payloadLength * (partFrameSn - 1);
        for (int i = 2, j = 0; i < recvFrameBuffer.length && offset + j < channel.frameBuffer.length; i++, j++) {
            channel.frameBuffer[offset + j] = recvFrameBuffer[i];
        }
    }

    /**
     * Drops the whole transfer's progress but keeps startFrame, lastTime and frameBuffer, so later
     * parts write into the existing buffer.
     */
    private static void resetChannel(HistoryChannel channel) {
        channel.frameCount = 0;
        channel.frames.clear();
        resetPartSn(channel);
    }

    /**
     * Clears the shared part counter, whichever channel is passed.
     */
    private static void resetPartSn(HistoryChannel channel) {
        partFrameSn = 0;
    }

    /**
     * 解析接收到的frame数据
     *
     * @param recvBuffer
     */
    public static String processFrame(byte[] recvBuffer, float currentTemperature) {
        String result = null;
        if (recvBuffer.length == 0) {
            return result;
        }
        if (recvBuffer[0] == START_T1_FRAME_TYPE) {
            if (BleProtocol.isChecksumValid(recvBuffer)) {
                DeviceStartFrame t1StartFrame = parseStartFrame(recvBuffer);

                if (t1StartFrame != null) {
                    t1Channel.startFrame = t1StartFrame;
                    if (t1Channel.startFrame.getDataNumber() != 0) {

                        // Seeding lastTime here makes the later decode stamp records from this
                        // transfer's start time.
                        t1Channel.lastTime = t1Channel.startFrame.getStartTime();
                        currentDataType = HistoryDataType.TypeT1;
                        // Each transfer gets a new 450-byte buffer; partFrameSn is not reset here.
                        t1Channel.frameBuffer = new byte[450];
                        result = "start_t1_frame";
                    } else
                        return "end_t1_frame";
                }
                else
                    result = "error_t1_frame";
            } else {
                result = "crc_error";
            }
        } else if (recvBuffer[0] == START_SLEEP_FRAME_TYPE) {
            if (BleProtocol.isChecksumValid(recvBuffer)) {
                LogBuffer.buffer.append("===> Sleep, ");
                DeviceStartFrame sleepStartFrame = parseStartFrame(recvBuffer);
                if (sleepStartFrame != null) {
                    sleepChannel.startFrame = sleepStartFrame;
                    if (sleepChannel.startFrame.getDataNumber() != 0) {

                        sleepChannel.lastTime = sleepChannel.startFrame.getStartTime();
                        currentDataType = HistoryDataType.TypeSleep;
                        sleepChannel.frameBuffer = new byte[450];
                        result = "start_sleep_frame";
                    } else
                        return "end_sleep_frame";
                }
                else
                    return "error_sleep_frame";
            } else {
                result = "crc_error";
            }
        } else if (currentDataType == HistoryDataType.TypeT1) {
            result = processT1Part(recvBuffer, t1Channel);
        } else if (currentDataType == HistoryDataType.TypeSleep) {
            result = processSleepPart(recvBuffer, sleepChannel);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 接收到的两个通道的有效接收结束，合并为完整的一次历史数据（体温+睡眠）
     */
    private static void mergeTemperatureAndSleep() {
        // Pairs records by index up to the shorter list, so surplus temperature or sleep records
        // are left out. Time and temperature come from the temperature list; sleep state and move
        // count come from the sleep list.
        int minCount = temperatureList.size() < sleepList.size() ? temperatureList.size() : sleepList.size();

        for (int i = 0; i < minCount; i++) {
            DeviceHistoryData data = new DeviceHistoryData();

            data.setDateTime(temperatureList.get(i).getTime());
            data.setT1(temperatureList.get(i).getValue());
            data.setSleepState(sleepList.get(i).getSleepState());
            data.setMoveTimes(sleepList.get(i).getMoveTimes());

            // add(i, …) inserts at position i, so entries left in historyDataList by an earlier
            // call end up after the new ones.
            historyDataList.add(i, data);
        }
    }

    public static String frameToHex(byte[] frame) {
        byte[] reverseFrame = BleProtocol.reversePayload(frame);
        return ByteUtils.toHexString(reverseFrame);
    }

    /**
     * 读取睡眠数据
     */
    public static void readSleepData() {

        parseSleepPayload(sleepChannel, sleepList);
        LogBuffer.buffer.append("Sleep read successfully. \n\n");

    }

    /**
     * Accepts the frame only when byte 1 is 0x0B and otherwise returns null. Multi-byte fields are
     * little-endian and are reversed into a big-endian buffer: bytes 2–5 hold the start time in
     * seconds, 6–7 the sampling interval, and 8–11 the record count. The package count is set only
     * for a non-zero record count.
     */
    private static DeviceStartFrame parseStartFrame(byte[] payload) {

        Logger.log(TAG, "parseStartFrame, data=" + ByteUtils.toHexString(payload));
        DeviceStartFrame startFrame = null;

        if (payload[1] == 0x0B) {
            startFrame = new DeviceStartFrame();
            byte[] tmp = new byte[4];
            tmp[0] = payload[5];
            tmp[1] = payload[4];
            tmp[2] = payload[3];
            tmp[3] = payload[2];

            // Multiplying by the long literal keeps the millisecond value from overflowing int.
            long startTime = ByteUtils.readIntBigEndian(tmp) * 1000l;
            startFrame.setStartTime(startTime);

            tmp = new byte[2];
            tmp[0] = payload[7];
            tmp[1] = payload[6];

            String adopt = ByteUtils.toHexString(tmp);
            // Parsed through hex text: bytes 6 and 7 of 0x3C and 0x00 give "003C", which is 60.
            startFrame.setAdoptInterval(Integer.parseInt(adopt, 16));

            tmp = new byte[4];
            tmp[0] = payload[11];
            tmp[1] = payload[10];
            tmp[2] = payload[9];
            tmp[3] = payload[8];

            int dataNumber = ByteUtils.readIntBigEndian(tmp);
            startFrame.setDataNumber(dataNumber);
            if (dataNumber != 0) {

                startFrame.setPkgNumber(calcPkgNumber(dataNumber));
            }
            lastDataNumber = dataNumber;
            Logger.info("历史时间开始", "开始:" + DateUtils2.format(startTime) + "=====" + dataNumber);
        }
        return startFrame;
    }

    /**
     * 读取体温数据
     */
    public static void readTemperatureData() {
        // Needs t1Channel.frames filled by a completed T1 transfer; the decoded records are
        // appended to temperatureList.
        parseTemperaturePayload(t1Channel, temperatureList);
        LogBuffer.buffer.append("Temperature read successfully. \n\n");
    }

    /**
     * Returns null when the latest T1 start frame announced no records. Each call advances
     * t1Channel.lastTime and frameCount, so timestamps continue from where an earlier decode
     * stopped.
     */
    public static List<MTempreature> getTemperatureRecords() {
        return parseT1Payload(t1Channel);
    }

    /**
     * 解析体温数据
     *
     * @param channel
     */
    private static List<MTempreature> parseT1Payload(HistoryChannel channel) {
        List<MTempreature> mtLists = null;
        if (channel == null || channel.startFrame.getDataNumber() == 0) {
            return mtLists;
        }
        mtLists = new ArrayList<MTempreature>();
        byte[] tempreSrc = new byte[2];

        int adoptInterval = channel.startFrame.getAdoptInterval();

        for (int i = 0; i < channel.frames.size(); i++) {
            for (int j = 0; j < channel.frames.get(i).length; j += 2) {
                tempreSrc[0] = channel.frames.get(i)[j + 1];
                tempreSrc[1] = channel.frames.get(i)[j];

                if (tempreSrc[0] == (byte) 0xA5 && tempreSrc[1] == (byte) 0x5A) {
                    break;
                }

                int temperature = ByteUtils.readTwelveBitInt(tempreSrc);
                double value = temperature / 100.0 + 5;

                channel.lastTime += adoptInterval * 1000;

                String dateTime = DateUtils2.format(channel.lastTime);

                int moveTimes = ByteUtils.readHighNibble(tempreSrc);
                BigDecimal bd = new BigDecimal(value);
                double temperatureBefer = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                MTempreature mt = new MTempreature();
                mt.date = dateTime.substring(0, 12);
                mt.temperature1 = (float) temperatureBefer;
                mt.sleepState = 0;
                mt.moveTimes = moveTimes * 2;
                // Records are appended to the new list; frameCount still counts them on the
                // channel.
                mtLists.add(mt);
                channel.frameCount++;
            }
        }
        return mtLists;
    }

    /**
     * Swaps each record's two bytes before ByteUtils.readUnsignedShort and divides the result by
     * 100. A value of 3700 gives 37.0, stored as the text "37.0" because the rounded double is
     * converted to a String. Each frame ends at A5 5A, and each record is stamped one interval
     * after the previous one.
     */
    private static void parseTemperaturePayload(HistoryChannel channel, List<TemperatureBean> temperatureList) {
        if (channel != null && channel.startFrame.getDataNumber() != 0) {

            byte[] tempreSrc = new byte[2];

            int adoptInterval = channel.startFrame.getAdoptInterval();

            for (int i = 0; i < channel.frames.size(); i++) {
                for (int j = 0; j < channel.frames.get(i).length; j += 2) {
                    tempreSrc[0] = channel.frames.get(i)[j + 1];
                    tempreSrc[1] = channel.frames.get(i)[j];

                    if (tempreSrc[0] == (byte) 0xA5 && tempreSrc[1] == (byte) 0x5A) {
                        break;
                    }

                    TemperatureBean bean = new TemperatureBean();
                    double value = ByteUtils.readUnsignedShort(tempreSrc) / 100.0;

                    // 上次时间累加
                    channel.lastTime += adoptInterval * 1000;

                    String dateTime = DateUtils2.format(channel.lastTime);
                    BigDecimal bd = new BigDecimal(value);
                    String temperatureBefer = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
                    bean.setValue(temperatureBefer);
                    bean.setTime(dateTime);

                    temperatureList.add(bean);

                    channel.frameCount++;
                }
            }
        }
        LogBuffer.buffer.append("Temperature read successfully. \n\n");
    }

    /**
     * 解析睡眠数据
     *
     * @param channel
     * @param sleepList
     */
    private static void parseSleepPayload(HistoryChannel channel, List<SleepBean> sleepList) {
        if (channel == null || channel.startFrame.getDataNumber() == 0) {
            return;
        }

        byte[] moveFrames = new byte[2];
        int adoptInterval = channel.startFrame.getAdoptInterval(); // 采样间隔单位为s

        for (int i = 0; i < channel.frames.size(); i++) {
            for (int j = 0; j < channel.frames.get(i).length; j += 2) {
                moveFrames[0] = channel.frames.get(i)[j + 1];
                moveFrames[1] = channel.frames.get(i)[j];

                if (moveFrames[0] == (byte) 0xA5 && moveFrames[1] == (byte) 0x5A) { // 结束标志
                    break;
                }

                SleepBean bean = new SleepBean();
                // A high byte of 0xC3 gives state 1 and leaves 0x03 for the count; 0x83 gives
                // state 0, because only both bits set count as state 1.
                byte state = (byte) (moveFrames[0] & SLEEP_STATE_MASK);
                if (state == (byte) 0xC0) {
                    bean.setSleepState(1); // 深睡眠
                } else {
                    bean.setSleepState(0); // 浅睡眠
                }

                int number = ByteUtils.readUnsignedShort(new byte[]{(byte) (moveFrames[0] & ~SLEEP_STATE_MASK), moveFrames[1]});
                bean.setMoveTimes(number);

                channel.lastTime += adoptInterval * 1000;
                String dateTime = DateUtils2.format(channel.lastTime);

                bean.setTime(dateTime);

                sleepList.add(bean);
                channel.frameCount++;
            }
        }
    }

    /**
     * These four build short frames from the command constants above; the two ack builders below
     * pass their codes inline.
     */
    public static byte[] getT1Command() {
        return BleProtocol.buildShortFrame(CMD_T1_DATA);
    }

    public static byte[] getSleepCommand() {
        return BleProtocol.buildShortFrame(CMD_SLEEP_DATA);
    }

    public static byte[] getStartSleepCommand() {
        return BleProtocol.buildShortFrame(START_SLEEP_FRAME_TYPE);
    }

    public static byte[] getStartT1Command() {
        return BleProtocol.buildShortFrame(START_T1_FRAME_TYPE);
    }

    public static byte[] getSleepPartAck() {
        return BleProtocol.buildShortFrame((byte) 0x93);
    }

    public static byte[] getT1PartAck() {
        return BleProtocol.buildShortFrame((byte) 0x90);
    }

    /**
     * The comparison is inclusive, so exactly 52.8 counts as above the threshold.
     */
    public static boolean isAboveThreshold(float temperature) {
        return temperature >= TEMPERATURE_THRESHOLD;
    }

    public static final float TEMPERATURE_THRESHOLD = 52.8f;
}
