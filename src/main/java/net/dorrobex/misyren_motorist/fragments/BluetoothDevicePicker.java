/*
 * Shows a list of checkable Bluetooth devices and passes each selection change on to the host
 * activity, which must implement the nested Callback interface. After the views are bound,
 * viewInit creates the adapter, attaches it with a vertical linear layout and registers this
 * fragment as its selection listener. It then shows either the list or a no-devices frame,
 * depending on the adapter's item count. onDestroyView undoes those links. A button in the empty
 * frame opens the system Bluetooth settings screen.
 */
package net.dorrobex.misyren_motorist.fragments;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.fragments.base.BaseFragment;
import net.dorrobex.misyren_motorist.ui.adapters.CheckableBluetoothDeviceAdapter;
import net.dorrobex.misyren_motorist.util.AnyChangeDataObserver;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import static android.provider.Settings.ACTION_BLUETOOTH_SETTINGS;

@EFragment(R.layout.fragmnet_device_picker)
public class BluetoothDevicePicker extends BaseFragment implements CheckableBluetoothDeviceAdapter.OnDeviceSelectedListener {

    @ViewById(R.id.device_list)
    protected RecyclerView recyclerView;
    @ViewById(R.id.no_devices_frame)
    protected View noDevicesFrame;

    private CheckableBluetoothDeviceAdapter adapter;

    @AfterViews
    protected void viewInit() {
        adapter = new CheckableBluetoothDeviceAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setOnDeviceSelectedListener(this);

        // Must run after setAdapter, because the count is read through recyclerView.getAdapter().
        setEmptyViewVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and clearing its listener drops the links between the adapter, the
        // list and this fragment once the view is gone.
        recyclerView.setAdapter(null);
        recyclerView = null;
        adapter.setOnDeviceSelectedListener(null);
        adapter = null;
    }

    private final RecyclerView.AdapterDataObserver observer = new AnyChangeDataObserver() {
        @Override
        public void onChanged() {
        }
    };

    private Callback getCB() {
        // Throws ClassCastException if the host activity does not implement Callback.
        return (Callback) getActivity();
    }

    @Click(R.id.go_to_setting_button)
    protected void goToSettings() {
        Intent btIntent = new Intent(ACTION_BLUETOOTH_SETTINGS);
        startActivity(btIntent);
    }

    /**
     * With IgnoredWhenDetached the call is skipped while the fragment has no activity, so getCB()
     * never casts a null activity here.
     */
    @IgnoredWhenDetached
    @Override
    public void onDeviceSelected(BluetoothDevice device, boolean selected) {
        getCB().onDeviceSelected(device, selected);
    }

    /**
     * REUSE runs the body at once when already on the UI thread and posts it there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setEmptyViewVisible() {
        setEmptyViewVisible(recyclerView.getAdapter().getItemCount() == 0);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setEmptyViewVisible(boolean shouldShow) {
        // Exactly one of the frame and the list is visible; GONE also removes the hidden one from
        // layout.
        noDevicesFrame.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
    }

    public interface Callback {
        void onDeviceSelected(BluetoothDevice device, boolean selected);
    }
}
