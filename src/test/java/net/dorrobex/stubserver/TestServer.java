package net.dorrobex.stubserver;

import java.io.File;
import java.net.BindException;

/** Starts the stub server once for the test JVM. */
public final class TestServer {
    private TestServer() {
    }

    public static synchronized void ensureStarted() throws Exception {
        try {
            new StubServer(new File("stubs/server")).start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }
}
