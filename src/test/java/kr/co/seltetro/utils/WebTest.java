package kr.co.seltetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alberex.momatr.StartedGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game's overlay web views and its cache of profile images. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private StartedGame game;

    @Before
    public void setUp() throws Exception {
        game = StartedGame.launch();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    @Test
    public void overlayWebViewShowsLoadsRoutesLinksAndCloses() {
        Web.ShowWebView(3, 10, 20, 300, 200);
        StartedGame.idle();
        WebView web = ReflectionHelpers.<java.util.HashMap<Integer, WebView>>getStaticField(Web.class, "mWebView").get(3);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertTrue(web.getParent().getParent() != null);
        // shown again with the same id, it moves
        Web.ShowWebView(3, 30, 40, 300, 200);
        StartedGame.idle();
        params = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);

        Web.UpdateWebView(3, "https://momatr.example/event");
        StartedGame.idle();
        assertEquals("https://momatr.example/event", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://momatr.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://momatr.example/p?view_popup=true"));
        assertEquals(Uri.parse("https://momatr.example/p?view_popup=true"), browsed().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.alberex.momatr"));
        assertEquals(Uri.parse("market://details?id=com.alberex.momatr"), browsed().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "COUPON77://copy"));
        ClipboardManager clipboard = game.activity.getSystemService(ClipboardManager.class);
        assertEquals("COUPON77", clipboard.getText().toString());

        Web.CloseWebView(3);
        StartedGame.idle();
        assertNull(web.getParent());
    }

    @Test
    public void certificateErrorProceedsOnlyWhenThePlayerSaysYes() {
        Web.ShowWebView(4, 0, 0, 100, 100);
        StartedGame.idle();
        WebView web = ReflectionHelpers.<java.util.HashMap<Integer, WebView>>getStaticField(Web.class, "mWebView").get(4);
        WebViewClient client = shadowOf(web).getWebViewClient();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://momatr.example/");

        Handler yes = new Handler();
        client.onReceivedSslError(web, yes, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedGame.idle();
        assertEquals(List.of("proceed"), yes.calls);

        Handler no = new Handler();
        client.onReceivedSslError(web, no, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartedGame.idle();
        assertEquals(List.of("cancel"), no.calls);
        Web.CloseWebView(4);
    }

    @Test
    public void profileImagesAreKeptPerUrlWithTheirTimeSizeAndType() throws Exception {
        // as in a new process: the helper opens this run's database
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "mHelper", null);
        String url = "https://img.momatr.example/p/1.png";
        assertNull(MyDB.getImagetoDB(url));
        assertEquals(0, MyDB.getTimetoDB(url));

        MyDB.myDb_UpdateDb_Excute(url, new byte[] {1, 2, 3}, 1700000000, 3, 2);
        MyDB.myDb_UpdateDb_Excute(url, new byte[] {4, 5}, 1700000100, 2, 1);
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "mHelper", null);

        assertArrayEquals(new byte[] {4, 5}, MyDB.getImagetoDB(url));
        assertEquals(1700000100, MyDB.getTimetoDB(url));
        assertEquals(2, MyDB.getImgSizetoDB(url));
        assertEquals(1, MyDB.getImgtypetoDB(url));
    }

    private Intent browsed() {
        StartedGame.idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /** The web view's answer to a certificate error: records proceed or cancel. */
    private static final class Handler extends SslErrorHandler {
        final List<String> calls = new ArrayList<>();

        @Override
        public void proceed() {
            calls.add("proceed");
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }
    }
}
