/*
 * Builds UserSettings on the application context, so the factory never keeps a caller's
 * shorter-lived context.
 */
package net.dorrobex.misyren_motorist.bluetooth;

import android.content.Context;

public class UserSettingsFactory {
    private final Context context;

    public UserSettingsFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public UserSettings create() {
        return new UserSettingsImpl(context);
    }
}
