/*
 * Edits the settings of one Bluetooth device: a display name, a playback mode chosen from six
 * buttons, and whether sound also plays on the phone speaker. On every edit the DeviceSettings
 * value in currentSettings is replaced, not changed, and then handed to the host activity through
 * Callbacks.onSettingsChanged. Name validity is reported separately through onValidStateChanged.
 * init runs after argument injection and fills in defaults, viewInit then copies currentSettings
 * into the widgets, and the change handlers keep value and widgets in step afterwards. A test
 * button posts a notification that beeps on the stream of the chosen mode.
 */
package net.dorrobex.misyren_motorist.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NotificationCompat;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.fragments.base.BaseFragment;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_device_settings)
public class DeviceSettingsFragment extends BaseFragment {

    @ViewById(R.id.device_name)
    protected EditText name;
    @FragmentArg
    protected BluetoothDevice device;
    /**
     * Kept in saved state so edits survive recreation; a saved copy takes the place of the value
     * passed as argument.
     */
    @FragmentArg
    @InstanceState
    protected DeviceSettings currentSettings;
    @ViewById(R.id.device_play_back_also_speaker)
    protected CompoundButton alsoPlayOnSpeaker;
    @ViewById(R.id.device_play_back_setting_call)
    protected CompoundButton callCheck;
    @ViewById(R.id.device_play_back_test_now)
    protected Button testNow;
    @ViewById(R.id.device_play_back_setting_music)
    protected CompoundButton musicCheck;
    @ViewById(R.id.device_play_back_setting_no_bt)
    protected CompoundButton noBluetoothCheck;
    @ViewById(R.id.device_name_wrapper)
    protected TextInputLayout nameWrapper;

    @SystemService
    protected NotificationManager noteMan;

    @AfterInject
    protected void init() {
        // Null when neither an argument nor saved state supplied settings; the default starts from
        // the device's own Bluetooth name.
        if (currentSettings == null) {
            currentSettings = DeviceSettings.builder(device)
                    .name(device.getName())
                    .build();
        }
    }

    @AfterViews
    protected void viewInit() {
        // Setting the text and checking buttons here also fires the bound change handlers, because
        // the listeners are attached before viewInit runs.
        name.setText(currentSettings.name());
        switch (currentSettings.mode()) {
            case NO_BT:
                noBluetoothCheck.setChecked(true);
                break;
            case MUSIC:
                musicCheck.setChecked(true);
                break;
            case CALL:
                callCheck.setChecked(true);
                break;
            // These three buttons have no field, so they are looked up in the root view.
            case NOTIFICATION:
                ((CompoundButton) getView().findViewById(R.id.device_play_back_setting_notification)).setChecked(true);
                break;
            case RING:
                ((CompoundButton) getView().findViewById(R.id.device_play_back_setting_ring)).setChecked(true);
                break;
            case ALARM:
                ((CompoundButton) getView().findViewById(R.id.device_play_back_setting_alarm)).setChecked(true);
        }
        alsoPlayOnSpeaker.setChecked(currentSettings.alsoPlayOnSpeaker());
        // Publishes the starting value even when no handler fired.
        deviceSettingsChanged();
    }

    @IgnoredWhenDetached
    @TextChange(R.id.device_name)
    protected void nameChanged(CharSequence newText) {
        // A name of only whitespace, such as "  ", is rejected: the error is shown, the host is
        // told the state is invalid, and currentSettings keeps its last valid name.
        if (newText.toString().trim().isEmpty()) {
            nameWrapper.setError(getResources().getString(R.string.device_name_empty_err));
            getCallbacks().onValidStateChanged(false);
        } else {
            nameWrapper.setError(null);
            // The untrimmed text is stored.
            currentSettings = currentSettings.toBuilder()
                    .name(newText.toString())
                    .build();
            deviceSettingsChanged();
            getCallbacks().onValidStateChanged(true);
        }
    }

    @IgnoredWhenDetached
    protected void deviceSettingsChanged() {
        getCallbacks().onSettingsChanged(currentSettings);
    }

