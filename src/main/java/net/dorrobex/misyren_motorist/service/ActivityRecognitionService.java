/*
 * Connects to Google Play services, registers for activity recognition updates every 30 seconds
 * and hands each delivered result to the subclass. Connection, registration and their retries all
 * run on one serial background queue named BACKGROUND_THREAD, so they run one at a time and
 * mClient and registeredIntent change in order. Updates are requested with a PendingIntent aimed
 * at the intent from getThisIntent(), so each result comes back through onStartCommand and
 * handleIntent. Transient connection failures and failed registrations are retried after 1500 ms,
 * and errors with a resolution go to userCanRecoverFromPlayServicesError.
 */
package net.dorrobex.misyren_motorist.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.concurrent.TimeUnit;

import net.dorrobex.appslib.util.BRLog;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SupposeBackground;

@EService
public abstract class ActivityRecognitionService extends Service implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient mClient;
    /**
     * Holds the PendingIntent once registration has succeeded. A non-null value means updates are
     * already requested, which stops onConnected from registering twice. It is reset to null on
     * suspension.
     */
    private PendingIntent registeredIntent;

    public ActivityRecognitionService() {
        registeredIntent = null;
    }

    /**
     * Must return an intent that starts this same service, because that intent becomes the target
     * for updates.
     */
    protected abstract Intent getThisIntent();

    protected abstract
    @Background(serial = BACKGROUND_THREAD)
    void userCanRecoverFromPlayServicesError(ConnectionResult result);

    protected abstract
    @Background(serial = BACKGROUND_THREAD)
    void onActivityRecognitionResult(ActivityRecognitionResult activityRecognitionResult);


    public static final BRLog log = new BRLog(ActivityRecognitionService.class.getSimpleName());
    /**
     * 30 seconds, that is 30000 ms, passed as the requested interval between updates.
     */
    private static final long ACTIVITY_RECOGNITION_INTERVAL = TimeUnit.SECONDS.toMillis(30);


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Runs on every start command, including each result delivery. After a successful connect,
        // onConnected finds registeredIntent set and skips registering again.
        initGooglePlayServices();
        // A START_STICKY restart may deliver a null intent, so only real intents are inspected.
        if (intent != null) {
            handleIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; //stub
    }


    protected void handleIntent(@NonNull Intent intent) {
        // Intents without a recognition result, such as a plain start of the service, are only
        // logged.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult activityRecognition = ActivityRecognitionResult.extractResult(intent);
            onActivityRecognitionResult(activityRecognition);
            log.i("Found ActivityRecognitionResult " + activityRecognition);
        } else {
            log.w("Unknown intent", intent);
        }
    }


    protected static final String BACKGROUND_THREAD = "ActivityRecognitionService";

    /**
     * blockingConnect blocks the calling thread, so this runs on the serial background queue and
     * not on the main thread.
     */
    @Background(serial = BACKGROUND_THREAD)
    protected void initGooglePlayServices() {
        // The client is built once and reused, so later calls only connect it again.
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(this)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .build();
        }

        ConnectionResult result = mClient.blockingConnect();

        if (result.isSuccess()) {
            onConnected();
        } else {
            log.w("PlayServices connection failed");
            log.w(result.toString());

            // A failure with a resolution goes to the subclass and is not retried here. Error
            // codes outside the five listed below end the attempt with no retry.
            if (result.hasResolution()) {
                userCanRecoverFromPlayServicesError(result);
            } else {
                // transient failures: try again later
                switch (result.getErrorCode()) {
                    case ConnectionResult.NETWORK_ERROR:
                    case ConnectionResult.INTERNAL_ERROR:
                    case ConnectionResult.CANCELED:
                    case ConnectionResult.TIMEOUT:
                    case ConnectionResult.INTERRUPTED:
                        reConnect();
                        break;
                }
            }
        }
    }

    /**
     * Delayed by 1500 ms on the same serial queue, so the retry runs after any work already
     * queued.
     */
    @Background(delay = 1500, serial = BACKGROUND_THREAD)
    protected void reConnect() {
        initGooglePlayServices();
    }

    @SupposeBackground(serial = BACKGROUND_THREAD)
    protected void onConnected() {
        // All three checks must pass. For example, a second start after a successful registration
        // finds registeredIntent set and does nothing.
        if (registeredIntent == null && mClient != null && mClient.isConnected()) {

            Intent intent = getThisIntent();

            PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
            // await blocks until the request completes, which is acceptable only because this runs
            // on the background queue.
            Status result = ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    mClient, ACTIVITY_RECOGNITION_INTERVAL, pi
            ).await();

            if (result.isSuccess()) {

                // Stored only on success, so a failed attempt leaves it null and reTryRegister
                // tries again 1500 ms later.
                registeredIntent = pi;
                log.i("connecting to ActivityRecognition" + result.toString());
            } else {
                log.w("register for ActivityRecognition failed retrying");
                reTryRegister();
            }
        }
    }

    @Background(delay = 1500,serial = BACKGROUND_THREAD)
    protected void reTryRegister() {
        onConnected();
    }

    /**
     * Empty: a successful connection is handled through the result of blockingConnect in
     * initGooglePlayServices.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    @SupposeBackground(serial = BACKGROUND_THREAD)
    public void onConnectionSuspended(int cause) {
        // Cleared so the next successful connection registers again, then a reconnect is queued.
        registeredIntent = null;
        reConnect();
    }

    /**
     * Builds log text: a header line, then for each probable activity a new tabbed line with its
     * type name and confidence. For example, IN_VEHICLE 80 and STILL 20 give
     * "ActivityRecognitionResult\n\n\tIN_VEHICLE confidence: 80\n\tSTILL confidence: 20". Type
     * values not listed print "default".
     */
    protected static String resultToString(ActivityRecognitionResult recognitionResult) {
        String msg = "ActivityRecognitionResult" + "\n";

        for (DetectedActivity recognized : recognitionResult.getProbableActivities()) {
            msg += "\n\t";
            switch (recognized.getType()) {
                case DetectedActivity.IN_VEHICLE: {
                    msg += "IN_VEHICLE";
                    break;
                }
                case DetectedActivity.ON_BICYCLE: {
                    msg += "ON_BICYCLE";
                    break;
                }
                case DetectedActivity.ON_FOOT: {
                    msg += "ON_FOOT";
                    break;
                }
                case DetectedActivity.STILL: {
                    msg += "STILL";
                    break;
                }
                case DetectedActivity.UNKNOWN: {
                    msg += "UNKNOWN";
                    break;
                }
                case DetectedActivity.TILTING: {
                    msg += "TILTING";
                    break;
                }
                case DetectedActivity.WALKING: {
                    msg += "WALKING";
                    break;
                }
                case DetectedActivity.RUNNING: {
                    msg += "RUNNING";
                    break;
                }
                default:
                    msg += "default";
            }
            msg += " confidence: " + recognized.getConfidence();
        }
        return msg;
    }

}
