/*
 * Empty abstract support-library Fragment that the library's fragments extend.
 */
package net.dorrobex.appslib.fragment.base;

import android.support.v4.app.Fragment;

public abstract class LibBaseFragment extends Fragment {
}
