package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The local stand-in server's endpoints for the engine glue, Bluetooth/NFC and push-server client
 * area: the push front end (POST /push/front, form fields token, forwardurl and forwarddata =
 * {"msgid","query"}), which answers each message type from what it receives and keeps the
 * registrations by device key.
 */
final class PlatformEndpoints {
    /** errorCode in a reply: the device key has no registration. */
    static final int ERROR_NOT_REGISTERED = 1;

    private static final Map<String, JsonObject> registrations = new HashMap<>();
    private static int requestKey = 0;

    private PlatformEndpoints() {
    }

    static void register(LocalServer server) {
        server.handle("/push/front", (exchange, request) -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : request.body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonObject reply = new JsonObject();
            JsonObject verify = new JsonObject();
            String token = form.get("token");
            // No token: the sign-in check fails and nothing is forwarded.
            verify.addProperty("resultCode", token == null || token.isEmpty() ? 1 : 0);
            reply.add("verifyResult", verify);
            if (verify.get("resultCode").getAsInt() == 0) {
                JsonObject data = JsonParser.parseString(form.get("forwarddata")).getAsJsonObject();
                JsonObject msginfo = answer(data.get("msgid").getAsString(), data.getAsJsonObject("query"));
                if (msginfo == null) {
                    reply.addProperty("errorResult", "unknown msgid");
                } else {
                    JsonObject forward = new JsonObject();
                    forward.add("msginfo", msginfo);
                    reply.add("forwardResult", forward);
                }
            }
            LocalServer.respond(exchange, 200, "application/json", reply.toString());
        });
    }

    private static synchronized JsonObject answer(String msgId, JsonObject query) {
        JsonObject msginfo = new JsonObject();
        msginfo.addProperty("requestKey", ++requestKey);
        switch (msgId) {
            case "NSP2::MS::RegisterPushInfo_Req": {
                JsonObject device = query.getAsJsonObject("mobileDeviceInfo");
                registrations.put(device.get("deviceKey").getAsString(), query.deepCopy());
                msginfo.addProperty("errorCode", 0);
                msginfo.add("mobileDeviceInfo", device);
                msginfo.add("pushInfo", query.getAsJsonObject("pushInfo"));
                return msginfo;
            }
            case "NSP2::MS::UpdateMobileDeviceInfo_Req": {
                JsonObject device = query.getAsJsonObject("mobileDeviceInfo");
                JsonObject kept = registrations.get(device.get("deviceKey").getAsString());
                if (kept != null) {
                    kept.add("mobileDeviceInfo", device);
                }
                msginfo.addProperty("errorCode", kept == null ? ERROR_NOT_REGISTERED : 0);
                msginfo.add("mobileDeviceInfo", device);
                return msginfo;
            }
            case "NSP2::MS::UpdatePushInfo_Req": {
                String deviceKey = query.get("deviceKey").getAsString();
                JsonObject kept = registrations.get(deviceKey);
                if (kept != null) {
                    kept.add("pushInfo", query.getAsJsonObject("pushInfo"));
                    msginfo.add("pushInfo", query.getAsJsonObject("pushInfo"));
                }
                msginfo.addProperty("errorCode", kept == null ? ERROR_NOT_REGISTERED : 0);
                msginfo.addProperty("deviceKey", deviceKey);
                return msginfo;
            }
            case "NSP2::MS::AllReadPushData_Req": {
                String deviceKey = query.get("deviceKey").getAsString();
                msginfo.addProperty("errorCode", registrations.containsKey(deviceKey) ? 0 : ERROR_NOT_REGISTERED);
                for (String key : new String[] {"serviceCode", "deviceKey", "CN", "userKey"}) {
                    msginfo.addProperty(key, query.has(key) ? query.get(key).getAsString() : "");
                }
                return msginfo;
            }
            default:
                return null;
        }
    }
}
