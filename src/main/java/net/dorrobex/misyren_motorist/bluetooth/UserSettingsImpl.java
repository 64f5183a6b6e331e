/*
 * UserSettings backed by SharedPreferences, keeping two booleans and a JSON object of device
 * settings keyed by Bluetooth address. Device reads and writes run as Bolts tasks on one shared
 * background thread, so each read-modify-write of the JSON string is serialized across all
 * instances. Changes reach registered listeners through delegatingListener, both from explicit
 * calls after writes and from prefListener when the preferences report a key change. Add and
 * remove notifications are posted on the UI executor after the background write task completes.
 */
package net.dorrobex.misyren_motorist.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import net.dorrobex.appslib.threading.AndroidExecutors;
import net.dorrobex.appslib.util.BRLog;

import org.json.JSONException;
import org.json.JSONObject;

class UserSettingsImpl implements UserSettings {
    private static final Executor settingsExecutor;

    static {
        // One HandlerThread for the whole class, started at class load and never stopped; its
        // single looper makes the executor run tasks one at a time, in the order they were
        // submitted.
        HandlerThread worker = new HandlerThread("UserSettingsImpl");
        worker.start();
        Handler settingsHandler = new Handler(worker.getLooper());
        settingsExecutor = AndroidExecutors.forHandler(settingsHandler);
    }

