/*
 * Stand-in for the protocol and HTTPS server (not the real server): a small working replacement
 * for this machine only, written from the app's and Example's code.
 */
package net.dorrobex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.dorrobex.javacommon.encoding.DataDecoder;
import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.encoding.DataInputStreamDecoder;
import net.dorrobex.javacommon.encoding.DataOutputStreamEncoder;

/**
 * Listens on 127.0.0.1 only: TLS on 9998 (motorists) and 9999 (responders), HTTPS on 8443. It
 * answers a motorist's sign-on with the tile message naming the collection in tiles.json,
 * remembers each motorist's reported tile, and relays each responder status as an active message
 * to the motorists whose tile holds the responder's position. Every message it decodes is
 * printed. Its files (server.p12, tiles.json, alert.wav) are read from the stub.dir setting,
 * stubs/server by default.
 */
public final class StubServer {

    static final int MOTORIST_PORT = 9998;
    static final int RESPONDER_PORT = 9999;
    static final int HTTPS_PORT = 8443;

    // Message ids and the protocol version of the javacommon wire format.
    private static final short RESPONDER_SIGN_ON = 0x01;
    private static final short RESPONDER_STATUS = 0x03;
    private static final short USER_SIGN_ON = 0x41;
    private static final short USER_TILE_SET = 0x42;
    private static final short USER_STATUS = 0x43;
    private static final short USER_ACTIVE_MSG = 0x44;

    // The zone sent with each relayed status: 2 km to the north, 3 km wide.
    private static final int TEARDROP_LENGTH_HM = 20;
    private static final int TEARDROP_RADIUS_HM = 30;
    private static final int TEARDROP_DEG_FROM_NORTH = 0;

    private final File dir;
    private final JsonObject collection;
    private final Map<Integer, Motorist> motorists = new ConcurrentHashMap<>();
    private final AtomicInteger motoristCount = new AtomicInteger();
    private final AtomicInteger messageCount = new AtomicInteger();

