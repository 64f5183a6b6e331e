/*
 * Reacts to the boot completed broadcast by writing one log line in bootComplete.
 */
package net.dorrobex.misyren_motorist.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dorrobex.appslib.util.BRLog;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

@EReceiver
public class BootCompletedReceiver extends BroadcastReceiver {
    BRLog log = new BRLog("BootCompletedReceiver");

    /**
     * Takes no arguments, so no intent extras are read; its only effect is a single error-level
     * log entry.
     */
    @ReceiverAction(Intent.ACTION_BOOT_COMPLETED)
    protected void bootComplete() {

        log.e("on boot complete");

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
