/*
 * Decides when the connection and notification services should run and keeps both bound while they
 * should. Callers report a configured device arriving or leaving, recognition starting or
 * stopping, or a restart; each report updates the map or flags on the main thread and calls
 * onStateChanged, which binds, refreshes the notification, or stops and unbinds. Both services use
 * this one ServiceConnection, so onServiceConnected tells them apart by class name. They run while
 * recognition is on or a device with stored settings is present.
 */
package net.dorrobex.misyren_motorist.service;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.dorrobex.appslib.threading.AndroidExecutors;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.misyren_motorist.App;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;

public class ServerConnectionBinder implements ServiceConnection {
    /**
     * These must equal the class names of the bound subclasses, because onServiceConnected
     * compares ComponentName class names against them.
     */
    private static final String CONN_SERVICE_CLASS = "net.dorrobex.misyren_motorist.service.ServerConnectionService_";
    private static final String NOTE_SERVICE_CLASS = "net.dorrobex.misyren_motorist.service.NotificationService_";

    private final BRLog log = new BRLog("ServerConnectionBinder");

    private App app;

    private boolean activityRecognition;
    /**
     * Holds only devices for which settings were found, and is changed from the ui Handler or the
     * ui executor.
     */
    private final Map<BluetoothDevice, DeviceSettings> devices = new HashMap<>();
    /**
     * null means the service is not bound or has not connected yet.
     */
    private volatile ServerConnectionService.LocalBinder sService;
    private volatile NotificationService.LocalBinder nService;

    private final Handler ui = new Handler(Looper.getMainLooper());

    private UserSettings settings;
    /**
     * Set by restartConnectionService, consumed by onStateChanged, and cleared on the next service
     * connection.
     */
    private boolean restartService;

    public ServerConnectionBinder(App app) {
        this.app = app;
        UserSettingsFactory factory = new UserSettingsFactory(app);
        settings = factory.create();
    }

    public void startForDevice(final BluetoothDevice device) {
        log.d("startForDevice:", device);

        // The lookup is asynchronous, and the continuation runs on the ui executor, so the map
        // changes on the same thread as the posted updates.
        settings.getSettingForDevice(device, null).continueWith(new Continuation<DeviceSettings, Void>() {
            @Override
            public Void then(final Task<DeviceSettings> task) throws Exception {
                // A failed lookup is rethrown and becomes the error of the task that continueWith
                // returns; that task is not kept, so the device is simply not added.
                if (task.isFaulted()) {
                    throw new RuntimeException(task.getError());
                }
                final DeviceSettings settings = task.getResult();
                if (settings != null) {
                    log.d("found device settings", settings);
                    devices.put(device, settings);
                    onStateChanged();
                } else {
                    log.d("no settings found for device");
                }
                return null;
            }
        }, AndroidExecutors.ui());
    }

    public void stopForDevice(final BluetoothDevice device) {
        ui.post(new Runnable() {
            @Override
            public void run() {
                log.d("stopForDevice:", device);
                devices.remove(device);
                onStateChanged();
            }
        });
    }

    public void startForRecognition() {
        // When the setting is off, the report is dropped, so recognition alone never starts the
        // services.
        if (settings.useActivityRecognition()) {
            ui.post(new Runnable() {
                @Override
                public void run() {
                    log.d("startForRecognition");
                    activityRecognition = true;
                    onStateChanged();
                }
            });
        }
    }

    public void stopForRecognition() {
        ui.post(new Runnable() {
            @Override
            public void run() {
                log.d("stopForRecognition");
                activityRecognition = false;
                onStateChanged();
            }
        });
    }

    public void restartConnectionService() {
        log.d("Connection Service - Restarting");
        ui.post(new Runnable() {
            @Override
            public void run() {
                restartService = true;
                onStateChanged();
            }
        });
    }

    private boolean shouldStart() {
        // For example, no recognition and one device in the map gives true, while both empty gives
        // false and stops everything.
        return this.activityRecognition || devices.size() > 0;
    }

    private void onStateChanged() {
        // A restart drops both bindings, which share this connection, and clears both binders,
        // so the block below binds both again. IllegalArgumentException from unbinding when not
        // bound is ignored.
        if (restartService && sService != null) {
            try {
                app.unbindService(this);
            } catch (IllegalArgumentException ignore) { }
            sService = null;
            nService = null;
        }
        if (shouldStart()) {
            log.d("shouldStart -> true");

            // Binding is asynchronous, so the binders arrive later in onServiceConnected. The
            // notification service is bound only together with the connection service.
            if (sService == null) {
                log.d("app.bindServerConnectionService");
                Intent intent = new Intent(app, ServerConnectionService_.class);
                app.bindService(intent, this, Context.BIND_AUTO_CREATE);
                if (nService == null) {
                    log.d("app.bindNotificationService");
                    Intent intent2 = new Intent(app, NotificationService_.class);
                    app.bindService(intent2, this, Context.BIND_AUTO_CREATE);
                }
            } else if (nService != null) {
                nService.setNotification(activityRecognition, new HashSet<DeviceSettings>(devices.values()));
            }
        } else if (sService != null) {
            log.d("shouldStart -> false");

            // The notification service may not have connected yet.
            sService.stop();
            if (nService != null) {
                nService.stop();
            }

            log.d("app.unbindService");
            try {
                // A single unbind releases both bindings.
                app.unbindService(this);
            } catch (IllegalArgumentException ignore) { }
            sService = null;
            nService = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // These two checks are separate ifs rather than else-if, and each callback matches at most
        // one name.
        if (name.getClassName().equals(CONN_SERVICE_CLASS)) {
            log.d("onServiceConnected - ServerConnectionService");
            sService = (ServerConnectionService.LocalBinder) binder;
            sService.start();
        }
        if (name.getClassName().equals(NOTE_SERVICE_CLASS)) {
            log.d("onServiceConnected - NotificationService");
            nService = (NotificationService.LocalBinder) binder;
            nService.start();
        }
        // This runs on either connection, so the notification reflects any state that changed
        // while binding.
        if (nService != null) {
            nService.setNotification(activityRecognition, new HashSet<>(devices.values()));
        }
        // Any connection ends a pending restart, even a connection from the notification service.
        restartService = false;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.d("onServiceDisconnected - Binder");
        // The first pass sees the old binders, so if nothing should run it stops and unbinds. The
        // binders are then cleared, and a second pass binds afresh if the services are still
        // needed.
        onStateChanged();
        sService = null;
        nService = null;
        onStateChanged();
    }
}
