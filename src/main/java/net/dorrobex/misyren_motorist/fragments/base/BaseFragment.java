/*
 * Adds a short-duration toast helper to the library's fragment base, with the fragment's current
 * activity as context.
 */
package net.dorrobex.misyren_motorist.fragments.base;

import android.widget.Toast;

import net.dorrobex.appslib.fragment.base.LibBaseFragment;

/**
 * Common base of the app's fragments.
 */
public abstract class BaseFragment extends LibBaseFragment {

    public void toast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
