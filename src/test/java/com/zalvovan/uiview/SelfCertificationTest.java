package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.load;
import static com.zalvovan.uiview.ScreenTesting.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.zalvovan.UIView;
import com.zalvovan.uiview.selfcertification.SelfCertificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfCertificationTest extends SignedInScreen {
    /** The certification page reports opened, and closed once it reaches its completion path. */
    @Test
    public void certificationCompletesAndReportsClosed() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(SelfCertification.SELF_CERTIFICATION, events);
        SelfCertificationDialog dialog = awaitDialog(SelfCertificationDialog.class);
        assertEquals("opened", events.all());

        WebView webView = (WebView) ScreenTesting.view(dialog, "nm_zalvovan_pc_view_webview");
        // a failed load shows the error view; the next page that loads shows again
        load(webView, server.url() + "/selfcert/start", true);
        assertEquals(View.GONE, webView.getVisibility());
        load(webView, server.url() + "/selfcert/start", false);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(navigate(webView, server.url() + "/selfcert/catchMobileSelfAuthComplete"));
        assertEquals("opened,closed", events.all());
        assertFalse(dialog.isShowing());
        await(() -> VersionReportTest.platformLogs(server).contains("\"logType\":1,\"logCode\":32"));
    }
}
