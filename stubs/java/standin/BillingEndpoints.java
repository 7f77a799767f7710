package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in of the billing servers, under /billing: the pay proxy (/billing/v1/regist issues a
 * transaction id and remembers it, /billing/v1/verify answers per transaction it issued), the SKU
 * server (/billing/product/..., from billing/products.json), the log collector (/billing/log) and
 * the self-pay page (/billing/refund/main). The SKU host is reached over https: skuHost() starts a
 * TLS front (a key made by keytool at its first use) that passes each request on to this server.
 */
public final class BillingEndpoints {
    /** Verify result per purchase: 0 verified now, 2 verified before, 1 not issued here, 3 other product. */
    private static final Map<Long, String[]> issued = new HashMap<>();  // tid -> {productId, "verified" or null}
    private static long lastTid = 0;
    private static int refusedVerifies = 0;

    private static HttpsServer skuFront;
    private static SSLContext skuContext;
    private static volatile LocalServer skuBackend;

    private BillingEndpoints() {
    }

    static void register(LocalServer server) {
        server.handle("/billing/v1/regist", (exchange, request) -> regist(exchange, request));
        server.handle("/billing/v1/verify", (exchange, request) -> verify(exchange, request));
        server.handle("/billing/product/", (exchange, request) -> {
            boolean custom = request.path.startsWith("/billing/product/product_list_custom");
            LocalServer.respond(exchange, 200, "application/json", products().getAsJsonArray(custom ? "custom" : "products").toString());
        });
        server.handle("/billing/log", (exchange, request) -> LocalServer.respond(exchange, 200, "application/json", "{}"));
        server.handle("/billing/refund/main", (exchange, request) ->
                LocalServer.respond(exchange, 200, "text/html", LocalServer.data("billing/refund.html")));
    }

    /** The next count verify requests are answered 503 (the pay proxy is unavailable). */
    public static synchronized void refuseVerifies(int count) {
        refusedVerifies = count;
    }

    private static void regist(HttpExchange exchange, LocalServer.Request request) throws Exception {
        Map<String, String> form = form(request.body);
        JsonObject data = products();
        JsonObject product = product(data, form.get("itemId"));
        if (product == null || isEmpty(form.get("gameCode")) || isEmpty(form.get("userKey"))) {
            LocalServer.respond(exchange, 200, "application/json", "{\"resCode\":101,\"resMsg\":\"unknown product or user\"}");
            return;
        }

        // The first digit tells the flow: 6 deep link, 5 self-pay (anti-fraud), 1 any other.
        String mode = form.get("modeFlag");
        long prefix = "DL".equals(mode) ? 6 : "FR".equals(mode) ? 5 : 1;
        long tid;
        synchronized (BillingEndpoints.class) {
            tid = prefix * 1000000000L + (++lastTid);
            issued.put(tid, new String[] {product.get("PRODUCT_CODE").getAsString(), null});
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resCode", 0);
        answer.addProperty("transactionId", String.valueOf(tid));
        answer.add("applicationId", data.get("applicationId"));
        answer.add("productId", product.get("PRODUCT_CODE"));
        answer.add("amount", product.get("AMOUNT"));
        answer.add("provideTypeCd", product.get("PROVIDE_TYPE_CD"));
        LocalServer.respond(exchange, 200, "application/json", answer.toString());
    }

    private static void verify(HttpExchange exchange, LocalServer.Request request) throws Exception {
        synchronized (BillingEndpoints.class) {
            if (refusedVerifies > 0) {
                refusedVerifies--;
                LocalServer.respond(exchange, 503, "text/plain", "unavailable");
                return;
            }
        }

        JsonArray purchases;
        try {
            purchases = JsonParser.parseString(form(request.body).get("purchases")).getAsJsonArray();
        } catch (Exception e) {
            LocalServer.respond(exchange, 200, "application/json", "{\"resCode\":101,\"resMsg\":\"no purchases\"}");
            return;
        }
        JsonArray results = new JsonArray();
        for (int i = 0; i < purchases.size(); i++) {
            JsonObject purchase = purchases.get(i).getAsJsonObject();
            long tid = purchase.has("transactionId") ? purchase.get("transactionId").getAsLong() : 0;
            String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
            int result;
            synchronized (BillingEndpoints.class) {
                String[] transaction = issued.get(tid);
                if (transaction == null) {
                    result = 1;
                } else if (!transaction[0].equals(productId)) {
                    result = 3;
                } else if (transaction[1] != null) {
                    result = 2;
                } else {
                    transaction[1] = "verified";
                    result = 0;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("transactionId", String.valueOf(tid));
            row.addProperty("result", result);
            results.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resCode", 0);
        answer.add("results", results);
        LocalServer.respond(exchange, 200, "application/json", answer.toString());
    }

    /**
     * Host and port ("127.0.0.1:port") of the SKU server's https front, which passes requests on
     * to /billing/... of the given server. One front serves the whole process (the SDK keeps the
     * SKU host it read first); each call points it at the given server.
     */
    public static synchronized String skuHost(LocalServer server) throws Exception {
        skuBackend = server;
        if (skuFront == null) {
            char[] password = UUID.randomUUID().toString().toCharArray();
            File dir = Files.createTempDirectory("standin-sku").toFile();
            File store = new File(dir, "sku.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "sku", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(password), "-keypass", new String(password)).inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IllegalStateException("keytool failed");

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            skuContext = SSLContext.getInstance("TLS");
            skuContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            skuFront = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            skuFront.setHttpsConfigurator(new HttpsConfigurator(skuContext));
            skuFront.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server-sku");
                t.setDaemon(true);
                return t;
            }));
            skuFront.createContext("/", BillingEndpoints::passOn);
            skuFront.start();
        }
        return "127.0.0.1:" + skuFront.getAddress().getPort();
    }

    /** A TLS context that trusts the SKU front's certificate (and holds its key); null before skuHost. */
    public static synchronized SSLContext skuTrust() {
        return skuContext;
    }

    private static void passOn(HttpExchange exchange) {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            URL url = new URL(skuBackend.url() + "/billing" + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(exchange.getRequestMethod());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null)
                connection.setRequestProperty("Content-Type", type);
            byte[] body = LocalServer.readAll(exchange.getRequestBody());
            if (body.length > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] answer = in == null ? new byte[0] : LocalServer.readAll(in);
            exchange.getResponseHeaders().set("Content-Type", String.valueOf(connection.getContentType()));
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static JsonObject products() throws Exception {
        return JsonParser.parseString(LocalServer.data("billing/products.json")).getAsJsonObject();
    }

    private static JsonObject product(JsonObject data, String productCode) {
        for (String list : new String[] {"products", "custom"}) {
            for (JsonElement row : data.getAsJsonArray(list)) {
                if (row.getAsJsonObject().get("PRODUCT_CODE").getAsString().equals(productCode))
                    return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
