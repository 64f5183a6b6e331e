/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities detected at one time, most probable first. It travels in an intent under
 * EXTRA_KEY, the way the host delivers it.
 */
public class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA_KEY = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;
    private final long time;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time) {
        this.probableActivities = new ArrayList<>(probableActivities);
        this.time = time;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_KEY) instanceof ActivityRecognitionResult;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_KEY) : null;
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public DetectedActivity getMostProbableActivity() {
        DetectedActivity most = probableActivities.get(0);
        for (DetectedActivity a : probableActivities) {
            if (a.getConfidence() > most.getConfidence()) {
                most = a;
            }
        }
        return most;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult{probableActivities=" + probableActivities + ", time=" + time + "}";
    }
}
