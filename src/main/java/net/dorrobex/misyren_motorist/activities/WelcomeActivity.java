/*
 * Entry screen that forwards to the home screen once setup is recorded as done, and otherwise
 * shows the welcome layout with buttons into the Bluetooth setup flow or a debug screen.
 */
package net.dorrobex.misyren_motorist.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Welcome screen shown to the user when they first run the app.
 */
@SuppressLint("Registered")
@EActivity
public class WelcomeActivity extends BaseActivity
{
	private BRLog log = new BRLog("WelcomeActivity");
	private UserSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(settings == null)
		{
			settings = new UserSettingsFactory(this).create();
		}

		// Forwards without setting a layout; the clear-task and new-task flags leave HomeActivity
		// as the only screen in the task.
		if(settings.hasHadSetUp())
		{
			HomeActivity_
					.intent(this)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
					.start();
		}
		else
		{
			// The layout is set only on this branch, so the two buttons exist only while setup is
			// unfinished.
			setContentView(R.layout.welcome_activity);
		}
	}

	@Click(R.id.welcome_next)
	protected void next()
	{
		log.v("goToBlueTooth");
		WelcomeBlueToothActivity_.intent(this).start(); 
	}
	
	@Click(R.id.welcome_time)
	protected void goToDebug()
	{
	      log.v("goToDebug");
	      DebugActivity_
	          .intent(WelcomeActivity.this)
	          .start();
	      // Finishing removes the welcome screen, so backing out of the debug screen does not
	      // return here.
	      finish();
	}

}
