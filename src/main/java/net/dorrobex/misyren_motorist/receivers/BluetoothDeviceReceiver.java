/*
 * Starts and stops per-device work on the app's server connection binder as Bluetooth devices gain
 * or lose an ACL link. The subclass BluetoothDeviceReceiver_ fills app before it dispatches the
 * two actions to these handlers.
 */
package net.dorrobex.misyren_motorist.receivers;

import android.bluetooth.BluetoothDevice;

import net.dorrobex.appslib.util.BRLog;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;
import org.androidannotations.api.support.content.AbstractBroadcastReceiver;

@EReceiver
public class BluetoothDeviceReceiver extends AbstractBroadcastReceiver {

    /**
     * The tag includes hashCode, so log lines from separate receiver instances can be told apart.
     */
    private final BRLog log = new BRLog("BluetoothDeviceReceiver " + hashCode());

    @App
    protected net.dorrobex.misyren_motorist.App app;


    @ReceiverAction("android.bluetooth.device.action.ACL_CONNECTED")
    protected void onAclConnected(
            @ReceiverAction.Extra(BluetoothDevice.EXTRA_DEVICE) BluetoothDevice device
    ) {

        log.d("device ACL Connected", device);

        // device may be null if the broadcast lacked the DEVICE extra; it is passed on as is.
        app.getServerConnectionBinder().startForDevice(device);
    }

    @ReceiverAction("android.bluetooth.device.action.ACL_DISCONNECTED")
    protected void onAclDisconnected(
            @ReceiverAction.Extra(BluetoothDevice.EXTRA_DEVICE) BluetoothDevice device
    ) {

        log.d("device ACL Disconnected", device);

        app.getServerConnectionBinder().stopForDevice(device);
    }

}
