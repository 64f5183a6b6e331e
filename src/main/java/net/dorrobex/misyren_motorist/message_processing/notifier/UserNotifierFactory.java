/*
 * Builds notifiers from the application context; each create call returns a new UserNotifierImpl
 * with its own replay history.
 */
package net.dorrobex.misyren_motorist.message_processing.notifier;

import android.content.Context;

public class UserNotifierFactory {
  private final Context context;

  public UserNotifierFactory(Context context) {
    this.context = context.getApplicationContext();
  }

  public UserNotifier create(){
    return new UserNotifierImpl(context);
  }
}
