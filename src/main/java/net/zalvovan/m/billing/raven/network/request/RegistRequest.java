/*
 * Registers a purchase with the billing proxy and delivers the proxy's result code back on the
 * caller's thread. setParameters flattens a TransactionData into a form map, send posts it through
 * a NetworkThread, and the network callback turns the reply into a code with parseResult before
 * posting it to the OnRegistCallback. The code is held in the resCode field between the network
 * callback and the posted Runnable.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest {
    private static final String TAG = "REGIST";

    private String url = null;
    private Map<String, String> content = null;
    private int resCode = -1;
    private OnRegistCallback callback = null;

    public RegistRequest(String _url, OnRegistCallback _callback) {
        url = _url;
        callback = _callback;
    }

    public void setParameters(TransactionData data) {
        content = new HashMap<String, String>();
        // A null TransactionData leaves the map empty rather than null, so the request still goes
        // out with no fields.
        if (data != null) {
            try {
                content.put("storeType", data.getStoreType());
                content.put("gameCode", data.getGameCode());
                content.put("userType", data.getPlatformCode());
                content.put("userKey", data.getPlatformId());
                content.put("itemId", data.getItemId());
                content.put("worldId", data.getWorldId());
                content.put("modeFlag", data.getModeFlag());

                // Extra params go in after the fixed keys, so a param named itemId replaces the
                // value set above; an exception partway through keeps whatever keys were already
                // added.
                Map<String, String> params = data.getParams();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        content.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected int parseResult(String message) {
        // Stays -999 when the message is null or empty, is not valid JSON, or has no resCode key;
        // optInt yields 0 for a resCode that is not a number.
        int resCode = -999;

        if (message != null && message.length() > 0) {
            IAP.logIAP(TAG, "server response : " + message);

            try {
                JSONObject json = new JSONObject(message);
                if (json.has("resCode")) {
                    resCode = json.optInt("resCode");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resCode;
    }

    public boolean send(ThreadPoolExecutor executor) {
        if (callback == null)
            return false;

        // Handler() binds to the Looper of the thread calling send, so send must run on a thread
        // with a Looper, and onRegist later runs on that same thread.
        final Handler handler = new Handler();
        NetworkCallback registCallback = new NetworkCallback() {
            @Override
            public void onReceive(int statusCode, final String data) {
                if (statusCode == 0) {
                    resCode = parseResult(data);
                }
                else {
                    // A non-zero transport status is passed on as the result code itself, e.g. a
                    // status of 7 reaches onRegist as 7.
                    resCode = statusCode;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRegist(resCode, data);
                    }
                });
            }
        };

        NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
        NetworkThread thread = new NetworkThread(environment, executor, registCallback);
        IAP.logIAP(TAG, "content: " + content);
        thread.start(content);

        return true;
    }
}
