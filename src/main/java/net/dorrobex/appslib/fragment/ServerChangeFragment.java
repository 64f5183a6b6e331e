/*
 * Abstract fragment whose view is an empty red LinearLayout, while subclasses supply the
 * ServerConnectionPreferences through getPreferences.
 */
package net.dorrobex.appslib.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.dorrobex.appslib.fragment.base.LibBaseFragment;
import net.dorrobex.appslib.util.ServerConnectionPreferences;

public abstract class ServerChangeFragment extends LibBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = new LinearLayout(inflater.getContext());
        v.setBackgroundColor(Color.RED);
        // A width and height of 0 pixels, so under these params the red background covers no area.
        v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return v;
    }

    protected abstract ServerConnectionPreferences getPreferences();
}
