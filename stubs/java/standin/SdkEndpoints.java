package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The SDK core's endpoints of the local stand-in server (see LocalServer):
 * <ul>
 * <li>GMC2 config service: GET /gmc2/&lt;service&gt;/&lt;version&gt;?gameCode=&amp;zone= answers the service's
 * settings (a JSON object of strings) from the data file gmc2/&lt;service&gt;.json of an area's data
 * folder (sdk, session, social, screens), with "${server}" as this server's URL, so the URL table
 * (service "session") points back here; 400 without a game code, 404 for an unknown service.</li>
 * <li>Platform log: POST /log/platform with the form field "logs" (a JSON array of log entries)
 * keeps them; GET /log/platform gives back every entry kept so far.</li>
 * </ul>
 */
final class SdkEndpoints {
    private static final String[] GMC2_FOLDERS = {"sdk", "session", "social", "screens"};

    private SdkEndpoints() {
    }

    static void register(final LocalServer server) {
        server.handle("/gmc2/", (exchange, request) -> {
            String[] parts = request.path.substring("/gmc2/".length()).split("/");
            String gameCode = param(request.query, "gameCode");
            if (gameCode == null || gameCode.isEmpty()) {
                LocalServer.respond(exchange, 400, "application/json", "{\"errorCode\":400,\"errorMessage\":\"no gameCode\"}");
                return;
            }
            String settings = gmc2(parts[0]);
            if (settings == null) {
                LocalServer.respond(exchange, 404, "application/json", "{\"errorCode\":404,\"errorMessage\":\"unknown service\"}");
                return;
            }
            LocalServer.respond(exchange, 200, "application/json",
                    settings.replace("${server}", server.url()).replace("${gameCode}", gameCode));
        });

        final JsonArray kept = new JsonArray();
        server.handle("/log/platform", (exchange, request) -> {
            if ("POST".equals(request.method)) {
                JsonArray logs = JsonParser.parseString(param(request.body, "logs")).getAsJsonArray();
                synchronized (kept) {
                    kept.addAll(logs);
                }
                LocalServer.respond(exchange, 200, "application/json", "{\"errorCode\":0}");
                return;
            }
            synchronized (kept) {
                LocalServer.respond(exchange, 200, "application/json", kept.toString());
            }
        });
    }

    private static String gmc2(String service) {
        for (String folder : GMC2_FOLDERS) {
            try {
                return LocalServer.data(folder + "/gmc2/" + service + ".json");
            } catch (IOException e) {
                // not in this area's folder
            }
        }
        return null;
    }

    /** A form or query field, decoded; null if absent. */
    static String param(String form, String name) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }
}
