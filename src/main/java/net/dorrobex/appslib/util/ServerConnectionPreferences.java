/*
 * Keeps server settings in a private SharedPreferences file. The protocol port default comes from
 * each subclass through getProtocolPort(). The HTTP host falls back to the protocol host, and the
 * HTTP port to 8443. Setters return the value they replace and save with apply().
 */
package net.dorrobex.appslib.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ServerConnectionPreferences {

    private final SharedPreferences sharedPreferences;

    public ServerConnectionPreferences(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("ServerConnectionPreferences",
                Context.MODE_PRIVATE);
    }

    public String getProtocolServer() {
        return sharedPreferences.getString(Keys.protocolServer, "login.server.example");
    }

    public abstract int getProtocolPort();

    /**
     * Helper for subclasses implementing getProtocolPort(): the stored port, or def when none is
     * saved.
     */
    protected int getProtocolPort(int def) {
        return sharedPreferences.getInt(Keys.protocolPort, def);
    }

    public String setProtocolServer(String newValue) {
        String current = getProtocolServer();
        sharedPreferences.edit().putString(Keys.protocolServer, newValue).apply();
        return current;
    }

    public int setProtocolPort(int newValue) {
        // Read through the subclass's getProtocolPort(), so with nothing stored this returns the
        // subclass's default.
        int current = getProtocolPort();
        sharedPreferences.edit().putInt(Keys.protocolPort, newValue).apply();
        return current;
    }

    public String getHttpServer() {
        // Until an HTTP server is saved, this follows the protocol server, including later changes
        // to it.
        return sharedPreferences.getString(Keys.httpServer, getProtocolServer());
    }

    public int getHttpPort() {
        return sharedPreferences.getInt(Keys.httpPort, 8443);
    }

    public String setHttpServer(String newValue) {
        String current = getHttpServer();
        sharedPreferences.edit().putString(Keys.httpServer, newValue).apply();
        return current;
    }

    private interface Keys {
        String protocolServer = "protocol_server";
        String protocolPort = "protocol_port";
        String httpServer = "http_server";
        String httpPort = "http_port";
    }

}
