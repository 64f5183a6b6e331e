/*
 * Stand-in for Google Play services (not the real library): the phone's host for location,
 * activity recognition and maps, which no machine here has. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The fused provider hands on the fixes of the platform LocationManager's GPS and network
 * providers; the settings check always succeeds.
 */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsClient SettingsApi = new SettingsClient();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        public PendingResult<Status> requestLocationUpdates(
                GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            final LocationManager manager =
                    (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            final android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Each of the GPS and network providers present is asked for fixes at the request's
            // fastest interval with no minimum distance, and the listener receives both streams on
            // the main looper; Play services fuses its sources, honors priority and interval, and
            // calls back on the caller's looper.
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward,
                            Looper.getMainLooper());
                }
            }
            client.onDisconnect(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(forward);
                }
            });
            return new PendingResult<>(Status.SUCCESS);
        }
    }

    public static final class SettingsClient {
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            // This always reports success, unlike Play services, which checks the device's
            // location settings.
            return new PendingResult<>(new LocationSettingsResult(Status.SUCCESS));
        }
    }
}
