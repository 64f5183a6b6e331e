/*
 * Gives empty bodies for both BluetoothStateChangeListener callbacks, so a subclass overrides only
 * the event it needs. The class is abstract and cannot be created directly.
 */
package net.dorrobex.misyren_motorist.receivers;

import android.bluetooth.BluetoothDevice;

public abstract class SimpleBluetoothChangeListener implements BluetoothStateChangeListener {
    @Override
    public void onAdapterStateChanged(@AdapterState int adapterState, @AdapterState int previousAdapterState) {

    }

    @Override
    public void onBluetoothBondChanged(
            BluetoothDevice device, @BondState int bondState, @BondState int previousBondState
    ) {

    }
}
