package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in of the outside servers the app talks to (the SDK's config, auth, log and screen servers,
 * billing, the crash reporter, the push server, analytics): one small HTTP server on 127.0.0.1,
 * started by the tests and by the start command. Each area adds its endpoints in its own
 * *Endpoints class; the server keeps every request it gets so that a run can read back what arrived.
 */
public final class LocalServer {
    /** One request as it arrived; a gzip body is kept unzipped. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final HttpServer http;
    private final List<Request> requests = new ArrayList<>();

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server with every area's endpoints; port 0 takes a free port. */
    public static LocalServer start(int port) throws IOException {
        LocalServer server = new LocalServer(port);
        SdkEndpoints.register(server);
        SessionEndpoints.register(server);
        SocialEndpoints.register(server);
        ScreenEndpoints.register(server);
        ShopEndpoints.register(server);
        CrashEndpoints.register(server);
        BillingEndpoints.register(server);
        PlatformEndpoints.register(server);
        AnalyticsEndpoints.register(server);
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and a
        // server a run leaves open doesn't keep the JVM alive.
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a handler for a path prefix; the request is kept before the handler runs. */
    public void handle(String path, Handler handler) {
        http.createContext(path, exchange -> {
            try {
                Request request = keep(exchange);
                handler.handle(exchange, request);
            } catch (Exception e) {
                e.printStackTrace();
                respond(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** Adds a plain HttpHandler (no request kept). */
    public void handleRaw(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public interface Handler {
        void handle(HttpExchange exchange, Request request) throws Exception;
    }

    /** Every request kept so far whose path starts with the prefix, oldest first. */
    public synchronized List<Request> received(String pathPrefix) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    private Request keep(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase().contains("gzip") && raw.length > 0) {
            raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                new String(raw, StandardCharsets.UTF_8));
        synchronized (this) {
            requests.add(request);
        }
        return request;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void respond(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A data file shipped in stubs/resources/standin/, as text. */
    public static String data(String name) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A query or form body as decoded fields ("a=1&b" gives a=1 and b=""); none for null or "". */
    public static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Text put into a stand-in HTML page as text. */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Starts the server on the given port (default 0) and runs until stopped. */
    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("local stand-in server on " + server.url());
        Thread.currentThread().join();
    }
}
