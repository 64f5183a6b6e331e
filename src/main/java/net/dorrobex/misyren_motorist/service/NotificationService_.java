/*
 * Subclass of NotificationService that is the component actually bound; intent(context) returns a
 * builder whose intents target this subclass.
 */
package net.dorrobex.misyren_motorist.service;

public final class NotificationService_
    extends NotificationService
{


    public static NotificationService_.IntentBuilder_ intent(android.content.Context context) {
        return new NotificationService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ServiceIntentBuilder<NotificationService_.IntentBuilder_>
    {

        public IntentBuilder_(android.content.Context context) {
            super(context, net.dorrobex.misyren_motorist.service.NotificationService_.class);
        }

    }

}
