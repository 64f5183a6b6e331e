/*
 * Shows the phone's bonded Bluetooth devices as a RecyclerView list and reloads them whenever a
 * bond state changes. Attaching looks up the default adapter, loads and sorts the bonded set, then
 * registers a broadcast receiver whose delegate reloads on each bond change. Detaching unregisters
 * the receiver and reports every row removed. The list is an unmodifiable sorted copy that each
 * load replaces whole. Subclasses bind the rows and may change the order through deviceComparator.
 */
package net.dorrobex.misyren_motorist.ui.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dorrobex.misyren_motorist.receivers.BluetoothChangeReceiver;
import net.dorrobex.misyren_motorist.receivers.BluetoothStateChangeListener;
import net.dorrobex.misyren_motorist.receivers.SimpleBluetoothChangeListener;

public abstract class BluetoothDeviceRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Orders by the address string, so rows keep the same order across reloads whatever the
     * devices' names are.
     */
    private static final Comparator<BluetoothDevice> addressComparator = new Comparator<BluetoothDevice>() {
        @Override
        public int compare(BluetoothDevice lhs, BluetoothDevice rhs) {
            return lhs.getAddress().compareTo(rhs.getAddress());
        }
    };

    private List<BluetoothDevice> devices;
    private BluetoothAdapter adapter;
    private BluetoothChangeReceiver receiver;

    public BluetoothDeviceRecyclerAdapter() {
        setHasStableIds(true);
    }

    private void loadDevices() {
        // Hardware without Bluetooth has no default adapter, and so no bonded devices.
        List<BluetoothDevice> devices = adapter == null
                ? new ArrayList<BluetoothDevice>() : new ArrayList<>(adapter.getBondedDevices());
        Collections.sort(devices, deviceComparator());
        this.devices = Collections.unmodifiableList(devices);
        notifyDataSetChanged();
    }

    /**
     * Not final, so a subclass can override it to choose another order. loadDevices asks for it on
     * every load.
     */
    public Comparator<BluetoothDevice> deviceComparator() {
        return addressComparator;
    }

    private void startBluetoothListener(Context context) {
        receiver = BluetoothChangeReceiver.create();
        // Any bond change, for any device and in either direction, reloads the full list.
        receiver.setDelegateListener(new SimpleBluetoothChangeListener() {
            @Override
            public void onBluetoothBondChanged(BluetoothDevice device, @BluetoothStateChangeListener.BondState int bondState, @BluetoothStateChangeListener.BondState int previousBondState) {
                loadDevices();
            }
        });
        context.registerReceiver(receiver, BluetoothChangeReceiver.filter());
    }

    private void stopBluetoothListener(Context context) {
        // The delegate is cleared first, so the receiver no longer calls back into this adapter.
        receiver.setDelegateListener(null);
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        adapter = BluetoothAdapter.getDefaultAdapter();
        loadDevices();
        startBluetoothListener(recyclerView.getContext());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopBluetoothListener(recyclerView.getContext());
        adapter = null;
        // Removal is reported before devices is nulled, because the size is needed here and
        // getItemCount returns 0 afterwards.
        notifyItemRangeRemoved(0, devices.size());
        devices = null;
    }

    private boolean haveDevices() {
        return devices != null && devices.size() > 0;
    }

    @Override
    public final int getItemCount() {
        return haveDevices() ? devices.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The device's hashCode serves as its stable id. With no devices loaded, the base
        // adapter's id is used instead.
        return haveDevices() ? devices.get(position).hashCode() : super.getItemId(position);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        final BluetoothDevice device = devices.get(position);
        onBindDeviceViewHolder(holder, position, device);
    }

    public abstract void onBindDeviceViewHolder(VH holder, int position, BluetoothDevice device);
}
