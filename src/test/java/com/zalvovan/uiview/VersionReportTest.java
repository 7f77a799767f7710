package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalvovan.core.PluginManager;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.coupon.CouponDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDataManager;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.selfcertification.SelfCertificationDataManager;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.util.ThreadPoolManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VersionReportTest {
    private static final String[] KITS = {"Notice", "CustomerSupport", "Coupon", "CommonWebView", "GameReview", "TermsOfService", "SelfCertification"};

    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        activity = createSession(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Every platform log the server received, as one text. */
    static String platformLogs(LocalServer server) {
        StringBuilder logs = new StringBuilder();
        for (LocalServer.Request request : server.received("/log/platform")) {
            logs.append(URLDecoder.decode(request.body, StandardCharsets.UTF_8));
        }
        return logs.toString();
    }

    private int reports(String kit) {
        String logs = platformLogs(server);
        return logs.split("\"kitName\":\"" + kit + "\"", -1).length - 1;
    }

    /** Waits until the SDK's requests are done, so what it sent has reached the server. */
    private static void awaitRequestsSent() {
        ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getThreadPool();
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** On session creation each kit new on the device reports its version, once. */
    @Test
    public void eachKitReportsANewVersionOnce() {
        // a device where no kit has run yet
        NoticeDataManager.setVersion(activity, null);
        CustomerSupportDataManager.setVersion(activity, null);
        CouponDataManager.setVersion(activity, null);
        CommonWebViewDataManager.setVersion(activity, null);
        GameReviewDataManager.setVersion(activity, null);
        TosDataManager.setVersion(activity, null);
        SelfCertificationDataManager.setVersion(activity, null);

        // what the session does when it is created, twice
        awaitRequestsSent();
        Map<String, Integer> before = new HashMap<>();
        for (String kit : KITS) {
            before.put(kit, reports(kit));
        }
        for (int i = 0; i < 2; i++) {
            for (IUIView kit : PluginManager.getInstance().getUIViews()) {
                kit.onCreatedSession();
            }
        }

        awaitRequestsSent();
        for (String kit : KITS) {
            assertEquals(kit, before.get(kit) + 1, reports(kit));
        }
    }
}
