/*
 * Lists bonded Bluetooth devices as rows whose check mark the user toggles by tapping. Each row's
 * holder remembers its device. A tap flips the check, records it in the adapter's shared checked
 * set and tells the optional listener the new state. Binding reads that set back, so checks
 * survive scrolling and row reuse.
 */
package net.dorrobex.misyren_motorist.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.HashSet;
import java.util.Set;

import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.misyren_motorist.R;

public class CheckableBluetoothDeviceAdapter extends BluetoothDeviceRecyclerAdapter<CheckableBluetoothDeviceAdapter.DeviceViewHolder> {

    private OnDeviceSelectedListener listener;
    /** The devices checked so far, so a recycled row shows the check of the device it now holds. */
    private final Set<BluetoothDevice> checked = new HashSet<>();
    private final BRLog log = new BRLog("CheckableBluetoothDeviceAdapter");

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_bluetooth_selectable, viewGroup, false);
        CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);

        // The text view itself takes the clicks; its holder becomes the click listener in the
        // holder's constructor.
        tv.setClickable(true);

        return new DeviceViewHolder(view, tv);
    }

    @Override
    public void onBindDeviceViewHolder(DeviceViewHolder viewHolder, int position, BluetoothDevice device) {
        viewHolder.bind(device);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CheckedTextView text;
        private BluetoothDevice device;

        public DeviceViewHolder(View itemView, CheckedTextView text) {
            super(itemView);
            this.text = text;
            this.text.setOnClickListener(this);
        }

        public void bind(BluetoothDevice device) {
            this.device = device;
            text.setText(device.getName());
            // The check comes from the set and not from the view, so a reused view drops a check
            // it showed for an earlier device.
            text.setChecked(checked.contains(device));
        }

        @Override
        public void onClick(View v) {
            log.i("on click");
            // Toggled first, so the isChecked calls below read the new state, which is used for
            // both the set and the listener.
            text.toggle();
            if (text.isChecked()) {
                checked.add(device);
            } else {
                checked.remove(device);
            }
            // With no listener, the report is skipped but the checked set is still updated.
            if (listener != null) {
                listener.onDeviceSelected(device, text.isChecked());
            }
        }
    }

    public interface OnDeviceSelectedListener {
        public void onDeviceSelected(BluetoothDevice device, boolean selected);
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }
}
