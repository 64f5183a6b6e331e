package net.dorrobex.appslib.util.location_finders;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import net.dorrobex.appslib.util.BRLog;

/**
 * Location source built on the platform LocationManager. isAvailable reflects the provider flags
 * read in the last getLocation call.
 */
class AndroidLocationFinder
 extends LocationFinder
        implements LocationListener
{
	private Context mContext;
    private BRLog log;
    private Location mLocation;
    private LocationManager mLocationManager;
	/**
	 * Both stay false until getLocation runs, so isAvailable returns false before the first start.
	 */
	boolean gpsEnabled = false;
	boolean networkEnabled = false;

    public AndroidLocationFinder(Context mContext) {
        log = new BRLog("AndroidLocationFinder");
        log.d("Constructor: Receiving context...");
        this.mContext = mContext;
    }

	@Override
	public void doStart() {
        mLocation = getLocation();
        // Passes on the last known fix; when no enabled provider has one, the fixes to come
        // arrive through onLocationChanged.
        if (mLocation != null) {
            newLocation(mLocation);
        }
    }

	@Override
	protected void doStop() {
        log.d("stop");
        if (mLocationManager != null) {
            // Removes this listener from every provider it was registered with.
            mLocationManager.removeUpdates(this);

        }
	}

	@Override
	public boolean isAvailable() {
        return gpsEnabled || networkEnabled;
	}

    public Location getLocation() {
        log.d("getCurrentLocation");
        // A fix stored by an earlier start must not keep GPS from being registered below.
        mLocation = null;
        try {
            // getting GPS status
            mLocationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                // no network provider is enabled
                log.w("Both GPS and NETWORK are not available");
            } else {
                // The network provider is tried first. GPS is requested only when the network
                // provider gave no last known fix.
                if (networkEnabled) {
                    log.d("Using network provider to obtain the location");
                    // Updates come at most every 3000 ms and after at least 10 m of movement, and
                    // arrive through onLocationChanged.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            3000L,
                            10.0F, this);
                    // Get last known location
                    if (mLocationManager != null) {
                        mLocation = mLocationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                // If GPS enabled, get latitude/longitude using GPS Services

                if (gpsEnabled) {
                    // If the network provider already gave a fix, GPS is never registered.
                    if (mLocation == null) {
                        log.d("Using gps provider to obtain the location");
                        mLocationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                3000L,
                                10.0F, this);
                        // Get last known location
                        if (mLocationManager != null) {
                            mLocation = mLocationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception, including a missing location permission, is logged and reported as
            // a failure, and the fix found so far, if any, is returned.
            log.e("An error happened while trying to get the location using the Android API.",e);
            getCallbacks().onFailure();
        }

        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        log.d("onLocationChanged");
        newLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        log.d("onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String s) {
        log.d("onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        log.d("onProviderDisabled");
    }

}
