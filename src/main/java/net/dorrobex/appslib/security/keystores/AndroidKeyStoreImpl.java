/*
 * Key store backed by the platform AndroidKeyStore provider. It is loaded lazily once, and save
 * does nothing because the platform store keeps its entries itself.
 */
package net.dorrobex.appslib.security.keystores;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

class AndroidKeyStoreImpl extends DorrobexKeyStore {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private KeyStore mKeyStore;

    @Override
    public synchronized void load() throws GeneralSecurityException {
        if (mKeyStore == null) {
            mKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            try {
                // Loading the AndroidKeyStore takes no stream and no password; it only initializes
                // the store in place.
                mKeyStore.load(null, null);
            } catch (IOException e) {
                // no i/o is carried out!
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void save() {
    }

    @Override
    protected KeyStore getKeyStore() {
        return mKeyStore;
    }
}
