/*
 * Process-wide holder of a CA certificate and a client private key entry, used to build an
 * SSLSocketFactory for mutual TLS. getInstance first patches the PRNG. It then picks the
 * AndroidKeyStore implementation if that store can be opened, and otherwise the Bouncy Castle file
 * store. Each operation calls load before it uses getKeyStore and calls save after it changes the
 * store, so every subclass keeps load idempotent.
 */
package net.dorrobex.appslib.security.keystores;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.dorrobex.appslib.security.PRNGPatching;

public abstract class DorrobexKeyStore {
    private static final String CA_CERT_KEY = "ca";
    private static final String CLIENT_CERT_KEY = "client_crt";
    private static final String CLIENT_CERT_SIGNED_KEY = "client_crt_signed";
    private static DorrobexKeyStore mInstance;


    public static synchronized DorrobexKeyStore getInstance(Context context) {

        if (null == mInstance) {

            // Waits for the PRNG patch to finish before any key store or TLS object is created
            // through this instance.
            PRNGPatching.patch(context);

            try {
                // This trial load only checks that the store is available; the implementation
                // chosen on success loads its own store lazily.
                final KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
                androidKeyStore.load(null, null);
                mInstance = new AndroidKeyStoreImpl();
            } catch (IOException | GeneralSecurityException e) {
                mInstance = new BouncyCastleKeyStoreImpl(context);
            }
        }

        return mInstance;
    }


    /**
     * Deletes every alias in the store and writes the result back; subclasses may add cleanup
     * after this, as the file-based store does.
     */
    public synchronized void reset() throws GeneralSecurityException {
        load();

        final KeyStore keyStore = getKeyStore();
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            keyStore.deleteEntry(alias);
        }

        save();
    }

    /**
     * Null by default, so entries are stored without a password; the file-based subclass overrides
     * both hooks.
     */
    protected KeyStore.ProtectionParameter getProtectionParam() {
        return null;
    }

    protected char[] getPassword() {
        return null;
    }

    public abstract void load() throws GeneralSecurityException;

    public abstract void save() throws GeneralSecurityException;

    /**
     * Stores the CA under a fixed alias and replaces any earlier one, so that certificate alone
     * anchors trust in createSocketFactory.
     */
    public void setCA(KeyStore.TrustedCertificateEntry ca) throws GeneralSecurityException {
        load();
        final KeyStore keyStore = getKeyStore();
        // Trusted certificate entries take no protection; a password here is refused.
        keyStore.setEntry(CA_CERT_KEY, ca, null);
        save();
    }

    public synchronized void setClientCertificate(KeyStore.PrivateKeyEntry key) throws GeneralSecurityException {
        load();
        // Overwrites any earlier client entry under the same alias.
        getKeyStore().setEntry(CLIENT_CERT_KEY, key, getProtectionParam());
        save();
    }

    public synchronized boolean hasClientCertificate() throws GeneralSecurityException {
        load();
        return getKeyStore().containsAlias(CLIENT_CERT_KEY);
    }

    public SSLSocketFactory createSocketFactory() throws GeneralSecurityException {
        load();

        final KeyStore keyStore = getKeyStore();

        final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust comes only from the certificate entries in this store, not from the system store,
        // so the CA set through setCA decides which servers are accepted.
        tmf.init(keyStore);

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        // Key managers read the private key entry with getPassword, which has to match the
        // protection used in setClientCertificate.
        keyManagerFactory.init(keyStore, getPassword());
        // A null SecureRandom lets the SSL context choose its default source.
        sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    protected abstract KeyStore getKeyStore();
}
