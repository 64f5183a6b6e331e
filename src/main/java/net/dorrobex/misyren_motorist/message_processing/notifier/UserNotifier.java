/*
 * Contract for alerting the user about an active message on a given audio stream.
 */
package net.dorrobex.misyren_motorist.message_processing.notifier;

import android.support.annotation.NonNull;

import net.dorrobex.javacommon.messages.UserActiveMessage;

public interface UserNotifier {
  void notifyUser(@NonNull UserActiveMessage msg, int audioMode);
}
