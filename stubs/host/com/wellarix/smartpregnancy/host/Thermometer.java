/*
 * Stands in for the Wellarix Bluetooth LE basal thermometer, which these machines lack. Under Robolectric it is met the
 * way the app meets the real one, through Android's Bluetooth API and Robolectric's Bluetooth shadows: it advertises
 * its name to every running LE scan (ShadowBluetoothAdapter's scan callbacks); the BluetoothDevice the adapter hands
 * out for its address gets its name and a connection interceptor (ShadowBluetoothDevice), through which each new
 * BluetoothGatt of the app is given the command service (write 000034e1, notify 000034e2, with its 0x2902 descriptor)
 * and the firmware-update service (OtaFileUtil's UUIDs) to discover (ShadowBluetoothGatt.addDiscoverableService); the
 * app's connect() is answered with ShadowBluetoothGatt.notifyConnection once the thermometer is in reach, and the
 * link ends with notifyDisconnection (out of range, restart). The app's GATT callback is relayed (getGattCallback /
 * setGattCallback): each command the app writes (getLatestWrittenBytes) is answered, once the app has switched
 * notifications on, with notifications in the app's frame format ([type, length + 1, payload, checksum],
 * BleProtocol): serial number, firmware and hardware version, manufacture date, state, clock, sampling intervals,
 * calibration, battery, the current temperature, and the history.
 *
 * The history is the list of samples it is given (record: temperature and movements at its sampling interval, one
 * after the other). A sync reads it as BleHistoryDataUtil expects from firmware 52.8 on: a start frame (first sample
 * time less one interval, interval, sample count), then on each data request (0x10) one frame of up to 223 samples in
 * 20-byte parts [FF, part number, 18 bytes], each sample two bytes, low byte first, holding (temperature - 5 °C) in
 * hundredths in 12 bits and the movements / 2 (at most 15) in the top 4 bits, the frame closed by 5A A5; 0x90 has the
 * last frame sent again. The time the app sets at the end of a sync becomes its clock, and then the samples it sent
 * are gone from its memory; a sync that breaks off before that leaves them for the next one. A firmware image sent
 * through the update service is checked against the length and byte sum the app announces; a good one is run after
 * a restart, with the version the image names at its end. Frames that fail their checksum and commands it does not
 * know get no answer.
 *
 * The radio is modelled on the main looper: one notification per 10 ms connection event, advertising once a second
 * while nobody is connected. A connection attempt made while it is out of reach waits until it is back in reach.
 */
