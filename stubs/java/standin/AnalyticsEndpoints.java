package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Currency;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local stand-in server's endpoints for one area (see LocalServer).
 * Analytics server (com.syrira.sdk): POST /syrira/events takes a JSON array of events and answers
 * per event by its client_id. A user becomes known by its FIRST_RUN; events of users it doesn't
 * know get error 904 with a resend time, a purchase with a currency code that isn't ISO 4217
 * gets error 400, every other event is a success.
 */
final class AnalyticsEndpoints {
    static final long RESEND_AFTER = 60000L;

    private AnalyticsEndpoints() {
    }

    static void register(LocalServer server) {
        Set<String> users = ConcurrentHashMap.newKeySet();
        server.handle("/syrira/events", (exchange, request) -> {
            JsonArray successes = new JsonArray();
            JsonArray errors = new JsonArray();
            for (JsonElement element : JsonParser.parseString(request.body).getAsJsonArray()) {
                JsonObject event = element.getAsJsonObject();
                String user = String.valueOf(event.get("user_id"));
                if ("FIRST_RUN".equals(event.get("type").getAsString())) {
                    users.add(user);
                }
                JsonObject answer = new JsonObject();
                answer.add("client_id", event.get("client_id"));
                if (!users.contains(user)) {
                    answer.addProperty("code", 904);
                    answer.addProperty("error", "user not found");
                    answer.addProperty("resend_after", RESEND_AFTER);
                    answer.addProperty("non_user_allow_events", false);
                    errors.add(answer);
                } else if ("PURCHASE".equals(event.get("type").getAsString())
                        && !isCurrencyCode(event.get("currency_code"))) {
                    answer.addProperty("code", 400);
                    answer.addProperty("error", "invalid currency code");
                    errors.add(answer);
                } else {
                    answer.addProperty("message", "saved");
                    successes.add(answer);
                }
            }
            JsonObject body = new JsonObject();
            body.add("successes", successes);
            body.add("errors", errors);
            LocalServer.respond(exchange, 200, "application/json", body.toString());
        });
    }

    private static boolean isCurrencyCode(JsonElement code) {
        try {
            Currency.getInstance(code.getAsString());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
