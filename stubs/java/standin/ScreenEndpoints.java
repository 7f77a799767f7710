package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the SDK screens' servers (notice, coupon, customer support, review, exit view,
 * terms and location agreement, self-certification), at the paths the GMC2 URL table
 * (sdk/gmc2/session.json) gives them. Pages are small HTML made from screens/pages.json; the JSON
 * answers come from the data files in screens/ and from what the request carries. "{base}" in the
 * data becomes http://host:port of the request, so the URLs it hands out point back here.
 */
final class ScreenEndpoints {
    private ScreenEndpoints() {
    }

    /** gameCode/playerId pairs whose location agreement was registered. */
    private static final Set<String> LBS_AGREED = new HashSet<>();

    static void register(LocalServer server) {
        // notice count: GET {webviewUrl}/notice/<gameCode>/count?market=
        server.handle("/webview/notice/", (exchange, request) -> {
            Map<String, String> query = LocalServer.params(request.query);
            String market = query.get("market");
            JsonObject reply = new JsonObject();
            if (market == null || market.isEmpty()) {
                reply.addProperty("rtnCode", -2);
                reply.addProperty("totalCount", 0);
            } else {
                reply.addProperty("rtnCode", 0);
                reply.addProperty("totalCount", notices(market).size());
            }
            json(exchange, reply);
        });

        // notice list page: GET {noticeUrl}/<gameCode>/list[?newSeqs=]
        server.handle("/notice/", (exchange, request) -> {
            StringBuilder items = new StringBuilder();
            for (JsonElement notice : notices(null)) {
                items.append("<li>").append(notice.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            page(exchange, request, "notice", "<ul>" + items + "</ul>");
        });

        // review information: GET {reviewInfoUrl}?userNo=&gameToken=&version=&gameCode=
        server.handle("/review/info", (exchange, request) -> {
            Map<String, String> query = LocalServer.params(request.query);
            JsonObject reply;
            if (isEmpty(query.get("userNo")) || isEmpty(query.get("gameToken"))) {
                reply = error(-1, "userNo and gameToken are required");
            } else {
                reply = data(exchange, "review_info.json");
                reply.addProperty("errorCode", 0);
            }
            json(exchange, reply);
        });

        // pop-up information, the exit view and the promotions (ShopEndpoints):
        // GET {marblePopUrl}?gameCode=&version=&market=&userId=&platform=NMP
        server.handle("/marblepop", (exchange, request) -> {
            Map<String, String> query = LocalServer.params(request.query);
            JsonObject reply;
            if (isEmpty(query.get("gameCode")) || isEmpty(query.get("userId"))) {
                reply = error(-1, "gameCode and userId are required");
            } else {
                reply = data(exchange, "marblepop.json");
                reply.add("webView", ShopEndpoints.promotions(exchange));
            }
            json(exchange, reply);
        });

        // location agreement: GET asks, POST registers (playerId, gameCode, gameToken)
        server.handle("/tos/agreement", (exchange, request) -> {
            Map<String, String> fields = LocalServer.params("POST".equals(request.method) ? request.body : request.query);
            String playerId = fields.get("playerId");
            String gameCode = fields.get("gameCode");
            JsonObject reply;
            if (isEmpty(playerId) || isEmpty(gameCode) || isEmpty(fields.get("gameToken"))) {
                reply = error(-1, "playerId, gameCode and gameToken are required");
            } else if ("POST".equals(request.method)) {
                synchronized (LBS_AGREED) {
                    LBS_AGREED.add(gameCode + "/" + playerId);
                }
                reply = error(0, "");
            } else {
                boolean agreed;
                synchronized (LBS_AGREED) {
                    agreed = LBS_AGREED.contains(gameCode + "/" + playerId);
                }
                reply = agreed ? error(0, "") : error(30001, "not agreed");
            }
            json(exchange, reply);
        });

        // images named in the data files
        server.handle("/screens/img/", (exchange, request) -> {
            String name = request.path.substring("/screens/img/".length());
            try (InputStream in = LocalServer.class.getResourceAsStream("/standin/screens/" + name)) {
                if (in == null || name.contains("/")) {
                    LocalServer.respond(exchange, 404, "text/plain", "no image " + name);
                    return;
                }
                byte[] bytes = LocalServer.readAll(in);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });

        // the other pages: path prefix and page name in pages.json
        String[][] pages = {{"/coupon/", "coupon"}, {"/cs/consult", "consult"}, {"/review/", "review"},
                {"/tos/service", "terms"}, {"/tos/privacy", "privacy"}, {"/tos/lbs", "lbs"},
                {"/selfcert/", "selfcert"}, {"/gameinfo", "gameinfo"}, {"/screens/page/", "page"}};
        for (final String[] page : pages) {
            server.handle(page[0], (exchange, request) -> page(exchange, request, page[1], ""));
        }
    }

    /** The notices shown in the market, or all of them for a null market. */
    private static JsonArray notices(String market) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(LocalServer.data("screens/notices.json")).getAsJsonArray()) {
            JsonArray markets = e.getAsJsonObject().getAsJsonArray("markets");
            if (market == null || markets.contains(new Gson().toJsonTree(market))) {
                out.add(e);
            }
        }
        return out;
    }

    /** The page from pages.json; {query} shows what the request carried, {items} the given list. */
    private static void page(HttpExchange exchange, LocalServer.Request request, String name, String items) throws IOException {
        JsonObject pages = JsonParser.parseString(LocalServer.data("screens/pages.json")).getAsJsonObject();
        if (!pages.has(name)) {
            LocalServer.respond(exchange, 404, "text/html", "<html><body>no page " + name + "</body></html>");
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        String query = "POST".equals(request.method) ? request.body : request.query;
        String body = page.get("body").getAsString()
                .replace("{query}", LocalServer.escape(query == null ? "" : query))
                .replace("{items}", items);
        LocalServer.respond(exchange, 200, "text/html", "<html><head><title>" + page.get("title").getAsString()
                + "</title></head><body>" + body + "</body></html>");
    }

    private static JsonObject data(HttpExchange exchange, String name) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return JsonParser.parseString(LocalServer.data("screens/" + name).replace("{base}", base)).getAsJsonObject();
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    private static void json(HttpExchange exchange, JsonObject reply) throws IOException {
        LocalServer.respond(exchange, 200, "application/json", reply.toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
