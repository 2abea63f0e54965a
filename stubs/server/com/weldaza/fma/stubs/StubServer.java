/*
 * Replacement server for the tests and the start (not part of the app): the in-process HTTP server
 * on localhost:8765 that stands in for the SOAP, JSON and rewards back ends, with its state in memory.
 */
package com.weldaza.fma.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server for the tests and the start (not part of the app): one in-process HTTP server
 * on localhost:{@value #PORT}, the port the shipped fma.properties names, standing in for the
 * app's three back ends. {@link SoapService} answers the SOAP paths ({@code /mbo/0_5/*.asmx}),
 * {@link JsonService} the JSON paths ({@code /fma/...}), the rewards paths ({@code /pkv/...}) and
 * the small web pages ({@code /web/...}, {@code /fma/mobileapp/*.html}).
 * <p>
 * The state lives in memory as the JSON tree of {@code stubs/seed.json} (path overridable with the
 * system property {@code fma.stubs.seed}), read again by {@link #reset()}. Every answer is
 * computed from that state and the requests change it (bookings, purchases, redeems...).
 * <p>
 * Card payments go to a billing stand-in that declines them until a test calls
 * {@link #setCardPaymentsAccepted(boolean)}; {@link #reset()} declines them again.
 */
public final class StubServer implements HttpHandler {

    /** The port of the shipped base URIs. */
    public static final int PORT = 8765;

    /**
     * Key under which the JDK server object is kept in the system properties, so that a copy of
     * this class loaded by another test class loader takes over the bound port instead of failing.
     */
    private static final String SHARED_SERVER_KEY = "com.weldaza.fma.stubs.httpServer";

    /** A seed date: a day offset from today and an optional time, e.g. "+3d 07:00". */
    private static final Pattern SEED_DATE = Pattern.compile("([+-]\\d+)d(?: (\\d\\d):(\\d\\d))?");

    /** A seed time in minutes from now, e.g. "+10m" (whole minutes). */
    private static final Pattern SEED_MINUTES = Pattern.compile("([+-]\\d+)m");

    private static StubServer instance;

    private final HttpServer httpServer;
    final SoapService soap = new SoapService(this);
    private final JsonService json = new JsonService(this);

    /** The seed tree, changed by the requests. */
    JSONObject data;
    private boolean cardPaymentsAccepted;
    private volatile boolean offline;
    private int nextId;

    private StubServer(HttpServer httpServer) {
        this.httpServer = httpServer;
        load();
    }

    /**
     * Starts the server on localhost, or returns the running one.
     *
     * @return the running server
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                Map<Object, Object> shared = System.getProperties();
                HttpServer server = (HttpServer) shared.get(SHARED_SERVER_KEY);
                if (server == null) {
                    server = bind();
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread thread = new Thread(r, "replacement-server");
                        thread.setDaemon(true);
                        return thread;
                    }));
                    server.start();
                    shared.put(SHARED_SERVER_KEY, server);
                } else {
                    server.removeContext("/");
                }
                instance = new StubServer(server);
                server.createContext("/", instance);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the replacement server", e);
            }
        }
        return instance;
    }

    /** Binds the port, waiting up to two minutes while another run on this machine holds it. */
    private static HttpServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (attempt == 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reloads the seed and clears the flags (card payments declined again); starts the server
     * when it is not running.
     */
    public static synchronized void reset() {
        start().load();
    }

    /**
     * Stops the server.
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.httpServer.stop(0);
            System.getProperties().remove(SHARED_SERVER_KEY);
            instance = null;
        }
    }

    /**
     * Sets whether the billing stand-in accepts card payments (new or stored card).
     *
     * @param accepted true to accept, false (the default) to decline
     */
    public static synchronized void setCardPaymentsAccepted(boolean accepted) {
        start().cardPaymentsAccepted = accepted;
    }

    boolean isCardPaymentsAccepted() {
        return cardPaymentsAccepted;
    }

    /**
     * Makes the server unreachable, as with no network: each connection is closed unanswered,
     * until it is set back or {@link #reset()}.
     *
     * @param unreachable true to drop every request, false (the default) to answer them
     */
    public static synchronized void setOffline(boolean unreachable) {
        start().offline = unreachable;
    }

    private synchronized void load() {
        String path = System.getProperty("fma.stubs.seed", "stubs/seed.json");
        try {
            data = (JSONObject) resolveDates(new JSONObject(
                    new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
            for (int i = 0; i < data.getJSONArray("gyms").length(); i++) {
                SoapService.prepare(data.getJSONArray("gyms").getJSONObject(i).getJSONObject("site"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the seed " + path, e);
        }
        cardPaymentsAccepted = false;
        offline = false;
        nextId = 20000;
    }

    /** A new id, unique over the whole state. */
    synchronized int newId() {
        return ++nextId;
    }

    /** Replaces the seed date texts of a JSON tree by {@link Date}s. */
    private static Object resolveDates(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, resolveDates(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, resolveDates(array.get(i)));
            }
        } else if (value instanceof String) {
            Matcher m = SEED_DATE.matcher((String) value);
            if (m.matches()) {
                return day(Integer.parseInt(m.group(1)), m.group(2) == null ? "12:00"
                        : m.group(2) + ":" + m.group(3));
            }
            Matcher minutes = SEED_MINUTES.matcher((String) value);
            if (minutes.matches()) {
                long now = System.currentTimeMillis() / 60000L * 60000L;
                return new Date(now + Long.parseLong(minutes.group(1)) * 60000L);
            }
        }
        return value;
    }

    /** Today plus the given days, at the hh:mm time. */
    static Date day(int offset, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The gym of the JSON server with that id, or null. */
    JSONObject gym(String id) {
        return find(data.optJSONArray("gyms"), "id", id);
    }

    /** The gym whose SOAP site (studio) id is that, or null. */
    JSONObject gymBySite(String siteId) {
        return find(data.optJSONArray("gyms"), "studio_id", siteId);
    }

    /** The first object of the array whose key has that value (compared as text), or null. */
    static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    /** A gym's value of a table or setting, falling back on the seed's defaults. */
    Object table(JSONObject site, String name) {
        return site.has(name) ? site.opt(name) : data.optJSONObject("defaults").opt(name);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        Object[] answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                answer = path.startsWith("/mbo/") ? new Object[] {"200", "text/xml; charset=utf-8",
                        soap.answer(new String(body, StandardCharsets.UTF_8))}
                        : json.answer(exchange.getRequestMethod(), path, query,
                                exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Exception e) {
            answer = new Object[] {"500", "text/plain; charset=utf-8", "Replacement server error: " + e};
        }
        if (answer.length > 3) {
            exchange.getResponseHeaders().set("WWW-Authenticate", (String) answer[3]);
        }
        byte[] bytes = answer[2] instanceof byte[] ? (byte[]) answer[2]
                : ((String) answer[2]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (String) answer[1]);
        // no kept-alive connections: a client's pool never outlives a stopped or reset server
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(Integer.parseInt((String) answer[0]), bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
