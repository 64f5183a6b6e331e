/*
 * Keeps an ongoing status notification showing whether in-vehicle activity was recognized and
 * which configured Bluetooth devices are connected, and holds the service in the foreground while
 * it shows. A binder client calls start() to post the bare notification, setNotification() to
 * rebuild it on each state change, and stop() to leave the foreground and remove it. Each
 * setNotification call also replaces the user-message processor with one for the chosen playback
 * mode.
 */
package net.dorrobex.misyren_motorist.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.util.Collections;
import java.util.Set;

import net.dorrobex.appslib.message_processing.MessageProcessor;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.message_processing.UserMessageProcessors;

import org.androidannotations.annotations.EService;

@EService
public class NotificationService extends Service {

    private static final BRLog log = new BRLog("NotificationService");

    /**
     * Carried across setNotification calls: each call passes the current processor in and stores
     * the one returned for the new mode, and it is null before the first call.
     */
    private MessageProcessor<UserActiveMessage, ?> mUserMessageProcessor;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder on each call, and that binder's constructor fetches the
        // notification manager from this service.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

        /**
         * notify, startForeground and cancel all use this id, so each update replaces the one
         * notification instead of adding another.
         */
        private static final int NOTE_ID = 47843;

        private NotificationManager noteMan;

        public LocalBinder() {
            noteMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        public void start() {
            // With no recognition and no devices, the text is only the header line and the
            // playback mode falls to NO_BT.
            setNotification(false, Collections.<DeviceSettings>emptySet());
        }

        public void setNotification(boolean activityRecognized, Set<DeviceSettings> devices) {
            StringBuilder longText = new StringBuilder(getString(R.string.note_connected_content_short))
                    .append('\n');
            // first tracks whether any item line follows the header, so items after the first get
            // a leading newline; recognized with devices A and B gives four lines: header,
            // in-vehicle, A, B.
            boolean first = true;
            if (activityRecognized) {
                first = false;
                longText.append(NotificationService.this.getText(R.string.note_in_vehicle));
            }
            for (DeviceSettings device : devices) {
                String formattedDevice = NotificationService.this.getString(R.string.note_device_fmt, device.name());
                if (!first) longText.append('\n');
                else first = false;
                longText.append(formattedDevice);
            }

            DeviceSettings.PlayBackMode mode;
            // Only a single device decides the mode; zero or several devices fall back to NO_BT.
            if (devices.size() == 1) {
                mode = devices.iterator().next().mode();
            } else {
                if (devices.size() > 1) {
                    log.w("Multiple devices, defaulting to NO_BT");
                }
                mode = DeviceSettings.PlayBackMode.NO_BT;
            }
            mUserMessageProcessor = UserMessageProcessors.activeMessageMessageProcessorChangeMode(
                    NotificationService.this, mUserMessageProcessor, mode);

            Notification notification = new NotificationCompat.Builder(NotificationService.this)
                    .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                    .setContentTitle(getText(R.string.note_connected_title))
                    .setContentText(getString(R.string.note_connected_content_short))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(longText))
                    .setOngoing(true)
                    .build();

            noteMan.notify(NOTE_ID, notification);
            NotificationService.this.startForeground(NOTE_ID, notification);
        }

        public void stop() {
            // false keeps the notification while leaving the foreground, and cancel then removes
            // it.
            NotificationService.this.stopForeground(false);
            noteMan.cancel(NOTE_ID);
        }
    }

}
