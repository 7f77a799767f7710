package com.zalvovan.uiview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvovan.DeepLinkActivity;
import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;
import com.zalvovan.util.ThreadPoolManager;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.LocalServer;
import standin.NativeCalls;

/** What the screens' tests share: what the app heard, started and logged. */
final class ShopTesting {
    private ShopTesting() {
    }

    /** Keeps the listener's calls: "opened", "closed", "failed", "rewarded". */
    static final class Events implements UIView.UIViewListener {
        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public void onOpened() {
            heard.add("opened");
        }

        @Override
        public void onClosed() {
            heard.add("closed");
        }

        @Override
        public void onFailed() {
            heard.add("failed");
        }

        @Override
        public void onRewarded() {
            heard.add("rewarded");
        }
    }

    /** Starts the game's SDK bridges on the activity, as MoodoMarble does; native calls are recorded from here. */
    static void startBridges(Activity activity) {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
        N2ZalvovanSManager.getInstance().init(activity, new Cocos2dxGLSurfaceView(activity));
        NativeCalls.clear();
    }

    /** Waits for native code to get the call with these arguments. */
    static void awaitNative(String name, String args) {
        SessionTesting.await(() -> NativeCalls.last(name) != null && args.equals(NativeCalls.last(name).args));
    }

    /** Waits until the SDK's HTTP requests and their answers are done. */
    static void awaitRequests() {
        ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getThreadPool();
        SessionTesting.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The data of the platform logs of a type and code the server got, oldest first. */
    static List<JsonObject> platformLogs(LocalServer server, int type, int code) {
        List<JsonObject> out = new ArrayList<>();
        for (LocalServer.Request request : server.received("/log/platform")) {
            String logs = URLDecoder.decode(request.body.substring("logs=".length()), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(logs).getAsJsonArray()) {
                JsonObject log = e.getAsJsonObject();
                if ("platform".equals(log.get("category").getAsString()) && log.get("logType").getAsInt() == type
                        && log.get("logCode").getAsInt() == code) {
                    out.add(log.getAsJsonObject("data"));
                }
            }
        }
        return out;
    }

    /** The next started activity intent whose data has this scheme and host; the others go. */
    static Intent started(String scheme, String host) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Uri data = intent.getData();
            if (data != null && scheme.equals(data.getScheme()) && host.equals(data.getHost())) {
                return intent;
            }
        }
        return null;
    }

    /** An nm[game_code]:// link as the system hands it to the app's deep-link activity. */
    static void deepLink(String uri) {
        SessionTesting.idle();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create();
    }

    /** Lets the page ask for a URL, as a tap on its link does; true if the app took it. */
    static boolean tap(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page loaded and finished as the WebView reports it. */
    static void finish(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        SessionTesting.idle();
    }
}
