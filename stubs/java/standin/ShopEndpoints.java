package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the servers of the SDK shop screens, at the GMC2 table's URLs: the promotion
 * (pop-up) server, the players' cafe, the custom shop and the virtual ad server. Answers come from the data files
 * in shop/ and from what the request carries; "{base}" in them becomes http://host:port of
 * the request, so the URLs handed out point back here.
 */
final class ShopEndpoints {
    private ShopEndpoints() {
    }

    /** The promotion locations as the session registers them: "slot" 0, 1, 2 is MAIN, EVENT, ETC. */
    static final int PROMOTION_BASE = 10;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    static void register(LocalServer server) {
        // promotions of one location: POST {popupInfoUrl}/v5/marblePop (gameCode, userId,
        // webViewLoc, history=[{seq, dates:[...]}]); a promotion shown maxExposures times or past
        // its end is left out
        server.handle("/promotion/info/v5/marblePop", (exchange, request) -> {
            Map<String, String> fields = LocalServer.params(request.body);
            JsonObject reply = new JsonObject();
            if (isEmpty(fields.get("gameCode")) || isEmpty(fields.get("userId")) || isEmpty(fields.get("webViewLoc"))) {
                reply.addProperty("resCode", -1);
                reply.addProperty("resMsg", "gameCode, userId and webViewLoc are required");
                json(exchange, reply);
                return;
            }
            int location = Integer.parseInt(fields.get("webViewLoc"));
            Map<Integer, Integer> shown = new HashMap<>();
            if (!isEmpty(fields.get("history"))) {
                for (JsonElement e : JsonParser.parseString(fields.get("history")).getAsJsonArray()) {
                    JsonObject h = e.getAsJsonObject();
                    shown.put(h.get("seq").getAsInt(), h.getAsJsonArray("dates").size());
                }
            }
            JsonObject webView = promotions(exchange);
            JsonArray available = new JsonArray();
            for (JsonElement e : webView.getAsJsonArray("webViews")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("webViewLoc").getAsInt() == location
                        && item.get("endDate").getAsLong() > System.currentTimeMillis()
                        && shown.getOrDefault(item.get("seq").getAsInt(), 0) < item.get("maxExposures").getAsInt()) {
                    available.add(item);
                }
            }
            webView.add("webViews", available);
            reply.addProperty("resCode", 0);
            reply.add("webView", webView);
            json(exchange, reply);
        });

        // an image uploaded from the cafe page (multipart field "file"); kept by the server
        server.handle("/cafe/upload", (exchange, request) -> {
            String type = request.header("Content-Type");
            JsonObject reply = new JsonObject();
            boolean multipart = type != null && type.startsWith("multipart/form-data")
                    && request.body.contains("name=\"file\"");
            reply.addProperty("errorCode", multipart ? 0 : -1);
            reply.addProperty("size", request.body.length());
            LocalServer.respond(exchange, multipart ? 200 : 400, "application/json", reply.toString());
        });

        // ads for the player: POST {popupUrl} (gameCode, playerId, market, location, ...); the
        // promotion pages below it
        server.handle("/promotion", (exchange, request) -> {
            if (!request.path.equals("/promotion")) {
                page(exchange, request, request.path.substring(1));
                return;
            }
            Map<String, String> fields = LocalServer.params(request.body);
            JsonObject reply = new JsonObject();
            if (isEmpty(fields.get("gameCode")) || isEmpty(fields.get("playerId"))) {
                reply.addProperty("errorCode", -1);
                reply.addProperty("errorMessage", "gameCode and playerId are required");
            } else {
                JsonObject data = data(exchange, "virtualads.json");
                data.addProperty("personId", "P-" + fields.get("playerId"));
                reply.addProperty("errorCode", 0);
                reply.addProperty("errorMessage", "");
                reply.add("resultData", data);
            }
            json(exchange, reply);
        });

        // pages: {cafeUrl}/gateway/login, {customShopUrl}/<gameCode>, the ad pages
        server.handle("/cafe/", (exchange, request) -> page(exchange, request, request.path.substring(1)));
        server.handle("/customshop/", (exchange, request) -> page(exchange, request, "customshop"));
        server.handle("/virtualad/", (exchange, request) -> page(exchange, request, request.path.substring(1)));
    }

    /**
     * The marble pop-up's promotion list ("webView" of {marblePopUrl}): every promotion with its
     * location and end date, and the time of the answer (exposedDate).
     */
    static JsonObject promotions(HttpExchange exchange) throws IOException {
        JsonObject webView = data(exchange, "promotions.json");
        long now = System.currentTimeMillis();
        for (JsonElement e : webView.getAsJsonArray("webViews")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("webViewLoc", PROMOTION_BASE + item.remove("slot").getAsInt());
            item.addProperty("endDate", now + item.remove("endDays").getAsLong() * DAY_MILLIS);
        }
        webView.addProperty("exposedDate", now);
        return webView;
    }

    private static void page(HttpExchange exchange, LocalServer.Request request, String name) throws IOException {
        JsonObject pages = data(exchange, "pages.json");
        if (!pages.has(name)) {
            LocalServer.respond(exchange, 404, "text/html", "<html><body>no page " + name + "</body></html>");
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        String query = request.query == null ? "" : request.query;
        LocalServer.respond(exchange, 200, "text/html", "<html><head><title>" + page.get("title").getAsString()
                + "</title></head><body>" + page.get("body").getAsString().replace("{query}", LocalServer.escape(query))
                + "</body></html>");
    }

    private static JsonObject data(HttpExchange exchange, String name) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return JsonParser.parseString(LocalServer.data("shop/" + name).replace("{base}", base)).getAsJsonObject();
    }

    private static void json(HttpExchange exchange, JsonObject reply) throws IOException {
        LocalServer.respond(exchange, 200, "application/json", reply.toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
