/*
 * Runs Example.main against the stub server that TestServer starts, and points it at localhost
 * through the example.host property. One test captures standard output and checks the printed
 * sign-on and status lines. The other swaps the process-wide default SSLContext for one that
 * trusts no certificate and expects an SSLException. Both tests undo the global state they change
 * (System.out, the property, the default context) in finally blocks, so later tests see the
 * platform setup.
 */
package net.dorrobex.javacommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import net.dorrobex.stubserver.TestServer;

import org.junit.Test;

public class ExampleTest {

    @Test
    public void exampleSignsOnAndSendsFiveStatusesToTheServer() throws Throwable {
        TestServer.ensureStarted();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before the buffer is read.
        System.setOut(new PrintStream(printed, true));
        System.setProperty("example.host", "localhost");
        try {
            Example.main(new String[0]);
            // Gives output that may arrive after main returns half a second to be printed before
            // System.out is restored.
            Thread.sleep(500);
        } finally {
            System.setOut(stdout);
            System.clearProperty("example.host");
        }
        String log = printed.toString();
        System.out.print(log);
        // (?s) lets .* cross newlines, so the sign-on line may sit anywhere in the log.
        assertTrue(log, log.matches("(?s).*responder \\d+ sign-on: version 1.*"));
        // Splitting on the marker gives one more piece than there are occurrences when text
        // follows the last one, so five status lines give six pieces.
        assertEquals(log, 5, log.split("status: button 1 at ").length - 1);
        assertTrue(log, log.contains("at 79.0,49.0 ") && log.contains("at 81.0,47.0 "));
    }

    @Test
    public void exampleRefusesAServerWhoseCertificateItDoesNotTrust() throws Throwable {
        TestServer.ensureStarted();
        KeyStore none = KeyStore.getInstance("PKCS12");
        // The PKCS12 store is loaded empty, with a null stream and password, so the trust manager
        // built from it accepts no certificate.
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, trust.getTrustManagers(), null);
        // Keeps the platform default so the finally block can put it back for other tests.
        SSLContext platform = SSLContext.getDefault();
        SSLContext.setDefault(trustsNothing);
        System.setProperty("example.host", "localhost");
        try {
            Example.main(new String[0]);
            // fail throws AssertionError, which the SSLException catch does not swallow.
            fail("signed on to a server with an unknown certificate");
        } catch (SSLException expected) {
        } finally {
            SSLContext.setDefault(platform);
            System.clearProperty("example.host");
        }
    }
}
