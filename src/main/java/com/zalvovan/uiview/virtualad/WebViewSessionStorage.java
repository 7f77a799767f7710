package com.zalvovan.uiview.virtualad;

import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

/**
 * Writes items into the sessionStorage of the page a WebView shows (the virtual ad and the custom
 * shop hand their pages the SKU list this way).
 */
public class WebViewSessionStorage {
    private final WebView webView;

    public WebViewSessionStorage(WebView webView) {
        this.webView = webView;
    }

    /** An empty map writes nothing. */
    public void setItems(Map<String, String> items) {
        if (webView == null || items == null || items.isEmpty()) {
            return;
        }
        StringBuilder script = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            script.append("sessionStorage.setItem(").append(JSONObject.quote(item.getKey())).append(",")
                    .append(JSONObject.quote(item.getValue())).append(");");
        }
        webView.evaluateJavascript(script.toString(), null);
    }
}
