package standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the Facebook service behind the Facebook SDK stand-ins (com.facebook, 4.x and 3.x):
 * the person at the login and share screens accepts or cancels as a test sets it, and the Graph API
 * answers each request from the replies it was given (unknown paths get an error). Every request is
 * kept, readable by runs.
 */
public final class FacebookStandIn {
    /** Whether the person accepts the login, permission and share screens (false: cancels). */
    public static volatile boolean accepts = true;
    /** The Facebook user ID of the person who logs in, and their token. */
    public static volatile String userId = "100001";
    public static volatile String token = "fb-token";
    /** Whether the token's data access is still active (false: it expired). */
    public static volatile boolean dataAccessActive = true;
    /** The Facebook IDs a game request is sent to when the person accepts the dialog. */
    public static final List<String> recipients = new ArrayList<>();

    private static final Map<String, String> replies = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static int nextId = 1;

    private FacebookStandIn() {
    }

    /** The Graph API answers "METHOD path" (e.g. "GET me/friends") with this JSON object. */
    public static synchronized void reply(String methodAndPath, String json) {
        replies.put(key(methodAndPath), json);
    }

    /** Every Graph request so far, as "METHOD path params", oldest first. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void reset() {
        replies.clear();
        requests.clear();
        recipients.clear();
        accepts = true;
        dataAccessActive = true;
        userId = "100001";
        token = "fb-token";
    }

    /** Keeps the request and returns the reply given for it, or null. */
    public static synchronized String answer(String method, String path, Bundle params) {
        String key = key(method + " " + path);
        requests.add(key + (params == null ? "" : " " + params));
        return replies.get(key);
    }

    /** The Graph API's answer: a JSON object, or an error code and message. */
    public static final class Reply {
        public final JSONObject json;
        public final int errorCode;
        public final String errorMessage;

        Reply(JSONObject json, int errorCode, String errorMessage) {
            this.json = json;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    /** Keeps the request and answers it; a request without a token or with no reply fails. */
    public static Reply graph(String method, String path, Bundle params, boolean hasToken) {
        String reply = answer(method, path, params);
        if (!hasToken) {
            return new Reply(null, 104, "An access token is required to request this resource.");
        }
        if (reply == null) {
            return new Reply(null, 803, "Unknown path: " + path);
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new Reply(null, error.optInt("code"), error.optString("message"));
            }
            return new Reply(json, 0, null);
        } catch (JSONException e) {
            return new Reply(null, -1, e.getMessage());
        }
    }

    public static synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Runs on the main thread later, as the SDK's callbacks do. */
    public static void later(Runnable r) {
        main.post(r);
    }

    private static String key(String methodAndPath) {
        String[] parts = methodAndPath.trim().split(" ", 2);
        String path = parts.length > 1 ? parts[1] : "";
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return parts[0] + " " + path;
    }
}
