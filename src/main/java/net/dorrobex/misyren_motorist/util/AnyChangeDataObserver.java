/*
 * Funnels each ranged change, insert, remove and move notification into the single onChanged(),
 * dropping positions, counts and payloads.
 */
package net.dorrobex.misyren_motorist.util;

import android.support.v7.widget.RecyclerView;

/**
 * Reports every specific change of an adapter's data as onChanged().
 */
public abstract class AnyChangeDataObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Redeclared abstract so every subclass must implement it, instead of inheriting the base
     * version, which does nothing.
     */
    @Override
    public abstract void onChanged();

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload variant lands here too, so payloads never reach subclasses.
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }
}
