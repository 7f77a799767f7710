package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue(navigate(webView, server.url() + "/selfcert/catchMobileSelfAuthComplete"));
        assertEquals("opened,closed", events.all());
        assertFalse(dialog.isShowing());
        await(() -> VersionReportTest.platformLogs(server).contains("\"logType\":1,\"logCode\":32"));
    }
}
