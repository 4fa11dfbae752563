/*
 * Lists Bluetooth devices by name and address, backed by a Vector. addDevice skips any device
 * whose address matches one already listed, so repeated scan results for the same device give one
 * row. Every change to the contents calls notifyDataSetChanged. The constructor keeps the caller's
 * Vector itself, while setDevices stores a clone.
 */
package com.wellarix.smartpregnancy.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;

import java.util.Vector;

public class BluetoothDeviceAdapter extends BaseAdapter {
	private Vector<BluetoothDevice> devices;
	private Context context;

	class DeviceViewHolder {
		TextView nameView;
		TextView addressView;
	}

	public BluetoothDeviceAdapter(Context context,
			Vector<BluetoothDevice> devices) {
		this.devices = devices;
		this.context = context;
	}

	/**
	 * Linear scan that compares address strings, so each add costs one pass over the current
	 * devices.
	 */
	private boolean containsDevice(BluetoothDevice device) {
		String deviceAddress = device.getAddress();

		for (int i = 0; i < devices.size(); i++) {
			BluetoothDevice compareDevice = (BluetoothDevice) devices.get(i);
			if (compareDevice.getAddress().equals(deviceAddress)) {
				return true;
			}
		}
		return false;
	}

	public BluetoothDevice getDevice(int position) {
		return devices.get(position);
	}

	public void addDevice(BluetoothDevice device) {
		if (containsDevice(device) == false) {
			devices.add(device);
			this.notifyDataSetChanged();
		}
	}

	public void setDevices(Vector<BluetoothDevice> devices) {
		// The shallow clone keeps later edits to the caller's Vector from changing rows without a
		// notify, though the device objects themselves are shared; the cast is needed because
		// clone returns Object.
		this.devices = (Vector<BluetoothDevice>) devices.clone();
		this.notifyDataSetChanged();
	}

	/**
	 * Empties whichever Vector is held, which is the caller's own instance if it came from the
	 * constructor.
	 */
	public void clear() {
		devices.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothDevice device;
		DeviceViewHolder holder;

		// Binds only when there are devices; otherwise convertView is returned exactly as passed
		// in.
		if (devices.size() > 0) {
			device = (BluetoothDevice) devices.get(position);

			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.listview_item, parent, false);

				holder = new DeviceViewHolder();
				// txv2 shows the address and txv1 shows the name.
				holder.addressView = (TextView) convertView
						.findViewById(R.id.txv2);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.txv1);

				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}

			holder.addressView.setText(device.getAddress());
			holder.nameView.setText(device.getName());
		}

		return convertView;
	}
}
