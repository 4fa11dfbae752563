package com.wellarix.smartpregnancy.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;

/**
 * Holds a single static listener, so starting a scan replaces any earlier listener.
 */
public class BleScanner {

	// Listener for BLE scans
	private static ScanCallback scanListener;

	// Identifies the most recent startScan call, so older timeouts can be ignored
	private static int scanGeneration;

	// Internal callback for BLE scans
	private static BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
		{
			// Only devices whose name contains "wellarix" are reported. Unnamed devices are ignored.
			if (device.getName() != null 
				&& device.getName().indexOf("wellarix") >= 0 && scanListener != null) {
				scanListener.onDeviceFound(device);
			}
		}
	};

	// Start performing a scan with an external callback
	public static void startScan(Context ctx, int scanTimeout, ScanCallback scanCallback)
	{
		scanListener = scanCallback;
		final int generation = ++scanGeneration;
		BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(ctx,
					"蓝牙尚未可用，请确认蓝牙是否已经打开。", Toast.LENGTH_SHORT).show();
			// With Bluetooth off no scan runs and onScanFinished is never called.
			return;
		}
		// The Handler binds to the calling thread's looper, so call this from a looper thread. The
		// scan stops after scanTimeout milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (generation != scanGeneration) {
					return;
				}
				mBluetoothAdapter.stopLeScan(leScanCallback);
				if (scanListener != null) {
					scanListener.onScanFinished();
					// Clearing the listener makes onScanFinished fire once, whether the scan ends
					// by timeout or by stopScan.
					scanListener = null;
				}
			}
		}, scanTimeout);
		if (SmartPregnancyApplication.bleService != null) {
			// Drops any current GATT connection before scanning starts.
			SmartPregnancyApplication.bleService.disconnectGatt();
		}
		mBluetoothAdapter.startLeScan(leScanCallback);
	}


	// Stop performing a scan
	public static void stopScan(Context context)
	{
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
		mBluetoothAdapter.stopLeScan(leScanCallback);
		if (scanListener != null) {
			scanListener.onScanFinished();
			scanListener = null;
		}
	}
}
