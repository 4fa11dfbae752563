/*
 * Listener for connection state changes and for received data paired with its command bytes.
 */
package com.wellarix.smartpregnancy.ble;

public interface BleCallback {
    void onStateChange(int newState);

    void onData(byte[] command, byte[] data);
}
