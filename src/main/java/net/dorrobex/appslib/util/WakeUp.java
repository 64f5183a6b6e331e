/*
 * Singleton whose wakeUp does nothing; i() returns the one shared instance.
 */
package net.dorrobex.appslib.util;

import android.app.Activity;

public class WakeUp {
    private static WakeUp instance = new WakeUp();

    public static WakeUp i(){return instance;}

    private WakeUp(){}

    @SuppressWarnings("unused")
    public void wakeUp(Activity activity) {
        //noop
    }

}
