/*
 * Walks the user through one settings page per selected Bluetooth device, in a pager that cannot
 * be swiped, so the Next and Prev buttons are the only way between pages. Each page's fragment
 * reports its settings and validity through the Callbacks. Settings are kept in an array parallel
 * to devices and, together with the current page, survive recreation as instance state. Moving
 * past the last page saves every reported setting and continues to AboutRecognition in the setup
 * flow, or to a fresh HomeActivity task otherwise; moving before the first page finishes.
 */
package net.dorrobex.misyren_motorist.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.Button;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;
import net.dorrobex.misyren_motorist.fragments.DeviceSettingsFragment;
import net.dorrobex.misyren_motorist.fragments.DeviceSettingsFragment_;
import net.dorrobex.misyren_motorist.ui.adapters.StoppableViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("ResourceType")
@EActivity(R.layout.activity_devices_setup)
public class DeviceSettingsActivity extends BaseActivity implements DeviceSettingsFragment.Callbacks {

    private static final String FRAGMENT_TAG_PREFIX = DeviceSettingsActivity.class.getSimpleName() +
            ".DeviceSettingsFragment_";
    @ViewById(R.id.next)
    protected Button next;

    @ViewById(R.id.prev)
    protected Button prev;

    @ViewById(R.id.pager)
    protected StoppableViewPager pager;

    private UserSettings userSettings;

    @Extra
    protected BluetoothDevice[] devices;

    @Extra
    protected boolean isSetupFlow;

    @InstanceState
    protected DeviceSettings[] deviceSettings;

    @InstanceState
    protected int currentPage = 0;

    @AfterViews
    protected void viewInit() {
        pager.setStopped(true);//hold the pager, so it wont let the user swipe
        SettingsFragmentAdapter adapter = new SettingsFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        userSettings = new UserSettingsFactory(DeviceSettingsActivity.this).create();
    }

    /**
     * Example with three devices: from page 2, next asks for page 3, which is at least
     * devices.length, so settings are saved and the next screen starts while currentPage stays 2.
     * From page 0, prev asks for -1 and finishes.
     */
    protected void goToPage(int page) {
        if (page != currentPage) {
            if (page < 0) {
                finish();
            } else if (page >= devices.length) {
                saveSettings();
                if (isSetupFlow) {
                    AboutRecognition_.intent(DeviceSettingsActivity.this)
                            .hasDevices(true)
                            .start();
                } else {
                    HomeActivity_.intent(DeviceSettingsActivity.this)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .start();
                }
            } else {
                pager.setCurrentItem(page, true);
                currentPage = page;
            }
        }
    }

    @Click(R.id.next)
    protected void next() {
        goToPage(currentPage + 1);
    }

    @Click(R.id.prev)
    protected void prev() {
        goToPage(currentPage - 1);
    }

    private void saveSettings() {
        // Entries stay null for devices whose page never reported settings, and those entries are
        // skipped.
        for (DeviceSettings ds : deviceSettings) {
            if (ds != null) {
                userSettings.addDevice(ds);
            }
        }
    }

    @Override
    public void onSettingsChanged(DeviceSettings settings) {
        if (deviceSettings == null) {
            // Allocated lazily and sized to devices, so index i holds the settings for devices[i].
            deviceSettings = new DeviceSettings[devices.length];
        }
        for (int i = 0; i < devices.length; i++) {
            BluetoothDevice device = devices[i];
            // Matches the reporting device to its slot; a later report for the same device
            // replaces the earlier one.
            if (device.equals(settings.device())) {
                deviceSettings[i] = settings;
            }
        }
    }

    @Override
    public void onValidStateChanged(boolean canGoNext) {
        // Both buttons follow validity, so an invalid page cannot be left in either direction.
        next.setEnabled(canGoNext);
        prev.setEnabled(canGoNext);
    }

    private class SettingsFragmentAdapter extends FragmentStatePagerAdapter {
        public SettingsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DeviceSettingsFragment_.builder()
                    .device(devices[position])
                    .build();
        }

        @Override
        public int getCount() {
            return devices.length;
        }
    }
}
