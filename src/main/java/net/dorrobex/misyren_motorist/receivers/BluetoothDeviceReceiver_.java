/*
 * Sets the app field, then routes ACL_CONNECTED and ACL_DISCONNECTED broadcasts to onAclConnected
 * or onAclDisconnected. Each handler gets the BluetoothDevice taken from the intent extras. Other
 * actions fall through with no call after super.onReceive.
 */
package net.dorrobex.misyren_motorist.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.dorrobex.misyren_motorist.App_;

public final class BluetoothDeviceReceiver_ extends BluetoothDeviceReceiver {

	public final static String ACTIONS_ON_ACL_CONNECTED = "android.bluetooth.device.action.ACL_CONNECTED";
	public final static String ACTIONS_ON_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
	public final static String ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA = "android.bluetooth.device.extra.DEVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// app must be assigned before dispatch, because both handlers call
		// app.getServerConnectionBinder().
		init_(context);
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (ACTIONS_ON_ACL_CONNECTED.equals(action)) {
			Bundle extras_;
			// Without extras an empty Bundle is used, so getParcelable returns null and the
			// handler gets a null device.
			if (intent.getExtras() != null) {
				extras_ = intent.getExtras();
			} else {
				extras_ = new Bundle();
			}
			BluetoothDevice device;
			device = (BluetoothDevice) extras_.getParcelable(ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA);
			onAclConnected(device);
		} else {
			if (ACTIONS_ON_ACL_DISCONNECTED.equals(action)) {
				Bundle extras_;
				if (intent.getExtras() != null) {
					extras_ = intent.getExtras();
				} else {
					extras_ = new Bundle();
				}
				BluetoothDevice device;
				device = (BluetoothDevice) extras_.getParcelable(ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA);
				onAclDisconnected(device);
			}
		}
	}

	private void init_(Context context) {
		// Runs on every onReceive, so app is read again from App_.getInstance() for each
		// broadcast.
		app = App_.getInstance();
	}
}
