/*
 * Two Robolectric tests of the key store. One opens TLS connections to a local test server through
 * a connection helper and checks a message round trip. The other stores a key pair from a PKCS12
 * file as CA and client certificate, then checks that reset removes the backing file.
 */
package net.dorrobex.appslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;

import net.dorrobex.appslib.security.keystores.DorrobexKeyStore;
import net.dorrobex.appslib.util.ServerConnectionHelper;
import net.dorrobex.javacommon.encoding.DataInputStreamDecoder;
import net.dorrobex.javacommon.encoding.DataOutputStreamEncoder;
import net.dorrobex.javacommon.messages.UserMessageDecoder;
import net.dorrobex.javacommon.messages.UserMessageFactory;
import net.dorrobex.misyren_motorist.util.MotoristServerConnectionPreferences;
import net.dorrobex.stubserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest {

    @Before
    public void newProcess() throws Exception {
        net.dorrobex.misyren_motorist.Ui.newProcess();
    }

    @Test
    public void helperTrustsTheBundledCertificateThroughTheKeyStore() throws Exception {
        // The test server must be running before createSSLConnection below.
        TestServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        MotoristServerConnectionPreferences prefs = new MotoristServerConnectionPreferences(app);
        // Points the helper at the local test server instead of the configured host.
        prefs.setProtocolServer("localhost");
        // the base class's own factory: the certificate from res/raw set as CA in the key store
        ServerConnectionHelper helper = new ServerConnectionHelper(app, prefs) {
        };
        // try-with-resources closes each socket even when an assertion fails.
        try (Socket socket = helper.createSSLConnection()) {
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            new UserMessageFactory().signOn(51966).writeTo(new DataOutputStreamEncoder(out));
            // The stream is buffered, so without flush the sign-on could stay in the buffer and
            // never reach the server before the read below.
            out.flush();
            InputStream in = socket.getInputStream();
            // The test server answers the sign-on with a tile-set message, whose version must be
            // 7.
            assertEquals(7, new UserMessageDecoder().getUserTileSetMessage(new DataInputStreamDecoder(in))
                    .getTileSetCollectionVersionNumber());
        }
        // a reconnect through the same helper reads the certificate again
        try (Socket again = helper.createSSLConnection()) {
            assertTrue(again.isConnected());
        }
    }

    @Test
    public void keyStoreKeepsTheClientKeyInItsFileUntilReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DorrobexKeyStore store = DorrobexKeyStore.getInstance(app);
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        // The stubs path is relative to the test's working directory.
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            p12.load(in, "changeit".toCharArray());
        }
        KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) p12.getEntry("server",
                new KeyStore.PasswordProtection("changeit".toCharArray()));
        // The same certificate serves as CA and, together with its private key, as the client
        // certificate.
        store.setCA(new KeyStore.TrustedCertificateEntry(key.getCertificate()));
        store.setClientCertificate(key);
        assertTrue(store.hasClientCertificate());
        File file = new File(app.getFilesDir(), "keys.bks");
        assertTrue(file.exists());

        // reset must both forget the client key and delete the keys.bks file.
        store.reset();
        assertFalse(store.hasClientCertificate());
        assertFalse(file.exists());
    }
}
