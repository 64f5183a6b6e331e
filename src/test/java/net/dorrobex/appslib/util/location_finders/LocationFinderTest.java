/*
 * Robolectric tests of the two location finders. A shadow LocationManager supplies enabled
 * providers, last known fixes and the registered update listeners. listened() attaches callbacks
 * that record each reported fix in fixes and count failures, and the tests assert on both.
 */
package net.dorrobex.appslib.util.location_finders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import net.dorrobex.misyren_motorist.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    /**
     * Robolectric builds a fresh test instance for each test, so fixes and failures start empty
     * every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final List<Location> fixes = new ArrayList<>();
    private int failures;

    private LocationFinder listened(LocationFinder finder) {
        finder.setCallbacks(new LocationFinder.Callbacks() {
            @Override
            public void onNewLocation(Location loc) {
                fixes.add(loc);
            }

            @Override
            public void onFailure() {
                failures++;
            }
        });
        return finder;
    }

    @Test
    public void platformFinderRestartedWithGpsAloneListensToGpsAndKeepsTheLastFix() {
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(44.16);
        network.setLongitude(-77.38);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider holds a last known fix; GPS has none.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        LocationFinder finder = listened(new AndroidLocationFinder(app));
        finder.start();
        // start() passed on the network's last known fix at once, as the single recorded fix.
        assertEquals(1, fixes.size());
        // the network's fix is enough: GPS is not asked
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Stopping before the network is disabled lets the second start() choose its providers
        // afresh.
        finder.stop();

        // GPS alone, with no fix yet
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        finder.start();
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals("no missing fix is passed on", 1, fixes.size());
        // With no new fix, getLastKnown still returns the very object delivered on the first
        // start.
        assertSame(fixes.get(0), finder.getLastKnown());
    }

    @Test
    public void playServicesFinderReportsALastingConnectionFailureInsteadOfReconnecting() {
        // No connect call is made; the failure callback is driven directly.
        LocationFinder finder = listened(new GoogleLocationFinder(app));
        // the host reports that Play services are missing (code 1), which no reconnect mends
        ((GoogleLocationFinder) finder).onConnectionFailed(new ConnectionResult(1));
        Ui.idle();
        // Exactly one failure is reported, and no fallback listener is registered on GPS.
        assertEquals(1, failures);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
