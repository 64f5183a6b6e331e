/*
 * Logs Bluetooth adapter state changes and device bond state changes, then passes each one to an
 * optional BluetoothStateChangeListener delegate. The subclass BluetoothChangeReceiver_ reads the
 * intent's action and extras and calls onAdapterStateChanged or onBluetoothBondChanged. This
 * class's own onReceive does nothing, so instances should come from create().
 */
package net.dorrobex.misyren_motorist.receivers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.dorrobex.appslib.util.BRLog;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

@SuppressLint("Registered")
@EReceiver
public class BluetoothChangeReceiver extends BroadcastReceiver implements BluetoothStateChangeListener {

    private final BRLog log = new BRLog("BluetoothChangeReceiver");

    /**
     * Returns the BluetoothChangeReceiver_ subclass, whose onReceive dispatches by action; a plain
     * instance would ignore every broadcast.
     */
    public static BluetoothChangeReceiver create() {
        return new BluetoothChangeReceiver_();
    }

    /**
     * Matches exactly the two actions handled below, so a receiver from create() registered with
     * this filter gets both kinds of event.
     */
    public static IntentFilter filter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        ret.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        return ret;
    }


    /**
     * Only one delegate is held, and setting a new one replaces the old. While it is null, events
     * are only logged.
     */
    private BluetoothStateChangeListener delegateListener;

    public void setDelegateListener(BluetoothStateChangeListener delegateListener) {
        this.delegateListener = delegateListener;
    }

    @Override
    @ReceiverAction("android.bluetooth.adapter.action.STATE_CHANGED")
    public void onAdapterStateChanged(
            @AdapterState @ReceiverAction.Extra("android.bluetooth.adapter.extra.STATE") int adapterState,
            @AdapterState @ReceiverAction.Extra("android.bluetooth.adapter.extra.PREVIOUS_STATE")  int previousAdapterState
    ) {

        // Both values arrive as 0 when the broadcast has no such extra, because the subclass then
        // reads them from an empty Bundle.
        log.i("bluetooth state changed from " + previousAdapterState + " to " + adapterState);

        if(delegateListener != null) {
            delegateListener.onAdapterStateChanged(adapterState, previousAdapterState);
        }
    }

    @Override
    @ReceiverAction("android.bluetooth.device.action.BOND_STATE_CHANGED")
    public void onBluetoothBondChanged(
            @ReceiverAction.Extra("android.bluetooth.device.extra.DEVICE") BluetoothDevice device,
            @BondState @ReceiverAction.Extra("android.bluetooth.device.extra.BOND_STATE") int bondState,
            @BondState @ReceiverAction.Extra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE")  int previousBondState
    ) {

        log.i("bluetooth BOND state changed " + device + " from state " + previousBondState + " to state " + bondState);

        if(delegateListener != null) {
            delegateListener.onBluetoothBondChanged(device, bondState, previousBondState);
        }
    }

    /**
     * The subclass override calls this before it dispatches, so anything added here runs for every
     * received action, ahead of the handlers.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
