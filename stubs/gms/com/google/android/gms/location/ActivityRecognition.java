/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Registering for updates always succeeds. The host delivers each result by sending the
 * registered PendingIntent's intent with an ActivityRecognitionResult in it.
 */
public final class ActivityRecognition {
    public static final Api API = new Api("ActivityRecognition.API");

    public static final Client ActivityRecognitionApi = new Client();

    private ActivityRecognition() {
    }

    public static final class Client {
        public PendingResult<Status> requestActivityUpdates(
                GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
            return new PendingResult<>(client.isConnected() ? Status.SUCCESS : new Status(17));
        }
    }
}
