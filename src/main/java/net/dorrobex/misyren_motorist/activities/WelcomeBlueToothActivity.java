/*
 * Setup question about existing devices. Yes opens Bluetooth setup in setup-flow mode, while later
 * skips to the recognition info screen with hasDevices set to false.
 */
package net.dorrobex.misyren_motorist.activities;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.welcome_bluetooth_activity)
public class WelcomeBlueToothActivity extends BaseActivity
{

    @Click(R.id.setup_setup_user_has_devices)
    protected void onYes()
    {
        BluetoothSetupActivity_
                .intent(this)
                .isSetupFlow(true)
                .start();

    }

    @Click(R.id.setup_setup_user_no_devices)
    protected void onLater()
    {
        AboutRecognition_
                .intent(this)
                .hasDevices(false)
                .start();
    }
}
