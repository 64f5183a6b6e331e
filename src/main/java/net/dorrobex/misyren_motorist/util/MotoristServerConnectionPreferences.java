/*
 * App-specific connection preferences whose protocol port comes from the inherited
 * getProtocolPort(int), called with 9998.
 */
package net.dorrobex.misyren_motorist.util;

import android.content.Context;

import net.dorrobex.appslib.util.ServerConnectionPreferences;

public class MotoristServerConnectionPreferences extends ServerConnectionPreferences {

    public MotoristServerConnectionPreferences(Context context) {
        super(context);
    }

    @Override
    public int getProtocolPort() {
        return getProtocolPort(9998);
    }

}
