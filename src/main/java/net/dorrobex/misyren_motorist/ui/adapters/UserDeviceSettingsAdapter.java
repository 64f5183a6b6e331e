/*
 * Shows each saved device's settings as a row with a name and status icons, built on the base
 * adapter that loads and sorts the settings. Each holder resolves the theme accent and a gray tint
 * once and gives its three play icons their own mutable drawables. On bind, it sets each icon's
 * visibility and tint from the device's mode and speaker flag. Tapping a row passes that row's
 * current settings to the optional listener.
 */
package net.dorrobex.misyren_motorist.ui.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;

public class UserDeviceSettingsAdapter extends AbstractUserSettingsAdapter<UserDeviceSettingsAdapter.ViewHolder> {

    /**
     * A single-attribute query for the theme accent; the index below picks it out of the returned
     * array.
     */
    private static final int[] ACCENT_ATTRS = new int[] { R.attr.colorAccent };
    private static final int ATTR_ACCENT_IDX = 0;

    private OnSettingsClickedListener listener;

    public UserDeviceSettingsAdapter(UserSettings settings) {
        super(settings);
    }

    public void setListener(OnSettingsClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, DeviceSettings settings) {
        holder.bind(settings);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_device_settings, parent, false);
        return new ViewHolder(layout);
    }

    private void onSettingsClicked(DeviceSettings settings) {
        if (listener != null) {
            listener.onSettingsClicked(settings);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView name;
        private final ImageView btDisabled;
        private final ImageView useBt;
        private final ImageView playMusic;
        private final ImageView playCall;
        private final ImageView playOnPhone;

        /**
         * Falls back to black when the theme resolves no accent color.
         */
        @ColorInt
        private final int activeTint;
        @ColorInt
        private final int disabledTint;

        /**
         * Set on each bind and read by onClick; null until the first bind.
         */
        private DeviceSettings settings;

        public ViewHolder(View layout) {
            super(layout);
            layout.setClickable(true);
            layout.setOnClickListener(this);
            name = (TextView) layout.findViewById(R.id.device_name);
            btDisabled = (ImageView) layout.findViewById(R.id.ic_no_bt);
            useBt = (ImageView) layout.findViewById(R.id.ic_bt);
            playMusic = (ImageView) layout.findViewById(R.id.ic_play_music);
            playCall = (ImageView) layout.findViewById(R.id.ic_play_call);
            playOnPhone = (ImageView) layout.findViewById(R.id.ic_play_on_phone);

            final TypedArray attributes = layout.getContext().obtainStyledAttributes(ACCENT_ATTRS);
            activeTint = attributes.getColor(ATTR_ACCENT_IDX, Color.BLACK);
            // Recycled right after reading, since a TypedArray must be handed back once it has
            // been used.
            attributes.recycle();
            disabledTint = layout.getContext().getResources().getColor(android.R.color.darker_gray);

            for (ImageView image : new ImageView[] {playMusic, playCall, playOnPhone}) {
                final Drawable drawable = image.getDrawable();
                // Mutated first, so the tint stays with this row and not every row's same icon.
                final Drawable tinted = DrawableCompat.wrap(drawable.mutate());
                image.setImageDrawable(tinted);
            }
        }

        /**
         * Tints the wrapped drawable set in the constructor, which mutate made private to this
         * row.
         */
        private void enable(ImageView imageView) {
            imageView.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(imageView.getDrawable(), activeTint);
        }

        /**
         * With hide set to false, the icon stays visible but gray, which is how the speaker icon
         * shows that it is off.
         */
        private void disable(ImageView imageView, boolean hide) {
            imageView.setVisibility(hide ? View.GONE : View.VISIBLE);
            DrawableCompat.setTint(imageView.getDrawable(), disabledTint);
        }

        private void bind(DeviceSettings settings) {
            this.settings = settings;
            this.name.setText(settings.name());

            // NO_BT shows the no-Bluetooth icon and hides both music and call. MUSIC shows the
            // music icon in the accent color and hides call. Any other mode shows call in the
            // accent color and hides music.
            switch (settings.mode()) {
                case NO_BT:
                    btDisabled.setVisibility(View.VISIBLE);
                    useBt.setVisibility(View.GONE);
                    disable(playMusic, true);
                    disable(playCall, true);
                    break;
                case MUSIC:
                    btDisabled.setVisibility(View.GONE);
                    useBt.setVisibility(View.VISIBLE);
                    enable(playMusic);
                    disable(playCall, true);
                    break;
                default:
                    btDisabled.setVisibility(View.GONE);
                    useBt.setVisibility(View.VISIBLE);
                    disable(playMusic, true);
                    enable(playCall);
                    break;
            }

            // Unlike the other play icons, the speaker icon is never hidden; only its tint shows
            // whether the setting is on.
            if (settings.alsoPlayOnSpeaker()) {
                enable(playOnPhone);
            } else {
                disable(playOnPhone, false);
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the settings bound most recently, so a recycled row reports the device it
            // shows now. With no listener set, nothing happens.
            UserDeviceSettingsAdapter.this.onSettingsClicked(settings);
        }
    }

    public interface OnSettingsClickedListener {
        void onSettingsClicked(DeviceSettings settings);
    }
}
