/*
 * Subclass of DeviceSettingsFragment that puts its annotations into effect at runtime: it reads
 * fragment arguments and saved state, fetches the notification service, binds widgets, attaches
 * their listeners and supplies the detach checks. onCreate fills the fields before the superclass
 * runs and registers this fragment for a view-changed notice. onViewCreated sends that notice, and
 * onViewChanged then binds views, wires listeners and finally calls viewInit. The nested
 * FragmentBuilder_ stores the device and settings under the same keys that
 * injectFragmentArguments_ reads back, so those fields are set only for fragments built through
 * builder().
 */
package net.dorrobex.misyren_motorist.fragments;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceSettingsFragment_
    extends DeviceSettingsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so toast work runs on the UI thread whatever thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;
    /**
     * Keys shared by the builder, argument injection and saved state; the settings use one key for
     * both the argument and the saved copy.
     */
    public final static String DEVICE_ARG = "device";
    public final static String CURRENT_SETTINGS_ARG = "currentSettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach to it;
        // the previous notifier is put back afterwards so other objects being set up are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the fields are filled before any superclass logic.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, when no layout is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may already supply a view; only when it returns null is the layout
        // inflated, with attachToRoot false because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that findViewById returns null during the rest of teardown.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Lands on onViewChangedNotifier_, the notifier swapped in by onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        noteMan = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        // Saved state is applied after arguments, so after recreation the edited settings win over
        // the starting ones; for example, an argument with name A and a saved copy with name B
        // leave B.
        restoreSavedInstanceState_(savedInstanceState);
        // Runs last, so defaults are built only when neither source gave settings.
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged(this), whose lookups go through findViewById above and so through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DeviceSettingsFragment_.FragmentBuilder_ builder() {
        return new DeviceSettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks the id; the listeners below are attached
        // only to views that were found.
        name = ((EditText) hasViews.findViewById(R.id.device_name));
        alsoPlayOnSpeaker = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_also_speaker));
        callCheck = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_setting_call));
        testNow = ((Button) hasViews.findViewById(R.id.device_play_back_test_now));
        musicCheck = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_setting_music));
        noBluetoothCheck = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_setting_no_bt));
        nameWrapper = ((TextInputLayout) hasViews.findViewById(R.id.device_name_wrapper));
        if (testNow != null) {
            testNow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DeviceSettingsFragment_.this.playNow();
                }

            }
            );
        }
        if (alsoPlayOnSpeaker != null) {
            alsoPlayOnSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playOnSpeakerChanged(checked);
                }
            });
        }
        if (noBluetoothCheck != null) {
            noBluetoothCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playBackSettingCheckChanged(compoundButton, checked);
                }
            });
        }
        if (musicCheck != null) {
            musicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playBackSettingCheckChanged(compoundButton, checked);
                }
            });
        }
        if (callCheck != null) {
            callCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playBackSettingCheckChanged(compoundButton, checked);
                }
            });
        }
        // The notification, alarm and ring buttons have no field, so they are found here only to
        // attach listeners.
        CompoundButton notificationCheck = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_setting_notification));
        if (notificationCheck != null) {
            notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playBackSettingCheckChanged(compoundButton, checked);
                }
            });
        }
        CompoundButton alarmCheck = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_setting_alarm));
        if (alarmCheck != null) {
            alarmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playBackSettingCheckChanged(compoundButton, checked);
                }
            });
        }
        CompoundButton ringCheck = ((CompoundButton) hasViews.findViewById(R.id.device_play_back_setting_ring));
        if (ringCheck != null) {
            ringCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    DeviceSettingsFragment_.this.playBackSettingCheckChanged(compoundButton, checked);
                }
            });
        }
        TextView nameView = ((TextView) hasViews.findViewById(R.id.device_name));
        if (nameView != null) {
            // Only onTextChanged forwards, and it passes the whole current text, not just the
            // changed span.
            nameView.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    DeviceSettingsFragment_.this.nameChanged(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Runs after every listener is attached, so the setText and setChecked calls in viewInit
        // reach the handlers and publish the starting state.
        viewInit();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A field changes only when its key is present; an absent key leaves the current value,
        // which is null on a new instance.
        if (args_!= null) {
            if (args_.containsKey(DEVICE_ARG)) {
                device = ((BluetoothDevice) args_.getParcelable(DEVICE_ARG));
            }
            if (args_.containsKey(CURRENT_SETTINGS_ARG)) {
                currentSettings = ((DeviceSettings) args_.getParcelable(CURRENT_SETTINGS_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // currentSettings is replaced on every edit, so this saves the latest value.
        bundle_.putParcelable(CURRENT_SETTINGS_ARG, currentSettings);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key yields null here, which init then replaces with defaults.
            currentSettings = ((DeviceSettings) savedInstanceState.getParcelable(CURRENT_SETTINGS_ARG));
        }
    }

    @Override
    public void toast(final CharSequence text) {
        // The base toast runs later on the main thread and is dropped if the activity is gone by
        // then.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity()!= null) {
                    DeviceSettingsFragment_.super.toast(text);
                }
            }
        });
    }

    @Override
    public void deviceSettingsChanged() {
        // Skips the callback while detached, because getCallbacks() casts getActivity() and the
        // call would fail on null.
        if (getActivity()!= null) {
            super.deviceSettingsChanged();
        }
    }

    @Override
    public void nameChanged(final CharSequence newText) {
        // Same check for name edits; while detached, neither the error nor the stored name
        // changes.
        if (getActivity()!= null) {
            super.nameChanged(newText);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DeviceSettingsFragment_.FragmentBuilder_, DeviceSettingsFragment>
    {


        @Override
        public DeviceSettingsFragment build() {
            // Builds the subclass so that the wiring above runs; the bundle holds whatever the
            // device and currentSettings calls stored.
            DeviceSettingsFragment_ fragment_ = new DeviceSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DeviceSettingsFragment_.FragmentBuilder_ device(BluetoothDevice device) {
            // Stored as a Parcelable under DEVICE_ARG, the key that injectFragmentArguments_
            // reads.
            args.putParcelable(DEVICE_ARG, device);
            return this;
        }

        public DeviceSettingsFragment_.FragmentBuilder_ currentSettings(DeviceSettings currentSettings) {
            args.putParcelable(CURRENT_SETTINGS_ARG, currentSettings);
            return this;
        }
    }

}
