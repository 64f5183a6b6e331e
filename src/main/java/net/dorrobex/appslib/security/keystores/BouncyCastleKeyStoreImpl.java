/*
 * Fallback key store in the Bouncy Castle BKS format, kept in keys.bks under the app's files
 * directory. load reads the file into memory once, or creates an empty store when the file is
 * absent. The inherited setters change the in-memory store, and save writes the whole store back
 * over the file. load, save and reset are synchronized on the instance.
 */
package net.dorrobex.appslib.security.keystores;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

class BouncyCastleKeyStoreImpl extends DorrobexKeyStore {
    private static final String BOUNCY_KEY_STORE = "BKS";
    private final File mKeyStoreFile;
    private KeyStore mKeyStore;

    /**
     * The same array is used to read and write the file and to protect private key entries,
     * through getProtectionParam and getPassword.
     */
    private static final char[] PASSWORD = "".toCharArray();

    BouncyCastleKeyStoreImpl(Context context) {
        mKeyStoreFile = new File(context.getFilesDir(), "keys.bks");
    }

    @Override
    protected KeyStore.ProtectionParameter getProtectionParam() {
        return new KeyStore.PasswordProtection(PASSWORD);
    }

    @Override
    protected char[] getPassword() {
        return PASSWORD;
    }

    @Override
    public synchronized void load() throws GeneralSecurityException {
        if (mKeyStore == null) {
            // The provider instance is passed directly, so BKS is obtained without registering
            // Bouncy Castle in the global provider list.
            mKeyStore = KeyStore.getInstance(BOUNCY_KEY_STORE, new BouncyCastleProvider());

            InputStream in = null;
            try {
                if (!mKeyStoreFile.exists()) {
                    mKeyStore.load(null, null);
                } else {
                    in = new FileInputStream(mKeyStoreFile);
                    mKeyStore.load(in, PASSWORD);
                }
            } catch (IOException e) {
                // File read errors are rethrown as GeneralSecurityException, so callers handle one
                // exception type.
                throw new GeneralSecurityException(e);
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public synchronized void save() throws GeneralSecurityException {
        try {
            // FileOutputStream truncates any existing file, so each save replaces the file on disk
            // with the full in-memory contents.
            OutputStream out = new FileOutputStream(mKeyStoreFile);
            try {
                mKeyStore.store(out, PASSWORD);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new GeneralSecurityException("error saving keystore", e);
        }
    }

    @Override
    public synchronized void reset() throws GeneralSecurityException {
        super.reset();
        // The parent has already cleared and saved the store; after that the file itself is
        // removed, and a failed delete is reported as an error.
        if (!mKeyStoreFile.delete()) {
            throw new GeneralSecurityException("unable to delete file " + mKeyStoreFile);
        }
    }

    @Override
    protected KeyStore getKeyStore() {
        return mKeyStore;
    }
}
