/*
 * Final setup screen. Pressing done records that setup is finished, so WelcomeActivity goes
 * straight to the home screen on later launches. It then opens HomeActivity in a new task with the
 * back stack cleared.
 */
package net.dorrobex.misyren_motorist.activities;

import android.content.Intent;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_setup_complete)
public class SetupComplete extends BaseActivity
{
	@Click(R.id.setup_done)
	protected void done()
	{
		UserSettings settings = new UserSettingsFactory(this).create();
		settings.setDoneSetUp();
		HomeActivity_
				.intent(this)
				.flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
				.start();
	}
}
