/*
 * Gets fixes from the Play services fused provider. The constructor builds the client, and start
 * connects it. onConnected then builds a high-accuracy request and registers this object for
 * updates. onLocationChanged stores each fix and passes it on through LocationFinder.newLocation.
 * stop disconnects the client.
 */
package net.dorrobex.appslib.util.location_finders;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.dorrobex.appslib.util.BRLog;

class GoogleLocationFinder extends LocationFinder implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener {
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLocation;

    BRLog log = new BRLog("GoogleLocationFinder");

    public GoogleLocationFinder(Context context) {
        mContext = context.getApplicationContext();
        buildGoogleApiClient();
    }

    @Override
    protected void doStart() {
        // connect() returns at once; the outcome arrives later in onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
        log.i("do start");
    }


    @Override
    protected void doStop() {
        mGoogleApiClient.disconnect();
        log.i("do stop");
    }

    /**
     * Reports true without checking, because a failure to connect only shows up after start,
     * through onConnectionFailed.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    private void buildGoogleApiClient() {
        log.d("Creating google api client...");
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        log.d("onConnected");
        // The request is rebuilt on each connection, so every reconnect registers a fresh request.
        createLocationRequest();
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        log.d("onConnectionSuspended");

    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        newLocation(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log.i("onConnectionFailed");
        // Only the transient codes reconnect, straight away; any other failure is reported to the
        // callbacks and waits for the next start.
        switch (connectionResult.getErrorCode()) {
            case ConnectionResult.NETWORK_ERROR:
            case ConnectionResult.INTERNAL_ERROR:
            case ConnectionResult.TIMEOUT:
            case ConnectionResult.INTERRUPTED:
                mGoogleApiClient.connect();
                break;
            default:
                getCallbacks().onFailure();
        }
    }

    public void createLocationRequest() {
        log.i("Creating location request...");
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for a fix about every 10 s, and accepts them as often as every 3 s when they are
        // available sooner.
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(3000);
    }


    public void startLocationUpdates() {
        log.i("Location update...");
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

    }

    /**
     * The last fix from onLocationChanged, or null before the first one arrives.
     */
    public Location getCurrentLocation() {
        return mLocation;
    }
}
