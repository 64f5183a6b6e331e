/*
 * Placeholder activity whose constructor always throws, so any attempt to create it fails with
 * UnsupportedOperationException.
 */
package net.dorrobex.misyren_motorist.activities;

import android.annotation.SuppressLint;

import net.dorrobex.misyren_motorist.activities.base.BaseActivity;

import org.androidannotations.annotations.EActivity;

@SuppressLint("Registered")
@EActivity
public class DebugActivity extends BaseActivity {

    public DebugActivity() {
        throw new UnsupportedOperationException("you're not running me in a release.");
    }
}