    @CheckedChange({
            R.id.device_play_back_setting_no_bt,
            R.id.device_play_back_setting_music,
            R.id.device_play_back_setting_call,
            R.id.device_play_back_setting_notification,
            R.id.device_play_back_setting_ring,
            R.id.device_play_back_setting_alarm,
    })
    protected void playBackSettingCheckChanged(CompoundButton button, boolean checked) {
        // Checking one button in the group also unchecks the old one, which fires this handler
        // with checked false; only the newly checked button drives the update.
        if (checked) {
            DeviceSettings.PlayBackMode playbackMode;
            switch (button.getId()) {
                case R.id.device_play_back_setting_no_bt:
                    playbackMode = DeviceSettings.PlayBackMode.NO_BT;
                    break;
                case R.id.device_play_back_setting_music:
                    playbackMode = DeviceSettings.PlayBackMode.MUSIC;
                    break;
                case R.id.device_play_back_setting_call:
                    playbackMode = DeviceSettings.PlayBackMode.CALL;
                    break;
                case R.id.device_play_back_setting_notification:
                    playbackMode = DeviceSettings.PlayBackMode.NOTIFICATION;
                    break;
                case R.id.device_play_back_setting_ring:
                    playbackMode = DeviceSettings.PlayBackMode.RING;
                    break;
                case R.id.device_play_back_setting_alarm:
                    playbackMode = DeviceSettings.PlayBackMode.ALARM;
                    break;
                default:
                    // Reached only if a button id is bound to this handler but missing from the
                    // switch.
                    throw new IllegalArgumentException("unknown mode button " + button);
            }
            DeviceSettings.Builder builder = DeviceSettings.builder(currentSettings)
                    .mode(playbackMode);
            // A mode that does not play on the device forces the speaker on and locks the switch,
            // so the stored value cannot pair such a mode with the speaker off.
            if (!playbackMode.PLAY_ON_DEVICE) {
                // setChecked fires playOnSpeakerChanged, which publishes a value built from the
                // old currentSettings. The builder was seeded before that, so the explicit
                // alsoPlayOnSpeaker(true) keeps the final value right, and the assignment below
                // replaces the intermediate one.
                alsoPlayOnSpeaker.setChecked(true);
                alsoPlayOnSpeaker.setEnabled(false);
                builder.alsoPlayOnSpeaker(true);
            } else {
                // Re-enabling leaves the switch as it is, so it stays on after leaving a mode that
                // forced it.
                alsoPlayOnSpeaker.setEnabled(true);
            }
            currentSettings = builder
                    .build();
            deviceSettingsChanged();
        }
    }

    @CheckedChange(R.id.device_play_back_also_speaker)
    protected void playOnSpeakerChanged(boolean checked) {
        // Fires both for user taps and for the setChecked calls made in viewInit and in the mode
        // handler.
        currentSettings = DeviceSettings.builder(currentSettings)
                .alsoPlayOnSpeaker(checked)
                .build();
        deviceSettingsChanged();
    }

    @Click(R.id.device_play_back_test_now)
    protected void playNow() {
        // Modes that do not play on the device make no test sound.
        if (currentSettings.mode().PLAY_ON_DEVICE) {
            Uri sound = Uri.parse("android.resource://"
                    + getActivity().getPackageName() + "/" + R.raw.debug_beep_beep);
            Notification note = new NotificationCompat.Builder(getActivity())
                    .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                    .setContentTitle("test title")
                    .setContentText("text text")
                    .setSound(sound, currentSettings.mode().STREAM_MODE)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_STATUS)
                    .build();
            // Uses the fixed id 0, so repeated tests replace the previous test notification rather
            // than stacking.
            noteMan.notify(0, note);
        }
    }

    private Callbacks getCallbacks() {
        // Throws ClassCastException if the host activity does not implement Callbacks.
        return (Callbacks) getActivity();
    }

    public interface Callbacks {
        void onSettingsChanged(DeviceSettings newSettings);
        void onValidStateChanged(boolean isValid);
    }

}
