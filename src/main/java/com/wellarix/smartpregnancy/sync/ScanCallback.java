package com.wellarix.smartpregnancy.sync;

import android.bluetooth.BluetoothDevice;

// Callback for BLE device scans
public interface ScanCallback 
{
	// Called when a device is found
	public void onDeviceFound(BluetoothDevice device);

	// Called when the scan finishes (with or without a device found)
	public void onScanFinished();
}
