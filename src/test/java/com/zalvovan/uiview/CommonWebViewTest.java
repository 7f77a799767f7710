package com.zalvovan.uiview;

import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static com.zalvovan.uiview.ScreenTesting.load;
import static com.zalvovan.uiview.ScreenTesting.loadedUrl;
import static com.zalvovan.uiview.ScreenTesting.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.common.CommonWebViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest extends SignedInScreen {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** The game's page opens; its app links leave as deep links, the close reaches the game. */
    @Test
    public void pageOpensHandsOnItsAppLinksAndReportsItsClose() {
        String url = server.url() + "/screens/page/event";
        ScreenTesting.Events events = new ScreenTesting.Events();
        CommonWebView.show(url, events);
        CommonWebViewDialog dialog = awaitDialog(CommonWebViewDialog.class);
        assertEquals(url, loadedUrl(dialog.webView));
        assertEquals("opened", events.all());

        assertFalse(navigate(dialog.webView, server.url() + "/screens/page/next"));
        assertTrue(navigate(dialog.webView, "nmmomatr://custom.shop/show"));
        assertEquals(Uri.parse("nmmomatr://custom.shop/show"), shadowOf(app).getNextStartedActivity().getData());

        click(dialog, "nm_webview_close");
        assertEquals("opened,closed", events.all());
    }

    /** A failed load shows the error view; a tap reloads and the page comes back. */
    @Test
    public void failedLoadShowsTheErrorViewUntilTheReloadWorks() {
        CommonWebView.show(server.url() + "/screens/page/event", new ScreenTesting.Events());
        CommonWebViewDialog dialog = awaitDialog(CommonWebViewDialog.class);
        String url = server.url() + "/screens/page/event";
        load(dialog.webView, url, true);
        assertEquals(View.VISIBLE, ScreenTesting.view(dialog, "nm_webview_error_layout").getVisibility());

        click(dialog, "nm_webview_error_layout");
        assertEquals(1, shadowOf(dialog.webView).getReloadInvocations());
        load(dialog.webView, url, false);
        assertEquals(View.GONE, ScreenTesting.view(dialog, "nm_webview_error_layout").getVisibility());
        dialog.close();
    }

    /** A rotation lays the dialog out again around the same page. */
    @Test
    public void rotationKeepsThePage() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        CommonWebView.show(server.url() + "/screens/page/event", events);
        CommonWebViewDialog dialog = awaitDialog(CommonWebViewDialog.class);
        WebView page = dialog.webView;

        SessionImpl.getInstance().onConfigurationChanged(app.getResources().getConfiguration());
        assertSame(page, ((ViewGroup) ScreenTesting.view(dialog, "nm_webview_webview")).getChildAt(0));
        click(dialog, "nm_webview_close");
        assertEquals("opened,closed", events.all());
    }

    /** "Not today" keeps that URL closed for the day. */
    @Test
    public void notTodayKeepsTheUrlClosedForTheDay() {
        String url = server.url() + "/screens/page/daily";
        CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().setUseNotShowToday(true).build();
        ScreenTesting.Events first = new ScreenTesting.Events();
        CommonWebView.show(url, configuration, first);
        CommonWebViewDialog dialog = awaitDialog(CommonWebViewDialog.class);
        click(dialog, "nm_webview_textview");
        assertEquals("opened,closed", first.all());

        ScreenTesting.Events again = new ScreenTesting.Events();
        CommonWebView.show(url, configuration, again);
        assertEquals("closed", again.all());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** nm<gameCode>://common.webview/show opens the page; the caller hears close at once and callback on close. */
    @Test
    public void deepLinkShowsThePageAndCallsBackOnClose() {
        String url = server.url() + "/screens/page/linked";
        SessionImpl.getInstance().onDeepLink(Uri.parse("nmmomatr://common.webview/show?url=" + Uri.encode(url) + "&close=promotion&callback=notice"));
        assertEquals(Uri.parse("nmmomatr://promotion/close"), shadowOf(app).getNextStartedActivity().getData());
        CommonWebViewDialog dialog = awaitDialog(CommonWebViewDialog.class);
        assertEquals(url, loadedUrl(dialog.webView));

        SessionImpl.getInstance().onDeepLink(Uri.parse("nmmomatr://common.webview/close"));
        assertEquals(Uri.parse("nmmomatr://notice/callback"), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
    }
}
