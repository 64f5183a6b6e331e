/*
 * Edits the settings of one saved device passed in as an extra, hosting a DeviceSettingsFragment
 * that reports each change and its validity back. The save menu item is enabled and tinted
 * according to validity. Saving stores the latest settings in UserSettings; deleting removes them
 * and stops the server connection for that device. Both actions finish the activity.
 */
package net.dorrobex.misyren_motorist.activities;

import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

import net.dorrobex.misyren_motorist.App;
import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;
import net.dorrobex.misyren_motorist.fragments.DeviceSettingsFragment;
import net.dorrobex.misyren_motorist.fragments.DeviceSettingsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;

@EActivity(R.layout.activity_edit_device)
@OptionsMenu(R.menu.save_delete)
public class EditDeviceActivity extends BaseActivity implements DeviceSettingsFragment.Callbacks {

    @Extra
    protected DeviceSettings deviceSettings;

    private UserSettings settings;

    @OptionsMenuItem(R.id.save)
    protected MenuItem saveBtn;

    public static final String FRAGMENT_TAG = EditDeviceActivity.class.getSimpleName() + ".DeviceSettingsFragment";

    @AfterViews
    protected void init() {
        settings = new UserSettingsFactory(EditDeviceActivity.this).create();
        // Reuses the fragment already attached under this tag, for example after a rotation,
        // instead of building a second one.
        DeviceSettingsFragment fragment = (DeviceSettingsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = DeviceSettingsFragment_.builder()
                    .currentSettings(deviceSettings)
                    .device(deviceSettings.device())
                    .build();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, FRAGMENT_TAG)
                .commit();
    }


    @Override
    public void onSettingsChanged(DeviceSettings settings) {
        // Holds the fragment's latest settings, which both save and delete act on.
        deviceSettings = settings;
    }

    @Override
    public void onValidStateChanged(boolean canGoNext) {
        // The menu item stays null until the options menu has been created, and validity may be
        // reported before that happens.
        if (saveBtn != null) {
            saveBtn.setEnabled(canGoNext);
            // Wrapping the icon first lets DrawableCompat tint it on older API levels too.
            saveBtn.setIcon(DrawableCompat.wrap(saveBtn.getIcon()));
            DrawableCompat.setTint(saveBtn.getIcon(), canGoNext ? Color.WHITE : Color.LTGRAY);
        }
    }

    @OptionsItem(R.id.save)
    protected void onSave() {
        settings.addDevice(deviceSettings);
        finish();
    }

    @OptionsItem(R.id.delete)
    protected void onDelete() {
        settings.removeDevice(deviceSettings);
        // Also tells the app-wide server connection binder to stop for this device.
        App.get(EditDeviceActivity.this).getServerConnectionBinder().stopForDevice(deviceSettings.device());
        finish();
    }
}
