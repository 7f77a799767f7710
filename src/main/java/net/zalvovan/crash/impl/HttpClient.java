package net.zalvovan.crash.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends one HTTP request on a background thread and hands the outcome to a ResponseListener. The
 * result code is 0 for a 2xx answer and one of the codes below otherwise. Bodies are sent as
 * given: callers gzip them and set Content-Encoding themselves.
 */
class HttpClient {

    /**
     * The server could not take the data (HTTP 400); sending the same data again fails the same way.
     */
    static final int RESULT_DATA_ERROR = 0x30005;
    /**
     * The server failed on the request (HTTP 500).
     */
    static final int RESULT_SERVER_ERROR = 0x10004;
    /**
     * Any other status outside 2xx.
     */
    static final int RESULT_HTTP_ERROR = 0x10001;
    /**
     * No answer: the address, the connection or the transfer failed.
     */
    static final int RESULT_NETWORK_ERROR = 0x20001;

    private static final int TIMEOUT_MILLIS = 15 * 1000;

    enum RequestType {
        TYPE_CRASH_REPORT, TYPE_CONSOLE_LOG
    }

    interface ResponseListener {
        /**
         * Runs on the sending thread. headers is null when no answer came; header names match
         * whatever their case, as on Android.
         */
        void onResponse(HttpResponse response, Map<String, List<String>> headers, String body);
    }

    interface GetCallback {
        void onResult(HttpResponse response, String body);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "|CrashReport-Http|");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final String method;
    private final Map<String, String> headers = new HashMap<String, String>();

    HttpClient(String url, String method, HashMap<String, String> headers) {
        this.url = url;
        this.method = method;
        if (null != headers) {
            this.headers.putAll(headers);
        }
    }

    void requestWithBody(byte[] body, ResponseListener listener, RequestType type) {
        CrashLog.debug(type + " : " + method + " " + url);
        execute(url, body, listener);
    }

    /**
     * GET puts the parameters in the query string; other methods send them form-encoded.
     */
    void requestWithParams(Map<String, String> params, ResponseListener listener) {
        StringBuilder query = new StringBuilder();
        try {
            if (null != params) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.append(query.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            CrashLog.error(e.getMessage());
        }

        if ("GET".equals(method)) {
            String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
            execute(target, null, listener);
        } else {
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            execute(url, query.toString().getBytes(), listener);
        }
    }

    private void execute(final String target, final byte[] body, final ResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                Map<String, List<String>> responseHeaders = null;
                String responseBody = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (null != body) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }

                    int status = connection.getResponseCode();
                    responseHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        // the status line comes under a null name
                        if (null != header.getKey()) {
                            responseHeaders.put(header.getKey(), header.getValue());
                        }
                    }
                    responseBody = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    response = new HttpResponse(resultCode(status), status + " " + connection.getResponseMessage());
                } catch (IOException e) {
                    response = new HttpResponse(RESULT_NETWORK_ERROR, e.toString());
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                    }
                }

                CrashLog.debug(target + " : " + response);
                if (null != listener) {
                    listener.onResponse(response, responseHeaders, responseBody);
                }
            }
        });
    }

    private static int resultCode(int status) {
        if (200 <= status && status < 300) {
            return 0;
        }
        if (HttpURLConnection.HTTP_BAD_REQUEST == status) {
            return RESULT_DATA_ERROR;
        }
        if (HttpURLConnection.HTTP_INTERNAL_ERROR == status) {
            return RESULT_SERVER_ERROR;
        }
        return RESULT_HTTP_ERROR;
    }

    private static String read(InputStream in) throws IOException {
        if (null == in) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
