/*
 * Lets the user pick Bluetooth devices through the picker fragment, which reports each selection
 * change through the Callback. Selected devices collect in a set that gates the Next button, and
 * Next hands them to DeviceSettingsActivity. In the setup flow, Later skips ahead to
 * AboutRecognition with no devices; outside that flow, Later is blanked and disabled.
 */
package net.dorrobex.misyren_motorist.activities;

import android.bluetooth.BluetoothDevice;
import android.widget.Button;

import java.util.HashSet;
import java.util.Set;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.fragments.BluetoothDevicePicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.bluetooth_setup)
public class BluetoothSetupActivity extends BaseActivity
        implements BluetoothDevicePicker.Callback {

    @Extra
    protected boolean isSetupFlow = false;

    @FragmentById(R.id.bluetooth_picker_fragment)
    protected BluetoothDevicePicker mDevicePicker;

    @ViewById(R.id.next)
    protected Button mNext;

    @ViewById(R.id.later)
    protected Button mLater;

    protected Set<BluetoothDevice> devices = new HashSet<>();

    @AfterViews
    protected void viewInit() {
        // Next starts disabled unless devices are already selected, because it must not open
        // settings for zero devices.
        mNext.setEnabled(devices.size() > 0);
        if (!isSetupFlow) {
            mLater.setText("");
            mLater.setEnabled(false);
        }
    }

    @Click(R.id.next)
    protected void onNext() {
        DeviceSettingsActivity_.intent(BluetoothSetupActivity.this)
                .devices(devices.toArray(new BluetoothDevice[devices.size()]))
                .isSetupFlow(isSetupFlow)
                .start();
    }

    @Click(R.id.later)
    protected void onLater() {
        if (isSetupFlow) {
            // Skipping devices tells the recognition step there are none, so that step shows only
            // its continue button.
            AboutRecognition_.intent(BluetoothSetupActivity.this)
                    .hasDevices(false)
                    .start();
        } else {
            finish();
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, boolean selected) {
        if (selected) {
            // The set keeps one entry per equal device, and removing a device that was never added
            // does nothing.
            devices.add(device);
        } else {
            devices.remove(device);
        }
        mNext.setEnabled(devices.size() > 0);
    }
}
