/*
 * Base activity that calls the WakeUp singleton's wakeUp with itself every time the activity
 * starts.
 */
package net.dorrobex.appslib;

import android.support.v7.app.AppCompatActivity;

import net.dorrobex.appslib.util.WakeUp;

public abstract class LibBaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        WakeUp.i().wakeUp(this);
    }


}
