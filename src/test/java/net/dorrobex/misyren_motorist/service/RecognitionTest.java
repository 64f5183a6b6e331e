/*
 * Tests how InVehicleRecognitionService_ reacts to activity-recognition results, delivered through
 * onStartCommand inside an intent. Starting the connection shows up as two bound service
 * connections. A scheduled stop shows up in the private stopTask field, read by reflection.
 * Driving that is the most probable activity must be above 60 to start the connection; otherwise
 * it must be above 75. With the recognition setting off, nothing starts.
 */
package net.dorrobex.misyren_motorist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.dorrobex.misyren_motorist.Ui;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Results reach the recognition service as the host delivers them: an intent that carries them. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private Application app;
    private InVehicleRecognitionService_ service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Ui.bindServicesAsHost();
        // Built and created by Robolectric but never started, so each delivery is a direct
        // onStartCommand call.
        service = Robolectric.buildService(InVehicleRecognitionService_.class).create().get();
    }

    private void deliver(DetectedActivity... activities) throws Exception {
        // The generated intent helper addresses the service, and the result rides under EXTRA_KEY
        // as the host sends it.
        Intent intent = InVehicleRecognitionService_.intent(app).get().putExtra(ActivityRecognitionResult.EXTRA_KEY,
                new ActivityRecognitionResult(Arrays.asList(activities), System.currentTimeMillis()));
        service.onStartCommand(intent, 0, 1);
        // The service's work finishes off the main thread before its main-looper posts can be run
        // by idling.
        Thread.sleep(300);
        Ui.idle();
    }

    private int bound() {
        return shadowOf(app).getBoundServiceConnections().size();
    }

    private Object pendingStop() throws Exception {
        // stopTask is declared on InVehicleRecognitionService, not the generated subclass, so that
        // class is searched.
        Field stopTask = InVehicleRecognitionService.class.getDeclaredField("stopTask");
        stopTask.setAccessible(true);
        return stopTask.get(service);
    }

    private static DetectedActivity activity(int type, int confidence) {
        return new DetectedActivity(type, confidence);
    }

    @Test
    public void confidentDrivingStartsTheConnectionAndCancelsAPendingStop() throws Exception {
        new UserSettingsFactory(app).create().setUseActivityRecognition(true);
        // most probable, but not above 60
        deliver(activity(DetectedActivity.IN_VEHICLE, 60), activity(DetectedActivity.STILL, 40));
        Ui.waitFor(() -> pendingStop() != null);
        // 60 is not above 60, so the reading schedules a stop without binding anything.
        assertEquals("a low reading only schedules the stop", 0, bound());
        // not most probable, and not above 75
        deliver(activity(DetectedActivity.ON_FOOT, 80), activity(DetectedActivity.IN_VEHICLE, 75));
        assertEquals(0, bound());
        // 76 is above 75, enough even though ON_FOOT is more probable.
        deliver(activity(DetectedActivity.ON_FOOT, 80), activity(DetectedActivity.IN_VEHICLE, 76));
        Ui.waitFor(() -> bound() == 2);
        assertNull("a confident reading cancels the pending stop", pendingStop());
        // registeredIntent is declared on ActivityRecognitionService, a superclass of the service.
        Field registered = ActivityRecognitionService.class.getDeclaredField("registeredIntent");
        registered.setAccessible(true);
        assertNotNull("registered for activity updates", registered.get(service));
    }

    @Test
    public void mostProbableDrivingAboveSixtyStarts() throws Exception {
        new UserSettingsFactory(app).create().setUseActivityRecognition(true);
        deliver(activity(DetectedActivity.IN_VEHICLE, 61), activity(DetectedActivity.STILL, 39));
        Ui.waitFor(() -> bound() == 2);
    }

    @Test
    public void nothingStartsWhenRecognitionIsOff() throws Exception {
        // The recognition setting is never turned on here, so even 95 starts nothing.
        deliver(activity(DetectedActivity.IN_VEHICLE, 95));
        assertEquals(0, bound());
    }
}
