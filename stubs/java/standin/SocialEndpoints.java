package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The social area's endpoints of the local stand-in server (see LocalServer):
 * <ul>
 * <li>push server (/push, the GMC2 "push" service's pushUrl): POST /send (gameCode, playerId,
 * gameToken, message, to: player IDs joined by ",") keeps the push, GET /send gives back every push
 * kept; GET /settings and POST /settings (notice, game, night: ON or OFF) read and set a player's
 * push settings (all ON at first). A settings answer also gives the quiet hours: the night hours
 * while night pushes are OFF, else 0 and 0 (none). Answers: {resultCode (200 = ok),
 * resultMessage, ...}. GET /image.png is a push's image (a small PNG).</li>
 * <li>channel proofs for the auth server's /channel/set (SessionEndpoints): a Facebook token of the
 * Facebook stand-in (header fbAccessToken) proves its user ID, a Google ID signed in on the Google
 * stand-in (header gpId) proves itself.</li>
 * </ul>
 */
public final class SocialEndpoints {
    private static volatile int nightStartHour = 21;
    private static volatile int nightEndHour = 8;

    private SocialEndpoints() {
    }

    /** The quiet hours while a player has night pushes OFF (start and last hour, 0-23). */
    public static void setNightHours(int startHour, int endHour) {
        nightStartHour = startHour;
        nightEndHour = endHour;
    }

    static void register(LocalServer server) {
        final Map<String, JsonObject> settings = new HashMap<>();
        final JsonArray sent = new JsonArray();
        server.handle("/push/", (exchange, request) -> {
            String form = "GET".equals(request.method) ? request.query : request.body;
            String path = request.path.substring("/push".length());
            if (path.equals("/image.png")) {
                byte[] png;
                try (java.io.InputStream in = SocialEndpoints.class.getResourceAsStream("/standin/social/push-image.png")) {
                    png = LocalServer.readAll(in);
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                return;
            }
            if (path.equals("/send") && "GET".equals(request.method)) {
                synchronized (sent) {
                    LocalServer.respond(exchange, 200, "application/json", sent.toString());
                }
                return;
            }
            String playerId = SdkEndpoints.param(form, "playerId");
            if (isEmpty(SdkEndpoints.param(form, "gameCode")) || isEmpty(playerId) || isEmpty(SdkEndpoints.param(form, "gameToken"))) {
                reply(exchange, 401, "not signed in", null);
                return;
            }
            if (path.equals("/send")) {
                String to = SdkEndpoints.param(form, "to");
                if (isEmpty(to)) {
                    reply(exchange, 400, "no receiver", null);
                    return;
                }
                JsonObject push = new JsonObject();
                push.addProperty("gameCode", SdkEndpoints.param(form, "gameCode"));
                push.addProperty("from", playerId);
                JsonArray receivers = new JsonArray();
                for (String receiver : to.split(",")) {
                    receivers.add(receiver);
                }
                push.add("to", receivers);
                push.addProperty("message", SdkEndpoints.param(form, "message"));
                synchronized (sent) {
                    sent.add(push);
                }
                reply(exchange, 200, "OK", null);
            } else if (path.equals("/settings")) {
                JsonObject mine;
                synchronized (settings) {
                    mine = settings.computeIfAbsent(playerId, id -> {
                        JsonObject all = new JsonObject();
                        all.addProperty("notice", "ON");
                        all.addProperty("game", "ON");
                        all.addProperty("night", "ON");
                        return all;
                    });
                    if ("POST".equals(request.method)) {
                        for (String kind : new String[] {"notice", "game", "night"}) {
                            String value = SdkEndpoints.param(form, kind);
                            if (!"ON".equals(value) && !"OFF".equals(value)) {
                                reply(exchange, 400, "bad " + kind, null);
                                return;
                            }
                            mine.addProperty(kind, value);
                        }
                    }
                    mine = mine.deepCopy();
                }
                boolean quiet = "OFF".equals(mine.get("night").getAsString());
                mine.addProperty("ignoreStartHour", quiet ? nightStartHour : 0);
                mine.addProperty("ignoreEndHour", quiet ? nightEndHour : 0);
                reply(exchange, 200, "OK", mine);
            } else {
                reply(exchange, 404, "unknown path", null);
            }
        });
    }

    /** The Facebook user ID a /channel/set request proves with its Facebook token, or null. */
    static String facebookUser(LocalServer.Request request) {
        String token = request.header("fbAccessToken");
        return token != null && token.equals(FacebookStandIn.token) ? FacebookStandIn.userId : null;
    }

    /** The Google ID a /channel/set request proves (the account signed in), or null. */
    static String googleUser(LocalServer.Request request) {
        GoogleStandIn.Person account = GoogleStandIn.account;
        String id = request.header("gpId");
        return account != null && account.id.equals(id) ? id : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int resultCode, String resultMessage, JsonObject values)
            throws java.io.IOException {
        JsonObject answer = values == null ? new JsonObject() : values;
        answer.addProperty("resultCode", resultCode);
        answer.addProperty("resultMessage", resultMessage);
        LocalServer.respond(exchange, 200, "application/json", answer.toString());
    }
}
