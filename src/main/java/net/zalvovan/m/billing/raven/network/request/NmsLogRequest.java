/*
 * Posts one pre-encrypted payload in the background and only logs whether the send worked.
 * setParameters builds the form map under the body key, then send hands it with a POST environment
 * to a NetworkThread on the given executor, and the outcome reaches nothing but the log.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.refer.IAP;

public class NmsLogRequest {
    private static final String TAG = "NMSLOG";

    private String url = null;
    private Map<String, String> content = null;

    public NmsLogRequest(String _url) { url = _url; }

    public void setParameters(String encryptParam) {
        content = new HashMap<String, String>();
        content.put("body", encryptParam);
    }

    public boolean send(ThreadPoolExecutor executor) {

        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onReceive(int statusCode, String data) {
                // Success needs both status 0 and a non-null body; any other status, or status 0
                // with no body, is logged as a failure.
                if (statusCode == 0 && data != null)
                    IAP.logIAP(TAG, "nmslog send success : " + content.toString());
                else
                    IAP.logIAP(TAG, "nmslog send fail : " + content.toString());
            }
        };

        NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
        NetworkThread thread = new NetworkThread(environment, executor, callback);
        thread.start(content);

        // Returns true once the request is handed to the thread, so the caller learns the outcome
        // only through the log.
        return true;
    }
}
