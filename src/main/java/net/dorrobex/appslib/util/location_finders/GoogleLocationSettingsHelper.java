package net.dorrobex.appslib.util.location_finders;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Checks whether device location settings allow high-accuracy and balanced-power requests. The
 * client is built on first use and reused across calls.
 */
public class GoogleLocationSettingsHelper {

	private final Context context;
	private GoogleApiClient client;

	public GoogleLocationSettingsHelper(
		Context context) {
		this.context = context;
	}

	/**
	 * Will construct a client and establish a connection (blocking) as needed
	 * and will return a {@link Result}. Its {@link Result#getState()} tells
	 * whether the location settings are satisfied or which kind of error
	 * occurred; when {@link Result#getResolutionIntent()} is not null it can be
	 * used to prompt the user to resolve the problem.
	 * <p>
	 * BLOCKING, repetative calls to this method will reuse the stable connection
	 * of {@link #client}.
	 * </p>
	 */
	public GoogleLocationSettingsHelper.Result getLocationSettings() {
		// Stays null unless connecting fails. Null means go on to the settings check.
		GoogleLocationSettingsHelper.Result result = null;
		if (client == null) {
			client = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.build();
		}
		if (!client.isConnected()) {
			// Blocks the calling thread until the connection attempt ends.
			ConnectionResult connectionResult = client.blockingConnect();
			// A failed connection returns STATE_CLIENT_ERROR here, with its resolution if it has
			// one. Only a success moves on to the settings check.
			result = GoogleLocationSettingsHelper.Result
				.wrapIfError(connectionResult);
		}
		if (result == null) {
			// Both priorities are added so the check covers either accuracy mode.
			LocationSettingsRequest request = new LocationSettingsRequest.Builder()
				.addLocationRequest(LocationRequest.create().setPriority(
					LocationRequest.PRIORITY_HIGH_ACCURACY))
				.addLocationRequest(LocationRequest.create().setPriority(
					LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
				.build();
			// await blocks until the settings check completes.
			final LocationSettingsResult locationSettingsResult =
				LocationServices.SettingsApi.checkLocationSettings(
					client, request).await();
			result = GoogleLocationSettingsHelper.Result
				.wrap(locationSettingsResult);
		}
		return result;
	}


	/**
	 * client is null until getLocationSettings has run, so call that first.
	 */
	public void disconnect() {
		client.disconnect();
	}

	/**
	 * Outcome of one check: a state constant plus, when the user can fix the problem, an intent
	 * that starts the fix.
	 */
	public static class Result
	{

		public static final int STATE_OK = 0;
		/** Client connection error */
		public static final int STATE_CLIENT_ERROR = 1;
		/** Location settings check failed */
		public static final int STATE_API_ERROR = 2;

		private final PendingIntent pendingIntent;
		private final int state;

		public Result(PendingIntent pendingIntent, int state) {
			this.pendingIntent = pendingIntent;
			this.state = state;
		}

		private static Result wrapIfError(ConnectionResult connectionResult)
		{
			return connectionResult.hasResolution() ?
				new Result(connectionResult.getResolution(), STATE_CLIENT_ERROR)
				: connectionResult.isSuccess() ? null : new Result(null, STATE_CLIENT_ERROR);
		}

		private static Result wrap(
			LocationSettingsResult locationSettingsResult)
		{
			final Status status = locationSettingsResult.getStatus();
			// Success gives STATE_OK with no intent. Failure gives STATE_API_ERROR with the
			// resolution intent, or null when there is none.
			return status.isSuccess() ?
				new Result(null, STATE_OK)
				: status.hasResolution() ?
				new Result(locationSettingsResult.getStatus().getResolution(),
					STATE_API_ERROR)
				: new Result(null, STATE_API_ERROR);
		}

		public PendingIntent getResolutionIntent()
		{
			return pendingIntent;
		}

		public int getState()
		{
			return state;
		}

		@Override
		public String toString()
		{
			return "Result{" +
				"pendingIntent=" + pendingIntent +
				", state=" + state +
				'}';
		}

		@Retention(RetentionPolicy.SOURCE)
		public @interface State
		{

		}
	}
}
