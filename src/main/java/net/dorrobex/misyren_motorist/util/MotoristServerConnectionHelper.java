/*
 * App-specific connection helper: it hands the base helper this app's connection preferences and
 * supplies the platform's default TLS socket factory for its connections.
 */
package net.dorrobex.misyren_motorist.util;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;

import net.dorrobex.appslib.util.ServerConnectionHelper;

public class MotoristServerConnectionHelper extends ServerConnectionHelper {

    public MotoristServerConnectionHelper(Context context) {
        super(context, new MotoristServerConnectionPreferences(context));
    }

    @Override
    public synchronized SSLSocketFactory createSSLSocketFactory() throws GeneralSecurityException {
        // The process-wide default factory is returned as is, so no custom key or trust material
        // is set up here.
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

}