    private final BRLog log = new BRLog("UserSettingsImpl");
    private final SharedPreferences preferences;
    private final Set<Listener> listeners;
    /**
     * Sends each callback to every registered listener while holding the set's lock; a callback
     * must not add or remove listeners itself, because that changes the HashSet during its own
     * iteration.
     */
    private final Listener delegatingListener = new Listener() {
        @Override
        public void onSetUpComplete() {
            synchronized (listeners) {
                for (Listener l : listeners) {
                    l.onSetUpComplete();
                }
            }
        }

        @Override
        public void onUseRecognitionChanged() {
            synchronized (listeners) {
                for (Listener l : listeners) {
                    l.onUseRecognitionChanged();
                }
            }
        }

        @Override
        public void onDeviceAdded(DeviceSettings settings) {
            synchronized (listeners) {
                for (Listener l : listeners) {
                    l.onDeviceAdded(settings);
                }
            }
        }

        @Override
        public void onDeviceRemoved(DeviceSettings settings) {
            synchronized (listeners) {
                for (Listener l : listeners) {
                    l.onDeviceRemoved(settings);
                }
            }
        }

        @Override
        public void onDevicesChanged() {
            synchronized (listeners) {
                for (Listener l : listeners) {
                    l.onDevicesChanged();
                }
            }
        }
    };
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener without a strong reference could be collected and stop receiving changes. Maps each
     * known key to its callback and logs any other key.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case Keys.useActivityRecognition:
                    delegatingListener.onUseRecognitionChanged();
                    break;
                case Keys.setupDone:
                    delegatingListener.onSetUpComplete();
                    break;
                case Keys.devices:
                    delegatingListener.onDevicesChanged();
                    break;
                default:
                    log.w("unknown key changed", key);
                    break;
            }
        }
    };

    public UserSettingsImpl(Context context) {
        // Uses a private preferences file named by Keys.name, and each instance registers its own
        // change listener.
        preferences = context.getSharedPreferences(Keys.name, Context.MODE_PRIVATE);
        listeners = Collections.synchronizedSet(new HashSet<Listener>());
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public boolean hasHadSetUp() {
        return preferences.getBoolean(Keys.setupDone, false);
    }

    @Override
    public void setDoneSetUp() {
        // apply writes to disk asynchronously, but the in-memory value is already visible to
        // hasHadSetUp when the listeners are told.
        preferences.edit().putBoolean(Keys.setupDone, true).apply();
        delegatingListener.onSetUpComplete();
    }

    @Override
    public boolean useActivityRecognition() {
        return preferences.getBoolean(Keys.useActivityRecognition, false);
    }

    @Override
    public void setUseActivityRecognition(boolean shouldUse) {
        preferences.edit().putBoolean(Keys.useActivityRecognition, shouldUse).apply();
        delegatingListener.onUseRecognitionChanged();
    }

    private JSONObject getDevicesJson() throws JSONException {
        // A missing entry parses as an empty object, so a first run sees no devices; malformed
        // stored text throws JSONException.
        return new JSONObject(preferences.getString(Keys.devices, "{}"));
    }

    private void setDevicesJson(JSONObject data) {
        preferences.edit().putString(Keys.devices, data.toString()).apply();
    }

    /**
     * Expects the layout written by addDeviceImpl; mode must match a PlayBackMode constant name,
     * since valueOf throws IllegalArgumentException otherwise, and a missing device_name falls
     * back to the name the device reports.
     */
    private DeviceSettings readSettings(BluetoothDevice device, JSONObject settings) throws JSONException {
        String modeString = settings.getString(Keys.mode);
        DeviceSettings.PlayBackMode mode = DeviceSettings.PlayBackMode.valueOf(modeString);
        boolean playOnSpeaker = settings.getBoolean(Keys.speaker);
        String name = settings.optString(Keys.deviceName, device.getName());
        return DeviceSettings.builder()
                .device(device)
                .alsoPlayOnSpeaker(playOnSpeaker)
                .mode(mode)
                .name(name)
                .build();
    }

    /**
     * Rebuilds each entry in the JSON object's key order; any JSONException, from parsing or from
     * one bad entry, yields an empty list rather than the entries read so far.
     */
    private List<DeviceSettings> getDevicesImpl() {
        try {
            JSONObject devices = getDevicesJson();
            Iterator<String> addresses = devices.keys();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            List<DeviceSettings> result = new ArrayList<>();
            while (addresses.hasNext()) {
                String address = addresses.next();
                JSONObject settings = devices.getJSONObject(address);
                BluetoothDevice device = adapter.getRemoteDevice(address);
                result.add(readSettings(device, settings));
            }
            // Returned read-only, so callers must copy it before sorting, for example with
            // BY_NAME.
            return Collections.unmodifiableList(result);
        } catch (JSONException e) {
            return Collections.emptyList();
        }
    }

    private void addDeviceImpl(DeviceSettings settings) throws JSONException {
        // Read-modify-write of the whole JSON string, kept consistent only because each caller
        // runs on settingsExecutor. Putting an address that is already stored replaces its entry,
        // so adding a device twice updates it and does not duplicate it. Stored shape:
        // {"<address>": {"mode": "MUSIC", "speaker": false, "device_name": "..."}}.
        JSONObject devices = getDevicesJson();
        JSONObject newDevice = new JSONObject();
        newDevice.put(Keys.mode, settings.mode().name());
        newDevice.put(Keys.speaker, settings.alsoPlayOnSpeaker());
        newDevice.put(Keys.deviceName, settings.name());
        devices.put(settings.device().getAddress(), newDevice);
        setDevicesJson(devices);
    }

    private void removeDeviceImpl(DeviceSettings settings) throws JSONException {
        JSONObject devices = getDevicesJson();
        // Removing an address that is not stored leaves the object as it was, but it is still
        // rewritten.
        devices.remove(settings.device().getAddress());
        setDevicesJson(devices);
        // setUseActivityRecognition also notifies listeners, here on the settings thread rather
        // than the UI thread.
        if (devices.length() == 0) {
            // auto enable recognition when all devices have been removed
            setUseActivityRecognition(true);
        }
    }

    private DeviceSettings getSettingForDeviceImpl(BluetoothDevice device) throws JSONException {
        JSONObject devices = getDevicesJson();
        JSONObject settings = devices.optJSONObject(device.getAddress());
        // Null means the device has no stored entry, and the task then completes with null.
        return settings == null ? null : readSettings(device, settings);
    }

    @Override
    public Task<List<DeviceSettings>> devices(CancellationToken cancellationToken) {
        // Runs on the settings thread; a token that is already cancelled makes the task cancelled
        // instead of running the read.
        return Task.call(new Callable<List<DeviceSettings>>() {
            @Override
            public List<DeviceSettings> call() throws Exception {
                return getDevicesImpl();
            }
        }, settingsExecutor, cancellationToken);
    }

    @Override
    public Task<DeviceSettings> getSettingForDevice(final BluetoothDevice device, CancellationToken cancellationToken) {
        return Task.call(new Callable<DeviceSettings>() {
            @Override
            public DeviceSettings call() throws Exception {
                return getSettingForDeviceImpl(device);
            }
        }, settingsExecutor, cancellationToken);
    }

    @Override
    public void addDevice(final DeviceSettings settings) {
        // Not cancellable; the continuation runs on the UI thread after the write task finishes
        // and passes the added settings to the listeners.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                addDeviceImpl(settings);
                return null;
            }
        }, settingsExecutor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                delegatingListener.onDeviceAdded(settings);
                return null;
            }
        }, AndroidExecutors.ui());
    }

    @Override
    public void removeDevice(final DeviceSettings settings) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                removeDeviceImpl(settings);
                return null;
            }
        }, settingsExecutor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                delegatingListener.onDeviceRemoved(settings);
                return null;
            }
        }, AndroidExecutors.ui());
    }

    @Override
    public void addListener(Listener listener) {
        // Locks the same monitor as the delegating loops, so registration waits until any
        // broadcast in progress has ended.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Preference file name and keys; devices holds the JSON string, while mode, speaker and
     * device_name are the fields inside each device entry.
     */
    private interface Keys {
        String name = "user";
        String setupDone = "setup_done";
        String useActivityRecognition = "useActivityRecognition";

        String devices = "devices";
        String mode = "mode";
        String speaker = "speaker";
        String deviceName = "device_name";
    }
}
