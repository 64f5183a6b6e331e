/*
 * Contract for stored user preferences: a one-time setup flag, an activity-recognition toggle and
 * the saved settings for each device. Device reads return Bolts Tasks that take a
 * CancellationToken, while adding and removing devices return nothing and report their outcome
 * through Listener callbacks.
 */
package net.dorrobex.misyren_motorist.bluetooth;

import android.bluetooth.BluetoothDevice;

import bolts.CancellationToken;
import bolts.Task;

import java.util.List;

public interface UserSettings {
    boolean hasHadSetUp();

    void setDoneSetUp();

    boolean useActivityRecognition();

    void setUseActivityRecognition(boolean shouldUse);

    Task<List<DeviceSettings>> devices(CancellationToken cancellationToken);

    Task<DeviceSettings> getSettingForDevice(BluetoothDevice device, CancellationToken cancellationToken);

    void addDevice(DeviceSettings settings);

    void removeDevice(DeviceSettings settings);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    interface Listener {
        void onSetUpComplete();

        void onUseRecognitionChanged();

        void onDeviceAdded(DeviceSettings settings);

        void onDeviceRemoved(DeviceSettings settings);

        void onDevicesChanged();
    }
}
