/*
 * Lazily creates an AppCompatDelegate and forwards content setting, view lookup and lifecycle
 * steps to it. In onCreate, the view factory and the delegate's onCreate must run before the
 * superclass call, so that inflated views become AppCompat widgets. Later lifecycle calls forward
 * after the superclass has run.
 */
package net.dorrobex.misyren_motorist.activities.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

/**
 * A PreferenceActivity that gets the AppCompat action bar and widgets through AppCompatDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the delegate because setContentView placed the layout inside the
        // delegate's own decor.
        return getDelegate().findViewById(id);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }
}
