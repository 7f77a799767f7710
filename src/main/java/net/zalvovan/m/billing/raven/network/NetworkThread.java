package net.zalvovan.m.billing.raven.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * Runs one HTTP request on the executor with the given form fields (the body of a POST, the query
 * of a GET) and hands the answer to the callback on that executor's thread.
 */
public class NetworkThread {
    private static final String TAG = "NetworkThread";

    private final NetworkEnvironment environment;
    private final ThreadPoolExecutor executor;
    private final NetworkCallback callback;

    public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor executor, NetworkCallback callback) {
        this.environment = environment;
        this.executor = executor;
        this.callback = callback;
    }

    public void start(final Map<String, String> formFields) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status = -999;
                String data = null;
                try {
                    String form = encode(formFields);
                    boolean isPost = "POST".equalsIgnoreCase(environment.getMethod());
                    String url = environment.getUrl();
                    if (!isPost && form.length() > 0)
                        url += (url.contains("?") ? "&" : "?") + form;

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(isPost ? "POST" : "GET");
                    connection.setConnectTimeout(environment.getTimeoutMillis());
                    connection.setReadTimeout(environment.getTimeoutMillis());
                    if (isPost) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }

                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    data = in == null ? null : read(in);
                    status = (code >= 200 && code < 300) ? 0 : code;
                    connection.disconnect();
                } catch (Exception e) {
                    IAP.logIAP(TAG, environment.getUrl() + " : " + e);
                }
                callback.onReceive(status, data);
            }
        });
    }

    private static String encode(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (fields == null)
            return "";
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