    StubServer(File dir) throws IOException {
        this.dir = dir;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "tiles.json")),
                StandardCharsets.UTF_8)) {
            collection = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        new StubServer(new File(System.getProperty("stub.dir", "stubs/server"))).start();
        System.out.println("stub server: TLS " + MOTORIST_PORT + " (motorists), " + RESPONDER_PORT
                + " (responders), HTTPS " + HTTPS_PORT + " on 127.0.0.1");
    }

    void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByName("127.0.0.1");
        listen(tls.getServerSocketFactory().createServerSocket(MOTORIST_PORT, 50, local), true);
        listen(tls.getServerSocketFactory().createServerSocket(RESPONDER_PORT, 50, local), false);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/tilesetcollection/", this::tileSetCollection);
        https.createContext("/audio", this::audio);
        https.start();
    }

    private void listen(final ServerSocket server, final boolean motorist) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket, motorist));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    System.out.println("accept failed: " + e);
                    return;
                }
            }
        }, motorist ? "motorists" : "responders");
        accept.start();
    }

    private void serve(Socket socket, boolean motorist) {
        try (Socket s = socket) {
            DataDecoder decoder = new DataInputStreamDecoder(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            if (motorist) {
                serveMotorist(decoder, out);
            } else {
                serveResponder(decoder);
            }
        } catch (IOException | DataEncodingException e) {
            System.out.println((motorist ? "motorist" : "responder") + " connection ended: " + e.getMessage());
        }
    }

    private void serveMotorist(DataDecoder decoder, OutputStream out) throws DataEncodingException, IOException {
        Motorist motorist = new Motorist(motoristCount.incrementAndGet(), out);
        try {
            while (true) {
                short id = decoder.readU8();
                if (id == USER_SIGN_ON) {
                    short version = decoder.readU8();
                    int appId = decoder.readU24();
                    System.out.println("motorist " + motorist.number + " sign-on: version " + version + ", app " + appId);
                    motorists.put(motorist.number, motorist);
                    synchronized (motorist) {
                        motorist.encoder.writeU8(USER_TILE_SET);
                        motorist.encoder.writeU24(0);
                        motorist.encoder.writeU24(collection.get("id").getAsInt());
                        out.flush();
                    }
                } else if (id == USER_STATUS) {
                    motorist.tile = decoder.readU24();
                    System.out.println("motorist " + motorist.number + " status: tile " + motorist.tile);
                } else {
                    throw new DataEncodingException("unknown motorist message " + id);
                }
            }
        } finally {
            motorists.remove(motorist.number);
        }
    }

    private void serveResponder(DataDecoder decoder) throws DataEncodingException, IOException {
        int event = messageCount.incrementAndGet();
        int subEvent = 0;
        while (true) {
            short id = decoder.readU8();
            if (id == RESPONDER_SIGN_ON) {
                System.out.println("responder " + event + " sign-on: version " + decoder.readU16());
            } else if (id == RESPONDER_STATUS) {
                short button = decoder.readU8();
                int latSeconds = decoder.readS24();
                int lngSeconds = decoder.readS24();
                long time = decoder.readS64();
                double lat = latSeconds / 3600d;
                double lng = lngSeconds / 3600d;
                System.out.println("responder " + event + " status: button " + button + " at " + lat + "," + lng
                        + " time " + new Date(time));
                relay(event, subEvent++ & 0xFF, latSeconds, lngSeconds, lat, lng);
            } else {
                throw new DataEncodingException("unknown responder message " + id);
            }
        }
    }

    /**
     * The message number is the responder connection's number, so one responder's statuses are one
     * message to the app.
     */
    private void relay(int msgNum, int subEvent, int latSeconds, int lngSeconds, double lat, double lng) {
        for (Motorist m : motorists.values()) {
            if (m.tile == null || !tileHolds(m.tile, lat, lng)) {
                continue;
            }
            try {
                synchronized (m) {
                    DataEncoder e = m.encoder;
                    e.writeU8(USER_ACTIVE_MSG);
                    e.writeS24(latSeconds);
                    e.writeS24(lngSeconds);
                    e.writeU8((short) TEARDROP_LENGTH_HM);
                    e.writeU16(TEARDROP_RADIUS_HM);
                    e.writeU16(TEARDROP_DEG_FROM_NORTH);
                    e.writeU24(msgNum);
                    e.writeU24(msgNum);
                    e.writeU8((short) subEvent);
                    m.out.flush();
                }
                System.out.println("active message " + msgNum + "." + subEvent + " sent to motorist " + m.number);
            } catch (DataEncodingException | IOException e) {
                System.out.println("relay to motorist " + m.number + " failed: " + e.getMessage());
            }
        }
    }

    /**
     * Whether a cell of the tile holds the position, cells laid out as the app lays them: from the
     * set's north-west origin, cell sizes in arc-seconds, edges included.
     */
    boolean tileHolds(int tileNumber, double lat, double lng) {
        for (JsonElement s : collection.getAsJsonArray("tileSets")) {
            JsonObject set = s.getAsJsonObject();
            double width = set.get("cellWidth").getAsInt() / 3600d;
            double height = set.get("cellHeight").getAsInt() / 3600d;
            for (JsonElement t : set.getAsJsonArray("tiles")) {
                if (t.getAsJsonObject().get("id").getAsInt() != tileNumber) {
                    continue;
                }
                for (JsonElement c : t.getAsJsonObject().getAsJsonArray("cells")) {
                    double north = set.get("originLat").getAsDouble() - c.getAsJsonObject().get("south").getAsInt() * height;
                    double west = set.get("originLng").getAsDouble() + c.getAsJsonObject().get("east").getAsInt() * width;
                    if (lat <= north && lat >= north - height && lng >= west && lng <= west + width) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void tileSetCollection(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        JsonElement body = null;
        if (path.length == 3 && path[2].equals(collection.get("id").getAsString())) {
            body = collection;
            if (query != null && query.startsWith("tileset_locationid=")) {
                body = null;
                for (JsonElement set : collection.getAsJsonArray("tileSets")) {
                    if (set.getAsJsonObject().get("locationId").getAsString().equals(query.substring(19))) {
                        body = set;
                    }
                }
            }
        }
        System.out.println("GET " + exchange.getRequestURI() + (body == null ? " -> 404" : ""));
        reply(exchange, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void audio(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        try {
            int bid = Integer.parseInt(query.substring(query.indexOf("bid=") + 4));
            if (bid >= 1 && bid <= messageCount.get()) {
                body = Files.readAllBytes(new File(dir, "alert.wav").toPath());
            }
        } catch (RuntimeException e) {
            // no or bad number: not found
        }
        System.out.println("GET " + exchange.getRequestURI() + (body == null ? " -> 404" : ""));
        reply(exchange, body, "audio/wav");
    }

    private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static final class Motorist {
        final int number;
        final OutputStream out;
        final DataEncoder encoder;
        volatile Integer tile;

        Motorist(int number, OutputStream out) {
            this.number = number;
            this.out = out;
            this.encoder = new DataOutputStreamEncoder(out);
        }
    }

}
