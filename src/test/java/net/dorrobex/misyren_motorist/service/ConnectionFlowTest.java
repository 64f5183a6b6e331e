/*
 * Drives the motorist's background services end to end under Robolectric against the server that
 * TestServer starts. The test reads that server's log from captured standard output. setUp points
 * the app at localhost, stores one car as a configured Bluetooth device and binds the services.
 * Each test then sends ACL connect or disconnect broadcasts for that car and feeds GPS fixes
 * through the shadow LocationManager. It waits on log lines, broadcasts, notifications and bound
 * service connections. Output must be captured before anything prints, because each wait polls the
 * growing log.
 */
package net.dorrobex.misyren_motorist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import net.dorrobex.javacommon.encoding.DataInputStreamDecoder;
import net.dorrobex.javacommon.encoding.DataOutputStreamEncoder;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.javacommon.messages.UserMessageDecoder;
import net.dorrobex.javacommon.messages.ResponderMessageFactory;
import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.Ui;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;
import net.dorrobex.misyren_motorist.logger.StatisticsLogger;
import net.dorrobex.misyren_motorist.message_processing.notifier.UserNotifierFactory;
import net.dorrobex.misyren_motorist.tile_detection.TileDetector;
import net.dorrobex.misyren_motorist.util.MotoristServerConnectionPreferences;
import net.dorrobex.stubserver.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The whole background flow against the stub server: car Bluetooth, sign-on, tiles, status, a
 * responder's alert, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFlowTest {

    /**
     * Id under which the ongoing connection notification is looked up; it is present while the car
     * is connected and gone after disconnect.
     */
    private static final int ONGOING_NOTE = 47843;

    /**
     * Collects everything printed during a test, the server's log lines included, so serverLog and
     * count can search it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Application app;
    private NotificationManager notes;
    private BluetoothDevice car;

    @Before
    public void setUp() throws Exception {
        // Safe to call per test class; a second start finds the port bound and is ignored.
        TestServer.ensureStarted();
        stdout = System.out;
        // Autoflush makes each printed line visible at once to the polling waits on serverLog.
        System.setOut(new PrintStream(printed, true));
        app = RuntimeEnvironment.getApplication();
        Ui.newProcess();
        notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the app's protocol connection to the local server instead of a real host.
        new MotoristServerConnectionPreferences(app).setProtocolServer("localhost");
        car = Ui.pairDevice("00:11:22:33:44:55", "Car");
        new UserSettingsFactory(app).create().addDevice(DeviceSettings.builder(car).name("My car").build());
        // Broadcasts are acted on only for configured devices, as
        // anUnconfiguredDeviceChangesNothing shows, so the test holds until the car's settings are
        // stored.
        Ui.waitFor(() -> Ui.storedDevices().size() == 1);
        Ui.bindServicesAsHost();
    }

    @After
    public void restoreOut() {
        // Puts the real stream back and replays the captured output so it still shows in the test
        // report.
        System.setOut(stdout);
        System.out.print(printed);
    }

    private String serverLog() {
        return printed.toString();
    }

    private void acl(String action, BluetoothDevice device) {
        // Mimics the system's ACL broadcast, which carries the affected device under EXTRA_DEVICE.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Ui.idle();
    }

    /** A fix past the 3-second fastest interval of the location request, so none is dropped. */
    private void fix(double lat, double lng) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the listeners registered for the GPS provider, which
        // waitForTheDetector checks exist.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Ui.idle();
    }

    /** Signs on as a responder; each of its statuses is then one message number. */
    private static java.net.Socket responder() throws Exception {
        // The responder signs on over TLS on port 9999, apart from the motorist connection that
        // the relay test reaches on 9998.
        java.net.Socket socket = SSLSocketFactory.getDefault().createSocket("localhost", 9999);
        new ResponderMessageFactory().signOn().writeTo(new DataOutputStreamEncoder(socket.getOutputStream()));
        return socket;
    }

    private static void send(java.net.Socket responder, LatLng position) throws Exception {
        // Each call writes one more status message on the same open stream, stamped with the
        // current time.
        new ResponderMessageFactory().status((short) 1, position, new Date())
                .writeTo(new DataOutputStreamEncoder(responder.getOutputStream()));
    }

    private java.util.List<Intent> positions() {
        // One MOTORIST_BR broadcast per handled fix, sent even when the tile does not change, so
        // its count tracks fixes rather than status messages.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> TileDetector.MOTORIST_BR.equals(i.getAction())).collect(java.util.stream.Collectors.toList());
    }

    /** Waits until the tile detector listens for GPS fixes, the end of the connection's handshake. */
    private void waitForTheDetector() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Ui.waitFor(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private int count(String text) {
        // The limit of -1 keeps trailing empty pieces, so occurrences equal pieces minus one:
        // splitting "a X b X" on "X" gives three pieces, two matches.
        return serverLog().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void carBluetoothRunsTheConnectionTilesAndAlerts() throws Exception {
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        Ui.waitFor(() -> serverLog().contains("sign-on: version 1, app 51966"));
        Notification ongoing = shadowOf(notes).getNotification(ONGOING_NOTE);
        assertNotNull(ongoing);
        // The notification names the device by its stored name, not the Bluetooth name "Car".
        assertTrue(shadowOf(ongoing).getBigText().toString().contains("Connected to My car"));

        // the tile message leads to the collection and its set fetched and saved, and the detector
        waitForTheDetector();
        // The detector listens only after the collection fetch, so by now the request for
        // collection 7 is in the log.
        assertTrue(serverLog().contains("GET /tilesetcollection/7/?tileset_locationid=1"));

        // This point lies in tile 101's cell from 79.0 to 79.5 N and 49.0 to 49.5 E in the
        // server's tile data.
        fix(79.01, 49.01);
        Ui.waitFor(() -> serverLog().contains("status: tile 101"));
        assertEquals(1, positions().size());
        assertEquals(79.01, positions().get(0).getDoubleExtra("lat", 0), 1e-9);
        fix(79.02, 49.02);
        Ui.waitFor(() -> positions().size() == 2);
        assertEquals(79.02, positions().get(1).getDoubleExtra("lat", 0), 1e-9);
        // The pause gives a wrongly repeated status time to reach the log before it is counted.
        Thread.sleep(500);
        assertEquals("the same tile is not sent again", 1, count("status: tile 101"));

        // a responder in that tile: its first and third statuses hold the motorist, its second
        // does not; the third is the same message within five minutes
        try (java.net.Socket responder = responder()) {
            // The cell's south-west corner, inside tile 101 where the motorist is.
            send(responder, new LatLng(79.0, 49.0));
            Ui.waitFor(() -> shadowOf(notes).getNotification(0) != null);
            Notification alert = shadowOf(notes).getNotification(0);
            assertEquals(Notification.PRIORITY_MAX, alert.priority);
            assertTrue(alert.sound.toString(), alert.sound.toString().startsWith("file:"));
            // The alert plays a cached copy of the server's audio, stored under the dorrobex
            // folder at full length.
            File cached = new File(alert.sound.getPath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "dorrobex"), cached.getParentFile());
            assertEquals(new File("stubs/server/alert.wav").length(), cached.length());
            // Cancelling lets a later notification with id 0 be told apart from this one.
            notes.cancel(0);

            send(responder, new LatLng(79.5, 48.5));
            send(responder, new LatLng(79.0, 49.0));
            Map<String, ?> stats = app.getSharedPreferences("statisticsFile", Context.MODE_PRIVATE).getAll();
            // The message number is the part after the first dash of a statistics key, so a key
            // a-12 yields 12.
            int msgNum = Integer.parseInt(stats.keySet().iterator().next().split("-")[1]);
            StatisticsLogger logger = new StatisticsLogger(app);
            Ui.waitFor(() -> logger.getHowManyTimesMessageWasReceived(msgNum) == 3
                    && logger.getHowManyTimesMessageWasPlayed(msgNum) == 2);
            // Sleep and idle let any late alert post before the check that none came.
            Thread.sleep(300);
            Ui.idle();
            assertNull("no second alert within five minutes", shadowOf(notes).getNotification(0));
        }
        // Every status reaches the app as a RESPONDER_BR broadcast, the one outside the tile
        // included.
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ServerConnectionService.RESPONDER_BR.equals(i.getAction())).count());

        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        // Leaving removes the ongoing notification and unbinds at least one service connection.
        assertNull(shadowOf(notes).getNotification(ONGOING_NOTE));
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void theConnectionRestartsEveryFiveMinutes() throws Exception {
        // as on Android, unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        Ui.waitFor(() -> serverLog().contains("sign-on: version 1, app 51966"));
        // the handshake ends here, not in the next test
        waitForTheDetector();
        // After the handshake, two service connections are bound.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        // One second short of five minutes nothing is rebound yet; the final second below crosses
        // the limit.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5).minusSeconds(1));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Ui.idle();
        // unbound (Robolectric drops one entry of the shared connection), then both services
        // bound again
        assertEquals(2 - 1 + 2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void theCarLeavingBeforeTheNotificationServiceConnectsStopsTheConnection() throws Exception {
        // Binding NotificationService_ fails, so its connection never arrives. The car leaving
        // must still unbind what was bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NotificationService_.class));
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        waitForTheDetector();
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    /** A plain TCP relay to the stub server that the test can break off and bring back. */
    private static final class Relay implements Runnable {
        final java.net.ServerSocket listener;
        /**
         * Holds both ends of every relayed pair so close can break them. Copy-on-write lets the
         * accept thread add while close iterates.
         */
        final java.util.List<java.net.Socket> open = new java.util.concurrent.CopyOnWriteArrayList<>();

        Relay(int port) throws Exception {
            listener = new java.net.ServerSocket();
            // Address reuse lets the test bind the same port again right after closing the first
            // relay.
            listener.setReuseAddress(true);
            listener.bind(new java.net.InetSocketAddress("localhost", port));
            // Accepting runs on its own thread so the constructor returns at once.
            new Thread(this).start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    java.net.Socket app = listener.accept();
                    // Each app connection gets a fresh connection to the server's port 9998, and
                    // one copy thread per direction.
                    java.net.Socket server = new java.net.Socket("localhost", 9998);
                    open.add(app);
                    open.add(server);
                    pump(app, server);
                    pump(server, app);
                }
            } catch (java.io.IOException closed) {
            }
        }

        private static void pump(java.net.Socket from, java.net.Socket to) {
            new Thread(() -> {
                try {
                    // Copies until end of stream; closing either socket ends the copy through the
                    // swallowed exception.
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (java.io.IOException closed) {
                }
            }).start();
        }

        void close() throws java.io.IOException {
            // The listener closes first so no new pair is accepted while open pairs are being
            // closed; its accept then throws and ends run.
            listener.close();
            for (java.net.Socket socket : open) {
                socket.close();
            }
        }
    }

    @Test
    public void aTileThatCouldNotBeSentIsSentAfterTheReconnect() throws Exception {
        // Port 0 picks a free port, read back and stored so the app connects through the relay.
        Relay relay = new Relay(0);
        int port = relay.listener.getLocalPort();
        new MotoristServerConnectionPreferences(app).setProtocolPort(port);
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        waitForTheDetector();
        fix(79.01, 49.01);
        Ui.waitFor(() -> serverLog().contains("status: tile 101"));

        // the connection breaks, and the server cannot be reached when the next fix comes
        relay.close();
        Thread.sleep(300);
        // The fix is still handled, giving a second position, but no status can reach the server.
        fix(79.02, 49.02);
        Ui.waitFor(() -> positions().size() == 2);
        Thread.sleep(300);
        Ui.idle();

        // Rebinding the same port makes the server reachable again at the address the app already
        // uses.
        relay = new Relay(port);
        try {
            fix(79.03, 49.03);
            // The tile has not changed, yet a second status for tile 101 must appear once the app
            // reconnects.
            Ui.waitFor(() -> count("status: tile 101") == 2);
        } finally {
            relay.close();
        }
    }

    @Test
    public void audioTheServerRefusesIsNotCachedAndTheBeepPlays() throws Exception {
        // message 5000, which the server has no audio for
        byte[] wire = {0x44, 0x18, 0x15, 0x00, (byte) 0xF8, (byte) 0xF8, (byte) 0xFF, 20, 30, 0, 90, 0,
                (byte) 0x88, 0x13, 0, 6, 0, 0, 1};
        // Decoded with the app's own decoder, as a message arriving from the server would be.
        UserActiveMessage message = new UserMessageDecoder().getUserActiveMessage(
                new DataInputStreamDecoder(new java.io.ByteArrayInputStream(wire)));
        new UserNotifierFactory(app).create().notifyUser(message, AudioManager.STREAM_NOTIFICATION);
        // The server answers the audio request for this message with 404.
        assertTrue(serverLog().contains("GET /audio?bid=5000 -> 404"));
        Notification alert = shadowOf(notes).getNotification(0);
        // Without downloaded audio the alert falls back to a sound packaged in the app, an
        // android.resource URI.
        assertTrue(alert.sound.toString(), alert.sound.toString().startsWith("android.resource:"));
        // No cache file for message 5000 is written.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dorrobex/msg-cache-5000.msg").exists());
    }

    @Test
    public void anUnconfiguredDeviceChangesNothing() throws Exception {
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, Ui.pairDevice("00:11:22:33:44:66", "Phone"));
        // Sleep and idle give any handling of the broadcast time to run before checking that
        // nothing was bound or posted.
        Thread.sleep(300);
        Ui.idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(notes).getNotification(ONGOING_NOTE));
    }
}
