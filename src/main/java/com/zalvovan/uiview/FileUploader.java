package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalvovan.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Lets a page upload an image: the page calls ZalvovanS.openImageUploader(uploadUrl, callback)
 * (the object is added under that name), the user picks an image (request code given by the
 * dialog), and executeUpload posts it as multipart/form-data field "file" to uploadUrl, then calls
 * the page's callback with the HTTP status and the server's answer. A web chooser
 * (input type=file) reaches openSelectImage directly.
 */
public class FileUploader {
    private static final String TAG = FileUploader.class.getSimpleName();

    private final Activity activity;
    private final WebView webView;
    private final int requestCode;

    private String uploadUrl;
    private String callback;

    public FileUploader(Activity activity, WebView webView, int requestCode) {
        this.activity = activity;
        this.webView = webView;
        this.requestCode = requestCode;
    }

    @JavascriptInterface
    public void openImageUploader(String uploadUrl, String callback) {
        Log.d(TAG, "openImageUploader " + uploadUrl + " " + callback);
        this.uploadUrl = uploadUrl;
        this.callback = callback;
        openSelectImage();
    }

    /** Starts the image picker; the result comes back with the request code. */
    public void openSelectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /** Uploads the picked image off the UI thread. */
    public void executeUpload(final Uri imageUri) {
        if (imageUri == null || uploadUrl == null) {
            Log.w(TAG, "nothing to upload : " + imageUri + " to " + uploadUrl);
            return;
        }
        final String url = uploadUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String answer = "";
                try {
                    String boundary = UUID.randomUUID().toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (InputStream in = activity.getContentResolver().openInputStream(imageUri);
                         OutputStream out = connection.getOutputStream()) {
                        String name = imageUri.getLastPathSegment();
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                                + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        copy(in, out);
                        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        if (in != null) {
                            copy(in, body);
                        }
                        answer = body.toString("UTF-8");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "upload failed : " + e);
                }
                answer(status, answer);
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private void answer(final int status, final String answer) {
        if (callback == null) {
            return;
        }
        final String script = "javascript:" + callback + "(" + status + "," + JSONObject.quote(answer) + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
