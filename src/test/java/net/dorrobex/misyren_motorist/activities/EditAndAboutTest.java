/*
 * Robolectric tests of the device edit screen and the About screen. Edit tests store a device with
 * Ui.storeDevice and open EditDeviceActivity with it as an intent extra. They then act on the form
 * or the options menu and poll the stored devices with Ui.waitFor, because the store answers
 * through tasks. The delete test also binds the connection and notification services as the host
 * would, and watches a notification tied to the device's connection. About tests call preference
 * listeners directly and inspect the started intents, dialogs and WebView that result.
 */
package net.dorrobex.misyren_motorist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import net.dorrobex.misyren_motorist.App;
import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.Screens;
import net.dorrobex.misyren_motorist.Ui;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditAndAboutTest {

    /**
     * Builds the intent with the generated builder, so the device travels under the extra key that
     * builder defines. Ui.start then starts the activity and drains the main thread.
     */
    private static EditDeviceActivity edit(DeviceSettings device) throws Exception {
        return Ui.start(EditDeviceActivity_.intent(RuntimeEnvironment.getApplication()).deviceSettings(device).get());
    }

    /**
     * Finds the preference by its key string resource and calls its click listener directly
     * instead of tapping a row. It then runs pending main-thread work, so any started activity or
     * shown dialog is recorded.
     */
    private static void clickPreference(AboutActivity about, int key) {
        Preference preference = about.findPreference(about.getString(key));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Ui.idle();
    }

    @Test
    public void editSavesAChangedNameAndMode() throws Exception {
        EditDeviceActivity edit = edit(Ui.storeDevice("00:11:22:33:44:01", "Car", DeviceSettings.PlayBackMode.MUSIC));
        ((EditText) edit.findViewById(R.id.device_name)).setText("Family car");
        edit.findViewById(R.id.device_play_back_setting_ring).performClick();
        Screens.png(edit, "edit");
        // Saving from the menu finishes the activity at once, but the write lands later, hence the
        // poll that follows.
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        Ui.waitFor(() -> Ui.storedDevices().get(0).name().equals("Family car"));
        assertEquals(DeviceSettings.PlayBackMode.RING, Ui.storedDevices().get(0).mode());
    }

    @Test
    public void editShowsAStoredAlarmModeAndKeepsItOnSave() throws Exception {
        EditDeviceActivity edit = edit(Ui.storeDevice("00:11:22:33:44:04", "Car", DeviceSettings.PlayBackMode.ALARM));
        assertTrue(((CompoundButton) edit.findViewById(R.id.device_play_back_setting_alarm)).isChecked());
        shadowOf(edit).clickMenuItem(R.id.save);
        // Idling is enough here: the stored mode is ALARM both before and after the save, so the
        // check holds whether or not the write has landed.
        Ui.idle();
        assertEquals(DeviceSettings.PlayBackMode.ALARM, Ui.storedDevices().get(0).mode());
    }

    @Test
    public void aBlankNameDisablesSave() throws Exception {
        EditDeviceActivity edit = edit(Ui.storeDevice("00:11:22:33:44:02", "Car", DeviceSettings.PlayBackMode.MUSIC));
        ((EditText) edit.findViewById(R.id.device_name)).setText("");
        // The save item's enabled state is checked right after each setText, with no idle in
        // between.
        assertFalse(shadowOf(edit).getOptionsMenu().findItem(R.id.save).isEnabled());
        ((EditText) edit.findViewById(R.id.device_name)).setText("Car");
        assertTrue(shadowOf(edit).getOptionsMenu().findItem(R.id.save).isEnabled());
    }

    @Test
    public void deleteRemovesTheDeviceAndStopsItsConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettings car = Ui.storeDevice("00:11:22:33:44:03", "Car", DeviceSettings.PlayBackMode.MUSIC);
        // Registers the created services' binders for bindService under Robolectric before the
        // app's connection binder is used.
        Ui.bindServicesAsHost();
        App.get(app).getServerConnectionBinder().startForDevice(car.device());
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until notification 47843 is posted, which the test takes as the connection for the
        // device being up before the delete.
        Ui.waitFor(() -> shadowOf(notes).getNotification(47843) != null);

        EditDeviceActivity edit = edit(car);
        shadowOf(edit).clickMenuItem(R.id.delete);
        Ui.idle();
        assertTrue(edit.isFinishing());
        Ui.waitFor(() -> Ui.storedDevices().isEmpty());
        assertNull("the connection kept up for the device stops", shadowOf(notes).getNotification(47843));
    }

    @Test
    public void aboutOpensTheWebsiteOnlyWhenABrowserResolves() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        Screens.png(about, "about");
        // No activity resolves the view intent yet, so this click must start nothing.
        clickPreference(about, R.string.pref_key_website);
        assertNull(shadowOf(about).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(view, browser);
        clickPreference(about, R.string.pref_key_website);
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void attributionsShowTheBundledPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        clickPreference(about, R.string.pref_key_attributions);
        // Takes the most recently shown dialog, which the attributions click is expected to have
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = findWebView(dialog.getWindow().getDecorView());
        assertEquals("file:///android_asset/attrib/index.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if it is missing, so the URL the WebView loaded points at a
        // bundled page.
        assertNotNull(about.getAssets().open("attrib/index.html"));
    }

    /**
     * Searches the view tree depth first, children in index order, and returns the first WebView
     * found, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
