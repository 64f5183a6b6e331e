/*
 * Callback contract for Bluetooth adapter and bond state changes. The two nested annotation types
 * have no members and only mark which int parameters carry adapter or bond states.
 */
package net.dorrobex.misyren_motorist.receivers;

import android.bluetooth.BluetoothDevice;

public interface BluetoothStateChangeListener {

    public @interface AdapterState {}

    void onAdapterStateChanged(@AdapterState int adapterState, @AdapterState int previousAdapterState);


    public @interface BondState {}
    void onBluetoothBondChanged(BluetoothDevice device, @BondState int bondState, @BondState int previousBondState);
}
