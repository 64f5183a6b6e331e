/*
 * Turns activity recognition results into start and stop calls on the app's server connection
 * binder for in-vehicle detection. A strong IN_VEHICLE reading calls startForRecognition at once
 * and cancels any pending stop. A weak one schedules stopForRecognition five minutes later, and a
 * result without IN_VEHICLE changes nothing. stopTask is both the cancel handle for the pending
 * stop and the marker that a stop is already scheduled.
 */
package net.dorrobex.misyren_motorist.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.dorrobex.appslib.threading.AndroidExecutors;
import net.dorrobex.appslib.util.BRLog;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;

@SuppressLint("Registered")
@EService
public class InVehicleRecognitionService extends ActivityRecognitionService {


    public static final BRLog log = new BRLog(InVehicleRecognitionService.class.getSimpleName());
    /**
     * Five minutes, that is 300000 ms, between a weak reading and the stop call.
     */
    public static final long STOP_DELAY_MILLS = TimeUnit.MINUTES.toMillis(5);

    @App
    protected net.dorrobex.misyren_motorist.App app;

    @SystemService
    protected NotificationManager noteMan;

    private CancellationTokenSource stopTask;


    public static final int LOOKING_FOR = DetectedActivity.IN_VEHICLE;

    /**
     * Applies to IN_VEHICLE entries in the probable list, while the lower value of 60 applies only
     * when IN_VEHICLE is the most probable activity.
     */
    public static final int CONFIDENCE_THRESHOLD = 75;
    public static final int CONFIDENCE_THRESHOLD_MOST_PROBABLE = 60;

    public InVehicleRecognitionService() {
        super();

        stopTask = null;
    }



    @Override
    protected void userCanRecoverFromPlayServicesError(ConnectionResult result) {
        
    }

    @Override
    protected void onActivityRecognitionResult(ActivityRecognitionResult activityRecognitionResult) {
        log.i(resultToString(activityRecognitionResult));

        DetectedActivity mostProbable = activityRecognitionResult.getMostProbableActivity();
        
        log.i("most probable == " + mostProbable.toString());

        boolean wasDetected = false;
        boolean aboveThreshold = false;

        // Both comparisons are strict. For example, IN_VEHICLE as most probable at 60 fails here;
        // the loop then finds it at 60, not above 75, so a delayed stop is scheduled. At 61 the
        // start happens at once.
        if(mostProbable.getType() == LOOKING_FOR && mostProbable.getConfidence() > CONFIDENCE_THRESHOLD_MOST_PROBABLE) {
            wasDetected = true;
            aboveThreshold = true;
        } else {
            for (DetectedActivity recognized : activityRecognitionResult.getProbableActivities()) {
                if(recognized.getType() == LOOKING_FOR) {

                    wasDetected = true;

                    if(recognized.getConfidence() > CONFIDENCE_THRESHOLD) {
                        aboveThreshold = true;
                    }

                }
            }
        }

        log.i("looking for was wasDetected = " + wasDetected + " aboveThreshold = " + aboveThreshold);
        
        if(wasDetected) {
            if(aboveThreshold) {
                inVehicleStart();
            } else {

                // Reached only when IN_VEHICLE is present but weak. If IN_VEHICLE is absent,
                // neither start nor stop is touched.
                inVehicleEndDelayed();
            }
        }
    }

    @Override
    protected Intent getThisIntent() {
        // Builds an intent for the InVehicleRecognitionService_ class, so recognition results are
        // delivered to that subclass.
        return InVehicleRecognitionService_.intent(this).get();
    }

    private void inVehicleStart() {

        if(stopTask != null) {
            // Cancelling the pending stop keeps a weak reading followed by a strong one from
            // ending recognition five minutes later.
            stopTask.cancel();
            stopTask = null;
        }

        app.getServerConnectionBinder().startForRecognition();
    }

    private void inVehicleEndDelayed() {
        // A stop that is already pending is kept as is, so repeated weak readings do not push the
        // five-minute deadline back.
        if(stopTask == null) {
            log.d("inVehicleEndDelayed delaying for " + STOP_DELAY_MILLS + "ms");
            stopTask = delayed(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    log.d("inVehicleEndDelayed delaying for " + STOP_DELAY_MILLS + "ms ENDED");
                    _inVehicleEnd();
                    // Cleared after the stop, so a later weak reading can schedule a new one.
                    stopTask = null;
                    return null;
                }
            }, STOP_DELAY_MILLS);
        }
    }

    private void _inVehicleEnd() {
        log.d("inVehicleEnd");
        app.getServerConnectionBinder().stopForRecognition();
    }

    /**
     * Waits mills milliseconds, then runs action on the UI executor unless the returned source was
     * cancelled. The caller keeps the source so it can cancel the action.
     */
    private <T> CancellationTokenSource delayed(
            final Callable<T> action, long mills
    ) {
        final CancellationTokenSource source = new CancellationTokenSource();

        Task.delay(mills).continueWith(
                new Continuation<Void, T>() {
                    @Override
                    public T then(Task<Void> task) throws Exception {
                        // Cancellation is checked again at run time, so a cancel made after the
                        // delay ends but before this continuation runs still skips the action.
                        return (source.isCancellationRequested() || task.isCancelled())
                                ? null
                                : action.call();
                    }
                }, AndroidExecutors.ui(),
                source.getToken());


        return source;
    }
}