package com.wellarix.smartpregnancy.host;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellarix.smartpregnancy.ble.BleProtocol;
import com.wellarix.smartpregnancy.ble.OtaFileUtil;
import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.ChecksumUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Thermometer {
    /** The command service; BLeService looks its two characteristics up by their own UUIDs. */
    public static final UUID COMMAND_SERVICE = UUID.fromString("000034e0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_WRITE = UUID.fromString(BleProtocol.CHARACTERISTIC_UUID_1);
    public static final UUID COMMAND_NOTIFY = UUID.fromString(BleProtocol.CHARACTERISTIC_UUID_2);
    private static final UUID CLIENT_CONFIG = UUID.fromString(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID);

    private static final long CONNECTION_EVENT_MS = 10;
    private static final long ADVERTISING_INTERVAL_MS = 1000;
    private static final long RESTART_MS = 3000;
    private static final int FRAME_SAMPLES = 223;
    private static final int PART_BYTES = 18;
    private static final float HISTORY_FIRMWARE = 52.8f;

    private static final byte READ_SERIAL = 0x00;
    private static final byte READ_FIRMWARE = 0x01;
    private static final byte READ_HARDWARE = 0x02;
    private static final byte READ_MANUFACTURE_DATE = 0x03;
    private static final byte READ_STATE = 0x04;
    private static final byte READ_CLOCK = 0x05;
    private static final byte READ_T1_INTERVAL = 0x06;
    private static final byte READ_CALIBRATION1 = 0x07;
    private static final byte READ_CALIBRATION2 = 0x08;
    private static final byte READ_TEMPERATURE = 0x09;
    private static final byte READ_BATTERY = 0x0B;
    private static final byte READ_T2_INTERVAL = 0x0C;
    private static final byte READ_SLEEP_INTERVAL = 0x0D;
    private static final byte READ_STEP_INTERVAL = 0x0E;
    private static final byte HISTORY_DATA = 0x10;
    private static final byte HISTORY_START = 0x30;
    private static final byte SET_TIME = 69;
    private static final byte HISTORY_RESEND = (byte) 0x90;

    /** One sample of the history: when, the temperature in °C and the movements counted in the interval. */
    public static final class Sample {
        public final long time;
        public final float temperature;
        public final int moves;

        Sample(long time, float temperature, int moves) {
            this.time = time;
            this.temperature = temperature;
            this.moves = moves;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final String name;
    private final String address;

    private final String serial = "180312000157";
    private float firmware = 53.2f;
    private String hardware = "0102";
    private String manufactureDate = "20180312";
    private int state = 0;
    private int battery = 86;
    private final int interval = 60;
    private int calibration1 = 0;
    private int calibration2 = 0;
    private final int rssi = -50;
    private long clockOffset = 0;

    private final List<Sample> memory = new ArrayList<>();
    private final Deque<Float> liveReadings = new ArrayDeque<>();
    private float lastLiveReading = Float.NaN;

    private boolean switchedOn = false;
    private boolean inRange = true;
    private boolean restarting = false;
    private BluetoothDevice device;
    private Link link;
    private final List<Link> waiting = new ArrayList<>();
    private final Deque<byte[]> outgoing = new ArrayDeque<>();
    private boolean sendingPosted = false;
    private int partsBeforeLeaving = -1;

    /** The history transfer of the current sync: the samples it covers and its frames. */
    private List<Sample> transfer;
    private List<List<byte[]>> frames;
    private int framesSent;

    private ByteArrayOutputStream image;
    private int imageLength;
    private int imageStatus = -1;

    public Thermometer(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The firmware it runs; this stand-in speaks the history format of firmware 52.8 and later. */
    public Thermometer firmware(float version) {
        if (version < HISTORY_FIRMWARE) {
            throw new IllegalArgumentException("this stand-in speaks the history of firmware " + HISTORY_FIRMWARE
                    + " and later");
        }
        firmware = version;
        return this;
    }

    public float firmware() {
        return firmware;
    }

    public Thermometer battery(int percent) {
        battery = percent;
        return this;
    }

    /**
     * Records samples one interval apart, the first at startMillis; the history is one unbroken series, so a
     * recording goes on exactly one interval after the last sample held.
     */
    public Thermometer record(long startMillis, float[] temperatures, int[] moves) {
        if (temperatures.length != moves.length) {
            throw new IllegalArgumentException("one movement count per temperature");
        }
        if (!memory.isEmpty() && startMillis != memory.get(memory.size() - 1).time + interval * 1000L) {
            throw new IllegalArgumentException("the history goes on one interval after its last sample");
        }
        for (int i = 0; i < temperatures.length; i++) {
            int raw = Math.round((temperatures[i] - 5f) * 100f);
            if (raw < 0 || raw > 0xFFF) {
                throw new IllegalArgumentException("out of the sensor's range: " + temperatures[i]);
            }
            memory.add(new Sample(startMillis + i * interval * 1000L, temperatures[i], moves[i]));
        }
        return this;
    }

    /** The samples not yet handed over by a completed sync. */
    public List<Sample> memory() {
        return new ArrayList<>(memory);
    }

    /** What the sensor reads now, one value per real-time reading asked for; the last one stays. */
    public Thermometer live(float... readings) {
        for (float reading : readings) {
            liveReadings.add(reading);
        }
        return this;
    }

    /** Puts the battery in: it advertises while in range and nobody is connected. */
    public Thermometer switchOn() {
        BluetoothAdapter adapter = adapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(gatt -> connecting(gatt));
        if (!switchedOn) {
            switchedOn = true;
            radio.post(advertising);
        }
        return this;
    }

    /** Out of the phone's reach: an open link breaks, and nothing is heard from it until it is back. */
    public void goOutOfRange() {
        inRange = false;
        dropLink();
    }

    public void comeBackInRange() {
        inRange = true;
        answerWaiting();
    }

    /** Goes out of range once it has sent that many parts of history (a wearer walking off during a sync). */
    public void goOutOfRangeAfterParts(int parts) {
        partsBeforeLeaving = parts;
    }

    public boolean isConnected() {
        return link != null;
    }

    private boolean reachable() {
        return switchedOn && inRange && !restarting;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (link != null && link.shadow.isClosed()) {
                linkEnded(link);
            }
            if (reachable() && link == null) {
                ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter());
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, advertisement());
                }
            }
            radio.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Flags, the complete local name and the command service's 16-bit UUID, as AD structures. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(3);
        out.write(0x03);
        out.write(0xE0);
        out.write(0x34);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------ link

    /** A new BluetoothGatt of the app for this device: services are offered and the app's callback is relayed. */
    private void connecting(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link newLink = new Link(gatt, shadow, shadow.getGattCallback());
        shadow.setGattCallback(newLink);
        shadow.setRssi(rssi);
        BluetoothGattService command = new BluetoothGattService(COMMAND_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        newLink.write = new BluetoothGattCharacteristic(COMMAND_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        newLink.notify = notifying(COMMAND_NOTIFY);
        command.addCharacteristic(newLink.write);
        command.addCharacteristic(newLink.notify);
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString(OtaFileUtil.UUID_OTA_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        newLink.otaControl = writable(OtaFileUtil.UUID_OTA_CONTROL);
        newLink.otaData = writable(OtaFileUtil.UUID_OTA_DATA);
        newLink.otaVersion = readable(OtaFileUtil.UUID_OTA_VERSION);
        newLink.otaStatus = readable(OtaFileUtil.UUID_OTA_STATUS);
        newLink.otaRssi = readable(OtaFileUtil.UUID_OTA_RSSI);
        newLink.otaRestart = notifying(UUID.fromString(OtaFileUtil.UUID_OTA_RESTART));
        for (BluetoothGattCharacteristic characteristic : new BluetoothGattCharacteristic[]{newLink.otaControl,
                newLink.otaData, newLink.otaVersion, newLink.otaStatus, newLink.otaRssi, newLink.otaRestart}) {
            ota.addCharacteristic(characteristic);
        }
        newLink.otaVersion.setValue(floatBytes(firmware));
        shadow.addDiscoverableService(command);
        shadow.addDiscoverableService(ota);
        shadow.allowCharacteristicNotification(newLink.notify);
        shadow.allowCharacteristicNotification(newLink.otaRestart);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private static BluetoothGattCharacteristic writable(String uuid) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic readable(String uuid) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
    }

    private void accept(Link candidate) {
        waiting.remove(candidate);
        if (candidate.shadow.isClosed() || link != null) {
            return;
        }
        link = candidate;
        candidate.up = true;
        outgoing.clear();
        candidate.shadow.notifyConnection(address);
    }

    private void answerWaiting() {
        for (final Link candidate : new ArrayList<>(waiting)) {
            if (reachable() && link == null && !candidate.shadow.isClosed()) {
                radio.postDelayed(() -> accept(candidate), CONNECTION_EVENT_MS);
            }
        }
    }

    /** The link breaks from this side (out of range, restart): the app hears of it as a disconnection. */
    private void dropLink() {
        Link lost = link;
        if (lost != null) {
            lost.shadow.notifyDisconnection(address);
        }
    }

    private void linkEnded(Link ended) {
        if (link == ended) {
            link = null;
            ended.up = false;
            ended.notifying = false;
            outgoing.clear();
            image = null;
        }
    }

    /** Relays the app's GATT callback: what the phone's stack reports reaches the app one connection event later. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback appCallback;
        BluetoothGattCharacteristic write;
        BluetoothGattCharacteristic notify;
        BluetoothGattCharacteristic otaControl;
        BluetoothGattCharacteristic otaData;
        BluetoothGattCharacteristic otaVersion;
        BluetoothGattCharacteristic otaStatus;
        BluetoothGattCharacteristic otaRssi;
        BluetoothGattCharacteristic otaRestart;
        boolean up;
        boolean notifying;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback appCallback) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.appCallback = appCallback;
        }

        private void later(Runnable report) {
            radio.postDelayed(() -> {
                if (!shadow.isClosed()) {
                    report.run();
                }
            }, CONNECTION_EVENT_MS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (up) {
                    // accepted (notifyConnection)
                    appCallback.onConnectionStateChange(gatt, status, newState);
                } else {
                    // BluetoothGatt.connect(): answered once the thermometer is in reach
                    if (!waiting.contains(this)) {
                        waiting.add(this);
                    }
                    answerWaiting();
                }
            } else {
                waiting.remove(this);
                boolean wasUp = up;
                linkEnded(this);
                if (wasUp) {
                    later(() -> appCallback.onConnectionStateChange(gatt, status, newState));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> appCallback.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue();
            if (descriptor.getUuid().equals(CLIENT_CONFIG) && descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            later(() -> appCallback.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] written = shadow.getLatestWrittenBytes().clone();
            later(() -> {
                // a write over no link goes nowhere and is never confirmed
                if (up) {
                    received(this, characteristic, written);
                    appCallback.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            later(() -> appCallback.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            later(() -> appCallback.onReadRemoteRssi(gatt, rssi, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            later(() -> appCallback.onMtuChanged(gatt, mtu, status));
        }

        /** A notification of the thermometer, as Android's BluetoothGatt hands it to the callback. */
        void notifyApp(BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            appCallback.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    // ------------------------------------------------------------------------------------------ notifications

    private void send(byte[] frame) {
        outgoing.add(frame);
        if (!sendingPosted) {
            sendingPosted = true;
            radio.postDelayed(sending, CONNECTION_EVENT_MS);
        }
    }

    /** One notification per connection event, in the order they were made. */
    private final Runnable sending = new Runnable() {
        @Override
        public void run() {
            sendingPosted = false;
            if (link != null && link.shadow.isClosed()) {
                linkEnded(link);
            }
            byte[] frame = outgoing.poll();
            if (frame == null || link == null) {
                return;
            }
            if (link.notifying) {
                link.notifyApp(link.notify, frame);
            }
            if ((frame[0] & 0xFF) == 0xFF && partsBeforeLeaving > 0 && --partsBeforeLeaving == 0) {
                goOutOfRange();
                return;
            }
            if (!outgoing.isEmpty()) {
                sendingPosted = true;
                radio.postDelayed(this, CONNECTION_EVENT_MS);
            }
        }
    };

    // ------------------------------------------------------------------------------------------ commands

    private void received(Link from, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (characteristic == from.write) {
            command(data);
        } else if (characteristic == from.otaControl) {
            otaControl(from, data);
        } else if (characteristic == from.otaData) {
            if (image != null) {
                image.write(data, 0, data.length);
            }
        }
    }

    /** A command frame [type, length + 1, payload, checksum]; a frame that fails its check is ignored. */
    private void command(byte[] data) {
        if (data.length < 3 || (data[1] & 0xFF) + 2 != data.length
                || ChecksumUtils.checksum(data, 0, data.length - 1) != data[data.length - 1]) {
            return;
        }
        byte type = data[0];
        byte[] payload = Arrays.copyOfRange(data, 2, data.length - 1);
        switch (type) {
            case READ_SERIAL:
                answer(type, reversed(ByteUtils.fromHexString(serial)));
                break;
            case READ_FIRMWARE:
                send(BleProtocol.buildFrame(type, floatBytes(firmware)));
                break;
            case READ_HARDWARE:
                answer(type, reversed(ByteUtils.fromHexString(hardware)));
                break;
            case READ_MANUFACTURE_DATE:
                answer(type, reversed(ByteUtils.fromHexString(manufactureDate)));
                break;
            case READ_STATE:
                answer(type, new byte[]{(byte) state});
                break;
            case READ_CLOCK:
                answer(type, littleEndian(clock() / 1000, 4));
                break;
            case READ_T1_INTERVAL:
            case READ_T2_INTERVAL:
            case READ_SLEEP_INTERVAL:
            case READ_STEP_INTERVAL:
                answer(type, littleEndian(interval, 2));
                break;
            case READ_CALIBRATION1:
                answer(type, littleEndian(calibration1, 2));
                break;
            case READ_CALIBRATION2:
                answer(type, littleEndian(calibration2, 2));
                break;
            case READ_BATTERY:
                answer(type, new byte[]{(byte) battery});
                break;
            case READ_TEMPERATURE:
                float reading = currentTemperature();
                if (!Float.isNaN(reading)) {
                    answer(type, littleEndian(Math.round(reading * 100f), 2));
                }
                break;
            case HISTORY_START:
                startTransfer();
                break;
            case HISTORY_DATA:
                if (frames != null && framesSent < frames.size()) {
                    sendFrame(framesSent++);
                }
                break;
            case HISTORY_RESEND:
                if (frames != null && framesSent > 0) {
                    sendFrame(framesSent - 1);
                }
                break;
            case SET_TIME:
                if (payload.length == 4) {
                    clockOffset = ByteUtils.readIntBigEndian(payload) * 1000L - System.currentTimeMillis();
                    if (frames != null && framesSent == frames.size()) {
                        memory.subList(0, transfer.size()).clear();
                    }
                    transfer = null;
                    frames = null;
                    answer(type, new byte[]{1});
                }
                break;
            default:
                // not a command of this firmware: no answer
                break;
        }
    }

    private void answer(byte type, byte[] payload) {
        send(BleProtocol.buildFrame(type, payload));
    }

    private long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    private float currentTemperature() {
        if (!liveReadings.isEmpty()) {
            lastLiveReading = liveReadings.poll();
        }
        if (!Float.isNaN(lastLiveReading)) {
            return lastLiveReading;
        }
        return memory.isEmpty() ? Float.NaN : memory.get(memory.size() - 1).temperature;
    }

    /** The start frame of the samples held now: start (first sample less one interval), interval and count. */
    private void startTransfer() {
        transfer = new ArrayList<>(memory);
        frames = new ArrayList<>();
        framesSent = 0;
        for (int from = 0; from < transfer.size(); from += FRAME_SAMPLES) {
            frames.add(parts(transfer.subList(from, Math.min(from + FRAME_SAMPLES, transfer.size()))));
        }
        long start = transfer.isEmpty() ? clock() / 1000 : transfer.get(0).time / 1000 - interval;
        byte[] payload = new byte[10];
        System.arraycopy(littleEndian(start, 4), 0, payload, 0, 4);
        System.arraycopy(littleEndian(interval, 2), 0, payload, 4, 2);
        System.arraycopy(littleEndian(transfer.size(), 4), 0, payload, 6, 4);
        send(BleProtocol.buildFrame(HISTORY_START, payload));
    }

    /** One frame: its samples and the end mark 5A A5, cut into parts [FF, part number, 18 bytes]. */
    private static List<byte[]> parts(List<Sample> samples) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (Sample sample : samples) {
            int raw = Math.round((sample.temperature - 5f) * 100f);
            int motion = Math.min(15, sample.moves / 2);
            stream.write(raw & 0xFF);
            stream.write((motion << 4) | (raw >> 8));
        }
        stream.write(0x5A);
        stream.write(0xA5);
        byte[] bytes = stream.toByteArray();
        List<byte[]> parts = new ArrayList<>();
        for (int offset = 0, number = 1; offset < bytes.length; offset += PART_BYTES, number++) {
            byte[] part = new byte[2 + PART_BYTES];
            part[0] = (byte) 0xFF;
            part[1] = (byte) number;
            System.arraycopy(bytes, offset, part, 2, Math.min(PART_BYTES, bytes.length - offset));
            boolean last = offset + PART_BYTES >= bytes.length;
            int mark = ByteUtils.toHexString(part).indexOf("5AA5");
            if (last ? mark != 4 + 2 * (bytes.length - 2 - offset) : mark >= 0) {
                throw new IllegalStateException("these samples can't be framed: their bytes read as the end mark 5A A5");
            }
            parts.add(part);
        }
        return parts;
    }

    private void sendFrame(int index) {
        for (byte[] part : frames.get(index)) {
            send(part);
        }
    }

    // ------------------------------------------------------------------------------------------ firmware update

    /** Start [0, length], end [6, byte sum]; the verdict is left in the status characteristic (0 = good). */
    private void otaControl(Link from, byte[] data) {
        if (data.length != 5) {
            return;
        }
        int value = ByteUtils.readIntBigEndian(Arrays.copyOfRange(data, 1, 5));
        if (data[0] == OtaFileUtil.OTA_CMD_START) {
            image = new ByteArrayOutputStream();
            imageLength = value;
            imageStatus = -1;
        } else if (data[0] == OtaFileUtil.OTA_CMD_END && image != null) {
            byte[] received = image.toByteArray();
            int sum = 0;
            for (byte b : received) {
                sum += b & 0xFF;
            }
            Float version = imageVersion(received);
            imageStatus = received.length == imageLength && sum == value && version != null
                    && version >= HISTORY_FIRMWARE ? 0 : 1;
            from.otaStatus.setValue(new byte[]{(byte) imageStatus});
            image = null;
            if (imageStatus == 0) {
                radio.postDelayed(() -> restart(version), 500);
            }
        }
    }

    /** The version an image names at its end, e.g. "iSarah firmware 53.2"; null when it names none. */
    private static Float imageVersion(byte[] image) {
        Matcher matcher = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*$")
                .matcher(new String(image, StandardCharsets.ISO_8859_1));
        return matcher.find() ? Float.valueOf(matcher.group(1)) : null;
    }

    /** Runs the new firmware: the link drops, and after the restart it is reachable again. */
    private void restart(float version) {
        restarting = true;
        dropLink();
        firmware = version;
        radio.postDelayed(() -> {
            restarting = false;
            answerWaiting();
        }, RESTART_MS);
    }

    // ------------------------------------------------------------------------------------------ bytes

    private static byte[] floatBytes(float value) {
        return littleEndian(Float.floatToIntBits(value), 4);
    }

    private static byte[] littleEndian(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    private static byte[] reversed(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s %s firmware %.1f, %d samples held", name, address, firmware,
                memory.size());
    }
}
