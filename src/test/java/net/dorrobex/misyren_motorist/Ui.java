package net.dorrobex.misyren_motorist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;
import net.dorrobex.misyren_motorist.service.NotificationService_;
import net.dorrobex.misyren_motorist.service.ServerConnectionService_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** What the tests do as the user and as the host: taps, the main thread, paired devices. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main thread's due work until the background threads have nothing more to post. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out waiting");
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return intent;
    }

    /** Starts the activity that the intent names, as the system would. */
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Each test is a new process of the app: the location finder and key store it caches start anew. */
    public static void newProcess() throws ReflectiveOperationException {
        for (java.lang.reflect.Field cached : new java.lang.reflect.Field[] {
                net.dorrobex.appslib.util.location_finders.LocationFinder.class.getDeclaredField("best"),
                net.dorrobex.appslib.security.keystores.DorrobexKeyStore.class.getDeclaredField("mInstance")}) {
            cached.setAccessible(true);
            cached.set(null, null);
        }
    }

    /**
     * The host's part of binding: creates the connection and notification services and hands
     * their binders to whoever binds them.
     */
    public static void bindServicesAsHost() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : java.util.Arrays.asList(ServerConnectionService_.class,
                NotificationService_.class)) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    service.onBind(intent));
        }
    }

    public static BluetoothDevice pairDevice(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** A device as the setup flow stores it, once the store has it. */
    public static DeviceSettings storeDevice(String address, String name, DeviceSettings.PlayBackMode mode)
            throws Exception {
        DeviceSettings device = DeviceSettings.builder(pairDevice(address, name)).name(name).mode(mode)
                .alsoPlayOnSpeaker(!mode.PLAY_ON_DEVICE).build();
        new UserSettingsFactory(RuntimeEnvironment.getApplication()).create().addDevice(device);
        waitFor(() -> storedDevices().contains(device));
        return device;
    }

    public static List<DeviceSettings> storedDevices() throws Exception {
        bolts.Task<List<DeviceSettings>> task =
                new UserSettingsFactory(RuntimeEnvironment.getApplication()).create().devices(null);
        task.waitForCompletion();
        return new ArrayList<>(task.getResult());
    }
}
