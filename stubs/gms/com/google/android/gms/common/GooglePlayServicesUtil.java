/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** The stand-in host is always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
