/*
 * Dispatches each broadcast by its action to the handler methods of BluetoothChangeReceiver, after
 * reading the typed arguments out of the intent extras. An adapter STATE_CHANGED yields two ints,
 * and a BOND_STATE_CHANGED yields a BluetoothDevice and two ints. Any other action is ignored
 * after the super call. The string constants here must equal those in filter() and in the
 * ReceiverAction annotations.
 */
package net.dorrobex.misyren_motorist.receivers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

@SuppressLint("Registered")
public final class BluetoothChangeReceiver_ extends BluetoothChangeReceiver {

	public final static String ACTIONS_ON_ADAPTER_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
	public final static String ACTIONS_ON_BLUETOOTH_BOND_CHANGED = "android.bluetooth.device.action.BOND_STATE_CHANGED";
	public final static String ANDROID_BLUETOOTH_DEVICE_EXTRA_PREVIOUSBONDSTATE_EXTRA = "android.bluetooth.device.extra.PREVIOUS_BOND_STATE";
	public final static String ANDROID_BLUETOOTH_ADAPTER_EXTRA_PREVIOUSSTATE_EXTRA = "android.bluetooth.adapter.extra.PREVIOUS_STATE";
	public final static String ANDROID_BLUETOOTH_ADAPTER_EXTRA_STATE_EXTRA = "android.bluetooth.adapter.extra.STATE";
	public final static String ANDROID_BLUETOOTH_DEVICE_EXTRA_BONDSTATE_EXTRA = "android.bluetooth.device.extra.BOND_STATE";
	public final static String ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA = "android.bluetooth.device.extra.DEVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// init_ has nothing to set here, and super.onReceive is the empty base method, so dispatch
		// below is the only effect.
		init_(context);
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (ACTIONS_ON_ADAPTER_STATE_CHANGED.equals(action)) {
			Bundle extras_;
			// A missing extras Bundle is replaced by an empty one, so the reads below return
			// defaults instead of failing. For example, getInt gives 0 for an absent state.
			if (intent.getExtras() != null) {
				extras_ = intent.getExtras();
			} else {
				extras_ = new Bundle();
			}
			int adapterState;
			adapterState = extras_.getInt(ANDROID_BLUETOOTH_ADAPTER_EXTRA_STATE_EXTRA);
			int previousAdapterState;
			previousAdapterState = extras_.getInt(ANDROID_BLUETOOTH_ADAPTER_EXTRA_PREVIOUSSTATE_EXTRA);
			onAdapterStateChanged(adapterState, previousAdapterState);
		} else {
			if (ACTIONS_ON_BLUETOOTH_BOND_CHANGED.equals(action)) {
				Bundle extras_;
				if (intent.getExtras() != null) {
					extras_ = intent.getExtras();
				} else {
					extras_ = new Bundle();
				}
				// With no DEVICE extra the handler receives null, which the base class logs and
				// passes to the delegate unchanged.
				BluetoothDevice device;
				device = (BluetoothDevice) extras_.getParcelable(ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA);
				int bondState;
				bondState = extras_.getInt(ANDROID_BLUETOOTH_DEVICE_EXTRA_BONDSTATE_EXTRA);
				int previousBondState;
				previousBondState = extras_.getInt(ANDROID_BLUETOOTH_DEVICE_EXTRA_PREVIOUSBONDSTATE_EXTRA);
				onBluetoothBondChanged(device, bondState, previousBondState);
			}
		}
	}

	private void init_(Context context) {
	}
}
