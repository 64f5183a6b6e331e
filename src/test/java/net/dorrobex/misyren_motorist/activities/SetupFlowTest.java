/*
 * Robolectric tests of the first-run setup chain: welcome, the Bluetooth question, the device
 * picker, the per-device settings pages, the activity-recognition choice and completion.
 * Robolectric only records the activities a screen starts, so each step clicks, takes the recorded
 * intent with nextStarted and starts it with start. Two devices are paired before every test, and
 * a UserSettings handle reads back the flags and devices the screens write. Further tests cover
 * the redirect after setup is done, checks surviving row recycling, the Later path, name
 * validation and the test-sound notification.
 */
package net.dorrobex.misyren_motorist.activities;

import static net.dorrobex.misyren_motorist.Ui.click;
import static net.dorrobex.misyren_motorist.Ui.nextStarted;
import static net.dorrobex.misyren_motorist.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.Screens;
import net.dorrobex.misyren_motorist.Ui;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SetupFlowTest {

    /**
     * Handle on the same store the screens write to, used to read their results; it is set before
     * each test.
     */
    private UserSettings settings;

    /**
     * The shadow adapter's bonded set is what the picker lists, so each test starts with these two
     * devices.
     */
    @Before
    public void pairTwoDevices() {
        Ui.pairDevice("00:11:22:33:44:01", "Car stereo");
        Ui.pairDevice("00:11:22:33:44:02", "Headset");
        settings = new UserSettingsFactory(RuntimeEnvironment.getApplication()).create();
    }

    /**
     * Looks a settings page up by its position in the fragment manager's list and returns that
     * fragment's view.
     */
    private static View page(Activity pages, int index) {
        List<Fragment> fragments = ((DeviceSettingsActivity) pages).getSupportFragmentManager().getFragments();
        return fragments.get(index).getView();
    }

    /**
     * Next stays disabled until a device is checked; both rows are tapped and idled so the
     * selection reaches the button.
     */
    private static void pickBothDevices(Activity picker) throws Exception {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.device_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(picker.findViewById(R.id.next).isEnabled());
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        Ui.idle();
        assertTrue(picker.findViewById(R.id.next).isEnabled());
        Screens.png(picker, "setup-3-devices");
    }

    @Test
    public void firstRunSetupStoresTheChosenDevicesAndEndsAtHome() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        Screens.png(welcome, "setup-1-welcome");
        click(welcome, R.id.welcome_next);

        Activity bluetooth = start(nextStarted(welcome));
        Screens.png(bluetooth, "setup-2-bluetooth");
        click(bluetooth, R.id.setup_setup_user_has_devices);

        Activity picker = start(nextStarted(bluetooth));
        pickBothDevices(picker);
        click(picker, R.id.next);

        Activity pages = start(nextStarted(picker));
        View first = page(pages, 0);
        ((EditText) first.findViewById(R.id.device_name)).setText("My car");
        // CALL mode for the first page; the checks at the end expect alsoPlayOnSpeaker to be false
        // for it.
        first.findViewById(R.id.device_play_back_setting_call).performClick();
        Screens.png(pages, "setup-4-device");
        click(pages, R.id.next);
        page(pages, 1).findViewById(R.id.device_play_back_setting_no_bt).performClick();
        // Next on the last page ends the pages and launches the recognition screen.
        click(pages, R.id.next);

        Activity recognition = start(nextStarted(pages));
        // With devices, the recognition screen shows the yes/no bar and hides Continue; the Later
        // path shows the reverse.
        assertEquals(View.VISIBLE, recognition.findViewById(R.id.activity_recognition_choice_bar).getVisibility());
        assertEquals(View.GONE, recognition.findViewById(R.id.about_recognition_continue).getVisibility());
        Screens.png(recognition, "setup-5-recognition");
        click(recognition, R.id.activity_recognition_no);
        // Declining writes false at once, as read through the separate settings handle.
        assertFalse(settings.useActivityRecognition());

        Activity complete = start(nextStarted(recognition));
        Screens.png(complete, "setup-6-complete");
        click(complete, R.id.setup_done);
        Intent home = nextStarted(complete);
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertTrue(settings.hasHadSetUp());

        // the pages follow the picker's set, in no set order: the first page was renamed
        List<DeviceSettings> stored = Ui.storedDevices();
        Collections.sort(stored, DeviceSettings.BY_NAME);
        assertEquals(2, stored.size());
        // The ternaries pick by name, whatever order the sort leaves: stored as [Headset, My car],
        // renamed is index 1 and other is index 0.
        DeviceSettings renamed = stored.get(stored.get(0).name().equals("My car") ? 0 : 1);
        DeviceSettings other = stored.get(stored.get(0).name().equals("My car") ? 1 : 0);
        assertEquals("My car", renamed.name());
        assertEquals(DeviceSettings.PlayBackMode.CALL, renamed.mode());
        assertFalse(renamed.alsoPlayOnSpeaker());
        assertTrue(other.name(), other.name().equals("Car stereo") || other.name().equals("Headset"));
        assertEquals(DeviceSettings.PlayBackMode.NO_BT, other.mode());
        assertTrue("NO_BT forces the speaker on", other.alsoPlayOnSpeaker());
        // The two pages were for different paired devices.
        assertFalse(renamed.device().equals(other.device()));
    }

    @Test
    public void aFinishedSetupSendsTheLauncherToHome() throws Exception {
        // Marks setup done before the welcome screen starts, so that screen redirects instead of
        // showing itself.
        settings.setDoneSetUp();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        Intent home = nextStarted(welcome);
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        // Masks the flags so only these two are compared; both must be set, which clears the task
        // and starts Home at its root.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void aCheckStaysWithItsDeviceWhenThePickerScrolls() throws Exception {
        // Thirty more devices, ending :10 to :39, make 32 in all, enough that the list outgrows
        // the screen and recycles rows.
        for (int i = 10; i < 40; i++) {
            Ui.pairDevice("00:11:22:33:44:" + i, "Device " + i);
        }
        Activity picker = start(BluetoothSetupActivity_.intent(RuntimeEnvironment.getApplication())
                .isSetupFlow(true).get());
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.device_list);
        // Checks the first row, Car stereo, paired before the test.
        list.getChildAt(0).performClick();
        // Scrolls far down; no visible row may show a check, even one whose view is reused from
        // the checked row.
        list.scrollBy(0, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            assertFalse(row.getText().toString(), row.isChecked());
        }
        // Back at the top, Car stereo must still be checked: the check follows the device, not the
        // recycled view.
        list.scrollBy(0, -5000);
        CheckedTextView first = (CheckedTextView) list.getChildAt(0);
        assertEquals("Car stereo", first.getText().toString());
        assertTrue(first.isChecked());
    }

    @Test
    public void laterLeadsToTheNoDevicesRecognitionScreenWhichOptsIn() throws Exception {
        Activity bluetooth = Robolectric.buildActivity(WelcomeBlueToothActivity_.class).setup().get();
        click(bluetooth, R.id.setup_setup_user_no_devices);
        Activity recognition = start(nextStarted(bluetooth));
        // Without devices the choice bar is hidden and Continue is shown; Continue opts in.
        assertEquals(View.GONE, recognition.findViewById(R.id.activity_recognition_choice_bar).getVisibility());
        click(recognition, R.id.about_recognition_continue);
        assertTrue(settings.useActivityRecognition());
        assertEquals(SetupComplete_.class.getName(), nextStarted(recognition).getComponent().getClassName());

        Activity picker = start(BluetoothSetupActivity_.intent(RuntimeEnvironment.getApplication())
                .isSetupFlow(true).get());
        click(picker, R.id.later);
        Intent next = nextStarted(picker);
        assertEquals(AboutRecognition_.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing hasDevices extra would fail this check.
        assertFalse(next.getBooleanExtra("hasDevices", true));
    }

    @Test
    public void aBlankNameShowsItsErrorAndBlocksBothButtons() throws Exception {
        // A settings-page list for one paired device, in setup mode.
        Activity pages = start(DeviceSettingsActivity_.intent(RuntimeEnvironment.getApplication())
                .devices(new android.bluetooth.BluetoothDevice[] {Ui.pairDevice("00:11:22:33:44:03", "Van")})
                .isSetupFlow(true).get());
        View page = page(pages, 0);
        ((EditText) page.findViewById(R.id.device_name)).setText("  ");
        assertNotNull(((TextInputLayout) page.findViewById(R.id.device_name_wrapper)).getError());
        assertFalse(pages.findViewById(R.id.next).isEnabled());
        // Both navigation buttons are disabled while the error shows.
        assertFalse(pages.findViewById(R.id.prev).isEnabled());

        ((EditText) page.findViewById(R.id.device_name)).setText("Van");
        assertNull(((TextInputLayout) page.findViewById(R.id.device_name_wrapper)).getError());
        // A real name clears the error and re-enables Next.
        assertTrue(pages.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void testButtonPostsANotificationWithTheTestSound() throws Exception {
        // isSetupFlow is left unset on the builder for this test.
        Activity pages = start(DeviceSettingsActivity_.intent(RuntimeEnvironment.getApplication())
                .devices(new android.bluetooth.BluetoothDevice[] {Ui.pairDevice("00:11:22:33:44:04", "Truck")})
                .get());
        page(pages, 0).findViewById(R.id.device_play_back_test_now).performClick();
        NotificationManager nm = (NotificationManager) pages.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 0, the id under which this test expects the test button to post.
        Notification note = shadowOf(nm).getNotification(0);
        // The expected sound URI is built from the package name and the raw resource id.
        assertEquals(Uri.parse("android.resource://net.dorrobex.misyren_motorist/" + R.raw.debug_beep_beep), note.sound);
    }
}
