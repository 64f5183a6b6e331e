/*
 * Keeps a RecyclerView list of the user's per-device settings in step with a UserSettings source
 * while the adapter is attached to a view. Attaching registers the change listener, creates a
 * fresh cancellation source and starts the first load. Every device add, remove or change then
 * runs the same reload, which copies the result, sorts it by name and refreshes the whole list on
 * the UI executor. Detaching unregisters the listener and cancels pending loads. Subclasses only
 * create and bind rows, because counting, ids, view type and stable ids are fixed here.
 */
package net.dorrobex.misyren_motorist.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dorrobex.appslib.threading.AndroidExecutors;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;

public abstract class AbstractUserSettingsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final UserSettings settings;
    private List<DeviceSettings> deviceList;
    /**
     * Created on attach and nulled on detach. Loads started while attached share its token, so one
     * cancel stops all of them.
     */
    private CancellationTokenSource taskCancel;

    protected AbstractUserSettingsAdapter(UserSettings settings) {
        this.settings = settings;
        // The public override below throws, so the stable-ids flag has to be set through super
        // here.
        super.setHasStableIds(true);
    }

    /**
     * Only the device events reload the list. Set-up and recognition events leave it as it is.
     */
    private final UserSettings.Listener listener = new UserSettings.Listener() {
        @Override
        public void onSetUpComplete() {
        }

        @Override
        public void onUseRecognitionChanged() {
        }

        @Override
        public void onDeviceAdded(DeviceSettings setting) {
            reloadData();
        }

        @Override
        public void onDeviceRemoved(DeviceSettings setting) {
            reloadData();
        }

        @Override
        public void onDevicesChanged() {
            reloadData();
        }
    };

    private void reloadData() {
        // If a detach cancels the load, onSuccess skips the sort and the next step sees a
        // cancelled task rather than a faulted one, so it returns quietly. Only real errors are
        // wrapped and rethrown.
        settings.devices(taskCancel.getToken()).onSuccess(new Continuation<List<DeviceSettings>, Void>() {
            @Override
            public Void then(Task<List<DeviceSettings>> task) throws Exception {
                // Copied before sorting, so the list handed back by settings is not reordered.
                deviceList = new ArrayList<>(task.getResult());
                Collections.sort(deviceList, DeviceSettings.BY_NAME);
                notifyDataSetChanged();
                return null;
            }
        }, AndroidExecutors.ui()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    throw new RuntimeException(task.getError());
                }
                return null;
            }
        });
    }

    @CallSuper
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        settings.addListener(listener);
        // Must exist before reloadData runs, because reloadData reads its token.
        taskCancel = new CancellationTokenSource();

        reloadData();
    }

    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        settings.removeListener(listener);
        taskCancel.cancel();
        taskCancel = null;
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        throw new UnsupportedOperationException("Already set be me");
    }

    private long id(int address) {
        // Keeps ids non-negative: a hash of -5 becomes 2147483642, 0 becomes Integer.MAX_VALUE,
        // and positive hashes pass through unchanged.
        return address > 0 ? address : address + Integer.MAX_VALUE;
    }

    @Override
    public final long getItemId(int position) {
        return id(deviceList.get(position).device().getAddress().hashCode());
    }

    @Override
    public final int getItemCount() {
        // Zero until the first load completes, since deviceList stays null before then.
        return deviceList != null ? deviceList.size() : 0;
    }

    @Override
    public final void onBindViewHolder(final VH holder, final int position) {
        onBindViewHolder(holder, position, deviceList.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, DeviceSettings item);
}
