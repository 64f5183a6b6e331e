/*
 * Abstract value type describing how sound is routed for one Bluetooth device, with static builder
 * factories, a name comparator and the playback modes. Concrete instances come from the nested
 * Builder, whose implementation is AutoParcel_DeviceSettings.Builder.
 */
package net.dorrobex.misyren_motorist.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.os.Parcelable;

import java.util.Comparator;

public abstract class DeviceSettings implements Parcelable {

    /**
     * Orders by name with String.compareTo, so the sort is case-sensitive and follows character
     * codes.
     */
    public static final Comparator<DeviceSettings> BY_NAME = new Comparator<DeviceSettings>() {
        @Override
        public int compare(DeviceSettings lhs, DeviceSettings rhs) {
            return lhs.name().compareTo(rhs.name());
        }
    };

    public static Builder builder() {
        // Presets mode to MUSIC and alsoPlayOnSpeaker to false, so callers only need to set device
        // and name before build.
        return new AutoParcel_DeviceSettings.Builder()
                .mode(PlayBackMode.MUSIC)
                .alsoPlayOnSpeaker(false);
    }

    public static Builder builder(DeviceSettings from) {
        return new AutoParcel_DeviceSettings.Builder(from);
    }

    public static Builder builder(BluetoothDevice device) {
        return builder().device(device);
    }

    public abstract BluetoothDevice device();

    public abstract boolean alsoPlayOnSpeaker();

    public abstract PlayBackMode mode();

    public abstract String name();

    public Builder toBuilder() {
        return builder(this);
    }

    public enum PlayBackMode {
        /**
         * Every mode except NO_BT plays through the device; NO_BT uses the notification stream
         * with PLAY_ON_DEVICE false.
         */
        NO_BT(AudioManager.STREAM_NOTIFICATION, false),
        MUSIC(AudioManager.STREAM_MUSIC),
        CALL(AudioManager.STREAM_VOICE_CALL),
        NOTIFICATION(AudioManager.STREAM_NOTIFICATION),
        RING(AudioManager.STREAM_RING),
        ALARM(AudioManager.STREAM_ALARM);

        /**
         * An AudioManager stream constant chosen for this mode.
         */
        public final int STREAM_MODE;
        public final boolean PLAY_ON_DEVICE;

        PlayBackMode(int stream_mode) {
            STREAM_MODE = stream_mode;
            PLAY_ON_DEVICE = true;
        }

        PlayBackMode(int stream_mode, boolean onDevice) {
            STREAM_MODE = stream_mode;
            PLAY_ON_DEVICE = onDevice;
        }
    }

    public abstract static class Builder {

        public abstract Builder device(BluetoothDevice device);

        public abstract Builder alsoPlayOnSpeaker(boolean alsoPlayOnSpeaker);

        public abstract Builder mode(PlayBackMode mode);

        public abstract Builder name(String name);

        public abstract DeviceSettings build();
    }
}
