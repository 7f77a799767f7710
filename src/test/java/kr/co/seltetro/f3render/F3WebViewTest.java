package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F3WebViewTest {

    @Test
    public void showsWebViewsOverTheGameAndHandlesTheirLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        F3PlatformUtil.initialize(activity.getApplication(), activity);
        F3WebView web = F3WebView.sharedInstance();

        int key = web.create();
        web.updateLayout(10, 20, 300, 200, key);
        web.updateURL("https://example.com/notice", key);
        WebView view = web.m_MapWebCtrl.get(key);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(300, lp.width);
        assertEquals(200, lp.height);
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory("https://example.com/notice");
        shadowOf(view).pushEntryToHistory("https://example.com/event");
        web.touchBackwardButton(key);
        web.touchForwardButton(key);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(view, "COUPON123://copy"));
        assertEquals("COUPON123", F3PlatformUtil.getClipboardString());
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());

        web.remove(key);
        assertNull(view.getParent());
        assertEquals(key, web.create());
    }
}
