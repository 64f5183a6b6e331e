/*
 * apply() is the only entry point. Outside API levels 16 to 18 it returns at once. Otherwise it
 * first seeds the native OpenSSL generator through reflection, with 1024 bytes from readUrandom
 * plus a native load of the device file. It then makes sure the first provider listed for
 * SecureRandom.SHA1PRNG is a UrandomProvider. That provider names UrandomSpi, which answers each
 * bytes or seed request with a fresh readUrandom call.
 */
package net.dorrobex.appslib.security;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Fixes the weak default PRNG of Android 4.1 to 4.3 (API 16 to 18): seeds OpenSSL's generator from
 * /dev/urandom and installs a SecureRandom provider, ahead of all others, that reads
 * /dev/urandom. Newer versions need neither, and apply() leaves them alone.
 */
final class PRNGFixes {

    private static final int FIRST_AFFECTED = 16;
    private static final int LAST_AFFECTED = 18;
    private static final File URANDOM = new File("/dev/urandom");

    private PRNGFixes() {
    }

    static void apply() {
        if (Build.VERSION.SDK_INT < FIRST_AFFECTED || Build.VERSION.SDK_INT > LAST_AFFECTED) {
            return;
        }
        seedOpenSsl();
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        // getProviders returns null when no provider offers the algorithm. A second apply() finds
        // ours at position 1 and skips the insert, so providers are not stacked.
        if (providers == null || providers.length == 0 || !(providers[0] instanceof UrandomProvider)) {
            Security.insertProviderAt(new UrandomProvider(), 1);
        }
    }

    private static void seedOpenSsl() {
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, (Object) readUrandom(1024));
            nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
                    .invoke(null, URANDOM.getPath(), 1024L);
        } catch (Exception e) {
            // Any reflective failure, including an absent class or method, leaves apply() as an
            // unchecked SecurityException.
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }

    private static byte[] readUrandom(int count) {
        byte[] bytes = new byte[count];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(URANDOM));
            try {
                // readFully fills the whole array or throws EOFException, an IOException, so
                // partly filled bytes are never returned.
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new SecurityException("Failed to read " + URANDOM, e);
        }
        return bytes;
    }

    private static final class UrandomProvider extends Provider {
        UrandomProvider() {
            super("LinuxPRNG", 1.0, "SecureRandom reading /dev/urandom");
            // The framework creates the service from this class name, so UrandomSpi stays public
            // with a no-argument constructor.
            put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    /**
     * Seeds given by callers are ignored: /dev/urandom is seeded by the kernel.
     */
    public static final class UrandomSpi extends SecureRandomSpi {
        @Override
        protected void engineSetSeed(byte[] seed) {
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            System.arraycopy(readUrandom(bytes.length), 0, bytes, 0, bytes.length);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return readUrandom(numBytes);
        }
    }
}
