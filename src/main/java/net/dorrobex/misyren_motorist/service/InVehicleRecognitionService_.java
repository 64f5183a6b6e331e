/*
 * Fills the app and noteMan fields at creation and moves the base classes' background methods onto
 * BackgroundExecutor tasks under the serial id "ActivityRecognitionService", so those tasks run
 * one after another off the calling thread. reConnect and reTryRegister are queued with a 1500 ms
 * delay. onConnected and onConnectionSuspended are not moved; they check that they already run on
 * that serial thread. intent() returns a builder for intents that start this service.
 */
package net.dorrobex.misyren_motorist.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.ActivityRecognitionResult;

import net.dorrobex.misyren_motorist.App_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

@SuppressLint("Registered")
public final class InVehicleRecognitionService_ extends InVehicleRecognitionService {


	public static InVehicleRecognitionService_.IntentBuilder_ intent(Context context) {
		return new InVehicleRecognitionService_.IntentBuilder_(context);
	}
	private void init_() { 
		noteMan = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)); 
		app = App_.getInstance();
	}

	@Override
	public void onCreate() {
		// Fields are set before super.onCreate, so they are ready before any later lifecycle call
		// uses them.
		init_();
		super.onCreate();
	}

	@Override
	public void initGooglePlayServices() { 
		// Returns at once, and the blocking connect runs later on the serial queue, so
		// onStartCommand does not wait for it.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ActivityRecognitionService") {

			@Override
			public void execute() {
				try {
					InVehicleRecognitionService_.super.initGooglePlayServices();
				} catch (Throwable e) {
					// Any exception from the queued work is passed to the default uncaught
					// exception handler, so it is not lost on the worker thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public void onActivityRecognitionResult(final ActivityRecognitionResult activityRecognitionResult) { 
		// Results are queued on the same serial queue, so they are handled in order after any
		// connection work already queued.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ActivityRecognitionService") {

			@Override
			public void execute() {
				try {
					InVehicleRecognitionService_.super.onActivityRecognitionResult(activityRecognitionResult);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public void userCanRecoverFromPlayServicesError(final ConnectionResult result) { 
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ActivityRecognitionService") {

			@Override
			public void execute() {
				try {
					InVehicleRecognitionService_.super.userCanRecoverFromPlayServicesError(result);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public void reConnect() { 
		// The 1500 ms delay matches the reConnect annotation. The base reConnect calls the
		// overridden initGooglePlayServices, which queues the connect again.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "ActivityRecognitionService") {

			@Override
			public void execute() {
				try {
					InVehicleRecognitionService_.super.reConnect();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public void reTryRegister() { 
		// Same pattern: the base reTryRegister calls onConnected, which resolves to the override
		// below, and its thread check passes because the call runs on the serial queue.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "ActivityRecognitionService") {

			@Override
			public void execute() {
				try {
					InVehicleRecognitionService_.super.reTryRegister();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
	}

	@Override
	public void onConnected() {
		// Checks that the caller is on the serial thread named "ActivityRecognitionService" before
		// the blocking registration runs.
		BackgroundExecutor.checkBgThread("ActivityRecognitionService");
		super.onConnected();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		BackgroundExecutor.checkBgThread("ActivityRecognitionService");
		super.onConnectionSuspended(cause);
	}

	/**
	 * Builder used by getThisIntent; it targets InVehicleRecognitionService_.class.
	 */
	public static class IntentBuilder_
			extends ServiceIntentBuilder<InVehicleRecognitionService_.IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, InVehicleRecognitionService_.class);
		}

	}

}
