package com.zalvovan.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.util.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request (GET, POST or PUT) run on the SDK's thread pool. GET sends the fields in the
 * query, POST and PUT as a form body; the time-out is the configuration's. The listener is called
 * on that background thread, never on the UI thread. A failed request gives 65538 (server status
 * or network error, time-out included) or 196610 (bad URL).
 */
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getName();

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String body);
    }

    public interface HttpAsyncTaskBitmapListener {
        void onReceive(Result result, Bitmap bitmap);
    }

    private final String url;
    private final String method;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void execute(HttpAsyncTaskListener listener) {
        execute(null, listener);
    }

    public void execute(final Map<String, String> params, final HttpAsyncTaskListener listener) {
        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Object[] response = request(params);
                Result result = (Result) response[0];
                byte[] body = (byte[]) response[1];
                if (listener != null) {
                    listener.onReceive(result, body == null ? null : new String(body, StandardCharsets.UTF_8));
                }
            }
        });
    }

    public void executeBitmap(final HttpAsyncTaskBitmapListener listener) {
        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Object[] response = request(null);
                Result result = (Result) response[0];
                byte[] body = (byte[]) response[1];
                Bitmap bitmap = null;
                if (result.isSuccess()) {
                    bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
                    if (bitmap == null) {
                        result = new Result(65538, "not an image : " + url);
                    }
                }
                if (listener != null) {
                    listener.onReceive(result, bitmap);
                }
            }
        });
    }

    /** { Result, body bytes or null } */
    private Object[] request(Map<String, String> params) {
        String query = encode(params);
        boolean inQuery = "GET".equalsIgnoreCase(method);
        HttpURLConnection connection = null;
        try {
            String target = url;
            if (inQuery && query.length() > 0) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            Log.d(TAG, method + " " + target);

            int timeOut = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!inQuery) {
                byte[] form = query.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }
                connection.setFixedLengthStreamingMode(form.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }

            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            byte[] body = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                Log.w(TAG, "HTTP " + status + " : " + target);
                return new Object[]{new Result(65538, "HTTP status " + status), body};
            }
            return new Object[]{new Result(0, "Success"), body};
        } catch (MalformedURLException | IllegalArgumentException e) {
            Log.e(TAG, "bad url " + url + " : " + e);
            return new Object[]{new Result(196610, "Bad URL : " + url), null};
        } catch (IOException e) {
            Log.e(TAG, "network error " + url + " : " + e);
            return new Object[]{new Result(65538, "Network error : " + e), null};
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            try {
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
