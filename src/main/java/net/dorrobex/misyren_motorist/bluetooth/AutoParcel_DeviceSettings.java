/*
 * Immutable DeviceSettings value holding a Bluetooth device, a speaker flag, a playback mode and a
 * display name, with value equality, hashing and Parcel round-tripping. Instances come from the
 * nested Builder or from a Parcel, and both paths end in the private four-argument constructor,
 * which rejects a null device, mode or name. The Builder records in a BitSet which of the four
 * properties were assigned, and build refuses to run until all four are marked. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package net.dorrobex.misyren_motorist.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

final class AutoParcel_DeviceSettings extends DeviceSettings {

    /**
     * Lets Android rebuild instances from a Parcel by delegating to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AutoParcel_DeviceSettings> CREATOR
            = new Parcelable.Creator<AutoParcel_DeviceSettings>() {
        @Override
        public AutoParcel_DeviceSettings createFromParcel(Parcel in) {
            return new AutoParcel_DeviceSettings(in);
        }

        @Override
        public AutoParcel_DeviceSettings[] newArray(int size) {
            return new AutoParcel_DeviceSettings[size];
        }
    };
    /**
     * Class loader handed to each readValue call when the device, flag, mode and name are rebuilt
     * from a Parcel.
     */
    private static final ClassLoader CL = AutoParcel_DeviceSettings.class.getClassLoader();
    private final BluetoothDevice device;
    private final boolean alsoPlayOnSpeaker;
    private final PlayBackMode mode;
    private final String name;

    /**
     * Single validation point for every instance: a null device, mode or name throws
     * NullPointerException naming the field, so the accessors never return null.
     */
    private AutoParcel_DeviceSettings(BluetoothDevice device, boolean alsoPlayOnSpeaker, PlayBackMode mode, String name) {
        if (device == null) {
            throw new NullPointerException("Null device");
        }
        this.device = device;
        this.alsoPlayOnSpeaker = alsoPlayOnSpeaker;
        if (mode == null) {
            throw new NullPointerException("Null mode");
        }
        this.mode = mode;
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
    }

    @Override
    public BluetoothDevice device() {
        return device;
    }

    @Override
    public boolean alsoPlayOnSpeaker() {
        return alsoPlayOnSpeaker;
    }

    @Override
    public PlayBackMode mode() {
        return mode;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "DeviceSettings{"
                + "device=" + device + ", "
                + "alsoPlayOnSpeaker=" + alsoPlayOnSpeaker + ", "
                + "mode=" + mode + ", "
                + "name=" + name
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any DeviceSettings, not just this class, and compares through the accessors, so
        // equality depends only on the four property values.
        if (o instanceof DeviceSettings) {
            DeviceSettings that = (DeviceSettings) o;
            return (this.device.equals(that.device()))
                    && (this.alsoPlayOnSpeaker == that.alsoPlayOnSpeaker())
                    && (this.mode.equals(that.mode()))
                    && (this.name.equals(that.name()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order as equals by multiplying by 1000003 and then xoring;
        // the boolean contributes 1231 for true and 1237 for false. Starting from h = 1, the first
        // step gives 1000003 before the device hash is mixed in.
        int h = 1;
        h *= 1000003;
        h ^= this.device.hashCode();
        h *= 1000003;
        h ^= this.alsoPlayOnSpeaker ? 1231 : 1237;
        h *= 1000003;
        h ^= this.mode.hashCode();
        h *= 1000003;
        h ^= this.name.hashCode();
        return h;
    }

    /**
     * Reads the four values in exactly the order writeToParcel wrote them; reordering either side
     * would cast the wrong value and fail.
     */
    private AutoParcel_DeviceSettings(Parcel in) {
        this(
                (BluetoothDevice) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (PlayBackMode) in.readValue(CL),
                (String) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(device);
        dest.writeValue(alsoPlayOnSpeaker);
        dest.writeValue(mode);
        dest.writeValue(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends DeviceSettings.Builder {

        /**
         * Bit 0 is device, 1 alsoPlayOnSpeaker, 2 mode and 3 name; a bit is set whenever its
         * setter runs, even with a null argument.
         */
        private final BitSet set$ = new BitSet();
        private BluetoothDevice device;
        private boolean alsoPlayOnSpeaker;
        private PlayBackMode mode;
        private String name;

        Builder() {
        }

        /**
         * Copies all four properties, so every bit is set and build can succeed at once.
         */
        Builder(DeviceSettings source) {
            this.device(source.device());
            this.alsoPlayOnSpeaker(source.alsoPlayOnSpeaker());
            this.mode(source.mode());
            this.name(source.name());
        }

        @Override
        public DeviceSettings.Builder device(BluetoothDevice device) {
            this.device = device;
            set$.set(0);
            return this;
        }

        @Override
        public DeviceSettings.Builder alsoPlayOnSpeaker(boolean alsoPlayOnSpeaker) {
            this.alsoPlayOnSpeaker = alsoPlayOnSpeaker;
            set$.set(1);
            return this;
        }

        @Override
        public DeviceSettings.Builder mode(PlayBackMode mode) {
            this.mode = mode;
            set$.set(2);
            return this;
        }

        @Override
        public DeviceSettings.Builder name(String name) {
            this.name = name;
            set$.set(3);
            return this;
        }

        @Override
        public DeviceSettings build() {
            // Fewer than four set bits means a property was never assigned; with only device and
            // name set, the message reads "Missing required properties: alsoPlayOnSpeaker mode". A
            // setter given null still counts as set, and that case fails later in the constructor
            // instead.
            if (set$.cardinality() < 4) {
                String[] propertyNames = {"device", "alsoPlayOnSpeaker", "mode", "name"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            DeviceSettings result = new AutoParcel_DeviceSettings(
                    this.device,
                    this.alsoPlayOnSpeaker,
                    this.mode,
                    this.name);
            return result;
        }
    }

}
