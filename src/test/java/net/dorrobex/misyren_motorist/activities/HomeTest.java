/*
 * Robolectric tests of the home screen: the device list, its empty state, the recognition switch,
 * the add-device button and the map panel. Devices are written to the store before the activity
 * starts, and the assertions poll with Ui.waitFor because the list fills from the store later.
 * Positions reach the screen as broadcasts with lat and lng extras. Map checks read the text of
 * map_layout's first child, a TextView here that describes the camera, markers and hues.
 * Main-looper time is advanced by hand to drive the responder marker's timed changes.
 */
package net.dorrobex.misyren_motorist.activities;

import static net.dorrobex.misyren_motorist.Ui.click;
import static net.dorrobex.misyren_motorist.Ui.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.Screens;
import net.dorrobex.misyren_motorist.Ui;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;
import net.dorrobex.misyren_motorist.service.ServerConnectionService;
import net.dorrobex.misyren_motorist.tile_detection.TileDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Returns the controller rather than the activity, so a test can pause, stop and destroy it
     * later. The idle lets work posted during setup run first.
     */
    private static ActivityController<HomeActivity_> home() {
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        Ui.idle();
        return controller;
    }

    private static RecyclerView list(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.home_devices_list);
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Reads the map state as text; the cast fails if the panel's first child is not a TextView.
     */
    private static String map(HomeActivity home) {
        return ((TextView) ((ViewGroup) home.findViewById(R.id.map_layout)).getChildAt(0)).getText().toString();
    }

    /**
     * Sends through the application context, then idles so main-thread receivers have run before
     * the caller asserts.
     */
    private static void broadcast(String action, double lat, double lng) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action).putExtra("lat", lat).putExtra("lng", lng));
        Ui.idle();
    }

    /**
     * Advances the main looper's clock by one second and runs whatever falls due in that window;
     * the map's timed changes are driven only by this.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void devicesAreListedByNameWithTheIconsOfTheirMode() throws Exception {
        Ui.storeDevice("00:11:22:33:44:01", "Zed", DeviceSettings.PlayBackMode.MUSIC);
        Ui.storeDevice("00:11:22:33:44:02", "Alpha", DeviceSettings.PlayBackMode.NO_BT);
        HomeActivity home = home().get();
        // Both rows appear only after the store's answer reaches the adapter.
        Ui.waitFor(() -> list(home).getChildCount() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.home_no_devices_frame).getVisibility());

        // Alpha is row 0 although it was stored second: the rows are expected in name order.
        View alpha = list(home).getChildAt(0);
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.device_name)).getText().toString());
        // NO_BT shows only the no-Bluetooth icon, while MUSIC, checked below, shows the Bluetooth
        // and music icons and hides the call icon.
        assertEquals(View.VISIBLE, visibility(alpha, R.id.ic_no_bt));
        assertEquals(View.GONE, visibility(alpha, R.id.ic_bt));
        assertEquals(View.GONE, visibility(alpha, R.id.ic_play_music));
        View zed = list(home).getChildAt(1);
        assertEquals("Zed", ((TextView) zed.findViewById(R.id.device_name)).getText().toString());
        assertEquals(View.VISIBLE, visibility(zed, R.id.ic_bt));
        assertEquals(View.VISIBLE, visibility(zed, R.id.ic_play_music));
        assertEquals(View.GONE, visibility(zed, R.id.ic_play_call));
        Screens.png(home, "home");

        // a tap opens Edit with that device
        alpha.performClick();
        Intent edit = nextStarted(home);
        assertEquals(EditDeviceActivity_.class.getName(), edit.getComponent().getClassName());
        // The device comes back as a parcelable under the deviceSettings extra.
        assertEquals("Alpha", ((DeviceSettings) edit.getParcelableExtra("deviceSettings")).name());
    }

    @Test
    public void theListFollowsARenameAndARemoval() throws Exception {
        DeviceSettings car = Ui.storeDevice("00:11:22:33:44:04", "Family car", DeviceSettings.PlayBackMode.ALARM);
        DeviceSettings radio = Ui.storeDevice("00:11:22:33:44:05", "Radio", DeviceSettings.PlayBackMode.NOTIFICATION);
        HomeActivity home = home().get();
        Ui.waitFor(() -> list(home).getChildCount() == 2);

        UserSettings settings = new UserSettingsFactory(home).create();
        // The rename reuses the car's address, and the test expects it to replace that row: after
        // the removal 2 rows become 1, not 2.
        settings.addDevice(car.toBuilder().name("Grandpa's Volvo").build());
        settings.removeDevice(radio);
        Ui.waitFor(() -> list(home).getChildCount() == 1);
        assertEquals("Grandpa's Volvo",
                ((TextView) list(home).getChildAt(0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void theEmptyViewShowsWithoutDevices() {
        HomeActivity home = home().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_no_devices_frame).getVisibility());
        assertEquals(View.GONE, list(home).getVisibility());
        assertFalse(home.findViewById(R.id.home_use_recognition_check).isEnabled());
    }

    @Test
    public void theRecognitionSwitchWritesTheSetting() throws Exception {
        Ui.storeDevice("00:11:22:33:44:03", "Car", DeviceSettings.PlayBackMode.CALL);
        HomeActivity home = home().get();
        // The switch becomes enabled only once the stored device has loaded, so the click waits
        // for that.
        Ui.waitFor(() -> home.findViewById(R.id.home_use_recognition_check).isEnabled());
        click(home, R.id.home_use_recognition_check);
        assertTrue(new UserSettingsFactory(home).create().useActivityRecognition());
    }

    @Test
    public void addDeviceOpensThePickerOutsideTheSetupFlow() throws Exception {
        HomeActivity home = home().get();
        click(home, R.id.home_add_device);
        Intent picker = nextStarted(home);
        // The default is true, so a missing extra fails the check; the picker must be told
        // explicitly that it is outside setup.
        assertFalse(picker.getBooleanExtra("isSetupFlow", true));
        BluetoothSetupActivity setup = Ui.start(picker);
        // Outside setup the picker's Later button is disabled.
        assertFalse(setup.findViewById(R.id.later).isEnabled());
    }

    @Test
    public void theMapFollowsTheMotoristAndBlinksRespondersForTenSeconds() throws Exception {
        HomeActivity home = home().get();
        // On a fresh install the map starts switched on.
        assertTrue(((CheckBox) home.findViewById(R.id.home_use_map)).isChecked());
        assertTrue(map(home), map(home).contains("my location on"));

        broadcast(TileDetector.MOTORIST_BR, 79.25, 49.5);
        // A motorist position moves the camera to it at zoom 15.
        assertTrue(map(home), map(home).contains("camera (79.25,49.5) zoom 15.0"));

        broadcast(ServerConnectionService.RESPONDER_BR, 79.0, 49.0);
        // A responder position adds one marker at those coordinates.
        assertTrue(map(home), map(home).contains("1 markers\nResponder Location (79.0,49.0)"));
        tick();
        // One second in, the marker hue is 240; one more second and it is 0.
        assertTrue(map(home), map(home).contains("hue 240"));
        tick();
        assertTrue(map(home), map(home).contains("hue 0"));
        Screens.png(home, "home-map");
        // Ten more one-second ticks, twelve seconds after the responder arrived, must leave no
        // markers.
        for (int i = 0; i < 10; i++) {
            tick();
        }
        assertTrue(map(home), map(home).contains("0 markers"));
    }

    @Test
    public void positionsThatArriveBeforeTheMapIsReadyDoNotStopHome() {
        // commit writes synchronously, so home starts with the map off and creates the map only on
        // the click that follows.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFS_NAME, 0).edit()
                .putBoolean("prefs_set", true).putBoolean("use_map", false).commit();
        HomeActivity home = home().get();
        // the map is asked for, and both positions come before it is ready
        home.findViewById(R.id.home_use_map).performClick();
        // No idle here: this broadcast and the next are both delivered by the idle inside
        // broadcast(), before the map is ready.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TileDetector.MOTORIST_BR)
                .putExtra("lat", 45.5).putExtra("lng", -75.5));
        broadcast(ServerConnectionService.RESPONDER_BR, 45.0, -75.0);
        // The motorist position that came early still sets the camera once the map is ready.
        assertTrue(map(home), map(home).contains("camera (45.5,-75.5)"));
    }

    @Test
    public void theMapChoiceAndLastPositionSurviveARestart() {
        // Each home() builds a new activity over the same preferences, so state carries over only
        // through what the activity saves.
        ActivityController<HomeActivity_> first = home();
        broadcast(TileDetector.MOTORIST_BR, 45.5, -75.5);
        first.pause().stop().destroy();

        ActivityController<HomeActivity_> second = home();
        // The second start moves the camera to the position broadcast to the first activity.
        assertTrue(map(second.get()), map(second.get()).contains("camera (45.5,-75.5)"));
        // Turns the map off, a choice the third start must remember.
        click(second.get(), R.id.home_use_map);
        second.pause().stop().destroy();

        HomeActivity third = home().get();
        assertFalse(((CheckBox) third.findViewById(R.id.home_use_map)).isChecked());
        // With the map off, the panel holds no views at all.
        assertEquals(0, ((ViewGroup) third.findViewById(R.id.map_layout)).getChildCount());
    }
}
