/*
 * Base for location sources. It counts start calls, so doStart runs for the first caller and
 * doStop when the count drops back to zero. It records each fix and passes it to the callbacks.
 * getBestLocationMethod returns the testing finder if one is set. Otherwise it caches one finder
 * for the process: the Play services finder when those services are available, else the platform
 * one.
 */
package net.dorrobex.appslib.util.location_finders;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class LocationFinder {
	private AtomicInteger startCount = new AtomicInteger(0);

	public static interface Callbacks {
		public void onNewLocation(Location loc);
		public void onFailure();
	}

	/*
	 * Last location received; kept in memory only.
	 */
	private Location mLastKnown;

	private Callbacks mCb;

	public final void start() {
		// start only if we are the first to call start()
		if (startCount.getAndIncrement() == 0) {
			doStart();
		}
	}

	protected abstract void doStart();

	/**
	 * Every stop must pair with an earlier start: from 0, an unpaired stop leaves -1, and the next
	 * start then reads -1 and skips doStart.
	 */
	public final void stop() {
		// stop only when the last caller has called stop()
		if (startCount.decrementAndGet() == 0) {
			doStop();
		}
	}

	protected abstract void doStop();

	public abstract boolean isAvailable();

	public Location getLastKnown() {

		return mLastKnown;
	}

	public void setCallbacks(@Nullable Callbacks cb) {
		this.mCb = cb;
	}

	protected final void newLocation(@NonNull Location location) {
		// Stored before the callback runs, so getLastKnown already returns this fix inside
		// onNewLocation.
		mLastKnown = location;
		getCallbacks().onNewLocation(location);
	}

	@NonNull
	protected Callbacks getCallbacks() {
		// With no callbacks set, a fresh do-nothing object is returned each time, so subclasses
		// never need a null check.
		return mCb != null
			? mCb
			: new Callbacks() {
			@Override
			public void onNewLocation(Location loc) {
				// default
			}

			@Override
			public void onFailure() {
				// default
			}
		};
	}

	private static LocationFinder sTestingFinder;

	public static void setBestForTesting(LocationFinder finder) {
		sTestingFinder = finder;
	}

	private static LocationFinder best;

	/**
	 * The cached finder keeps the context of the first caller; later contexts are ignored. A
	 * testing finder takes precedence even over a cached one.
	 */
	public static synchronized LocationFinder getBestLocationMethod(Context context) {
		if (LocationFinder.sTestingFinder != null) {
			return sTestingFinder;
		}
		if (LocationFinder.best==null) {
			int result = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);

			if (result == ConnectionResult.SUCCESS) {
				LocationFinder.best = new GoogleLocationFinder(context);
			} else {
				LocationFinder.best = new AndroidLocationFinder(context);
			}
		}
		return LocationFinder.best;
	}
}
