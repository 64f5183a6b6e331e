/*
 * Opens SSL sockets to the protocol host and port read from the preferences. For every connection
 * it parses the certificate, puts it into the key store as the trusted CA and asks that store for
 * a socket factory. createSSLConnection then opens a socket with keep-alive on. It turns any
 * security failure into an IOException.
 */
package net.dorrobex.appslib.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSocketFactory;

import net.dorrobex.appslib.R;
import net.dorrobex.appslib.security.PRNGPatching;
import net.dorrobex.appslib.security.keystores.DorrobexKeyStore;

/**
 * Opens SSL sockets to the configured protocol server and trusts the certificate read from the raw
 * resource server_dorrobex.
 */
public abstract class ServerConnectionHelper {

    private final ServerConnectionPreferences preferences;
    private final Context context;
    private final DorrobexKeyStore mKeyStore;

    private final BRLog log = new BRLog("ServerConnectionHelper");

    protected ServerConnectionHelper(Context context, ServerConnectionPreferences prefs) {
        // Keeps the application context rather than the caller's, for the lifetime of this helper.
        this.context = context.getApplicationContext();
        preferences = prefs;
        mKeyStore = DorrobexKeyStore.getInstance(context);
    }

    private Certificate getCertificate() throws CertificateException {
        log.d("Getting the certificate...");
        PRNGPatching.patch(context);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // Opened for each call, so every connection, a reconnect too, reads the certificate anew.
        InputStream inputStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.server_dorrobex));
        Certificate crt = certificateFactory.generateCertificate(inputStream);
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        return crt;
    }


    /**
     * Synchronized so that, for calls on this helper, one caller's setCA and createSocketFactory
     * run as a pair and are not interleaved with another caller's certificate.
     */
    public synchronized SSLSocketFactory createSSLSocketFactory() throws GeneralSecurityException {
        Certificate cert = getCertificate();
        mKeyStore.setCA(new KeyStore.TrustedCertificateEntry(cert));

        return mKeyStore.createSocketFactory();
    }

    public Socket createSSLConnection() throws IOException {
        try {
            SSLSocketFactory socketFactory = createSSLSocketFactory();
            // Host and port are read from the preferences on each call, so a changed server
            // applies to the next connection.
            Socket socket = socketFactory.createSocket(preferences.getProtocolServer(), preferences.getProtocolPort());
            socket.setKeepAlive(true);
            log.i("Connected to the server using SSL! :)");
            return socket;
        } catch (GeneralSecurityException e) {
            log.e("Failed!!! Could not create the SSL Socket. :(", e);
            // The security failure is kept as the cause, so callers only need to handle
            // IOException.
            throw new IOException(e);
        }
    }
}
