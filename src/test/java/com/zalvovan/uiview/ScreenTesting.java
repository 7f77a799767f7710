package com.zalvovan.uiview;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screen tests share: the listener the game hands to UIView.show (it keeps what it
 * hears, as the bridge reports 0 opened, 1 closed, 2 failed, 3 rewarded), and the steps a person
 * takes on a dialog.
 */
final class ScreenTesting {
    private ScreenTesting() {
    }

    static final class Events implements UIView.UIViewListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public synchronized void onOpened() {
            heard.add("opened");
        }

        @Override
        public synchronized void onClosed() {
            heard.add("closed");
        }

        @Override
        public synchronized void onFailed() {
            heard.add("failed");
        }

        @Override
        public synchronized void onRewarded() {
            heard.add("rewarded");
        }

        synchronized String last() {
            return heard.isEmpty() ? null : heard.get(heard.size() - 1);
        }

        /** Runs the main looper until the listener heard what it expects last. */
        Events awaitLast(String what) {
            SessionTesting.await(() -> what.equals(last()));
            return this;
        }

        synchronized String all() {
            return String.join(",", heard);
        }
    }

    /** Runs the main looper until a dialog of the type shows, and gives it. */
    static <T extends Dialog> T awaitDialog(Class<T> type) {
        SessionTesting.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static View view(Dialog dialog, String name) {
        View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
        assertNotNull(name, view);
        return view;
    }

    static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        SessionTesting.idle();
    }

    /** The page asks the web view to go to the URL (a link or a redirect). */
    static boolean navigate(WebView webView, String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        SessionTesting.idle();
        return handled;
    }

    /** The web view loads the URL: started, then finished (with an error in between when it fails). */
    static void load(WebView webView, String url, boolean fails) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        if (fails) {
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "offline", url);
        }
        client.onPageFinished(webView, url);
        SessionTesting.idle();
    }

    static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
