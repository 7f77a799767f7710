package com.zalvovan.uiview;

import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static com.zalvovan.uiview.ScreenTesting.loadedUrl;
import static com.zalvovan.uiview.ScreenTesting.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.coupon.CouponDataManager;
import com.zalvovan.uiview.coupon.CouponDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponTest extends SignedInScreen {
    @After
    public void tearDown() {
        Coupon.setViewConfiguration(null);
    }

    private static WebView webView(CouponDialog dialog) {
        return (WebView) ((FrameLayout) ScreenTesting.view(dialog, "nm_coupon_webview")).getChildAt(0);
    }

    /** The coupon page gets the coupon cookies on its own host; its reward and shop links work. */
    @Test
    public void couponPageRewardsAndBuysThroughItsLinks() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(Coupon.COUPON, events);
        CouponDialog dialog = awaitDialog(CouponDialog.class);
        WebView webView = webView(dialog);
        assertEquals(server.url() + "/coupon/coupon/events", loadedUrl(webView));
        String cookies = CookieManager.getInstance().getCookie(server.url() + "/coupon/coupon/events");
        assertTrue(cookies, cookies.contains("gameToken=" + SessionImpl.getInstance().getGameToken()));
        assertTrue(cookies, cookies.contains("reference=" + server.url() + "/coupon"));
        assertEquals("opened", events.all());

        assertTrue(navigate(webView, "http://receiveRewardOk?action=" + server.url() + "/coupon/done"));
        assertEquals("opened,rewarded", events.all());
        assertEquals(server.url() + "/coupon/done", loadedUrl(webView));

        assertTrue(navigate(webView, "commonwebshop://click?productCode=COUPON_PACK"));
        Uri purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("nmiapmomatr", purchase.getScheme());
        assertEquals("COUPON_PACK", purchase.getQueryParameter("productCode"));
        assertEquals("app.event.manager/purchase", purchase.getQueryParameter("callbackUri"));

        click(dialog, "nm_coupon_view_close");
        assertEquals("opened,rewarded,closed", events.all());
    }

    /** "Not today" closes the coupon for the day, keeps the kit's version, and a later destroy is safe. */
    @Test
    public void notTodayKeepsTheVersionAndDestroyAfterCloseIsSafe() {
        Coupon.getInstance().onCreatedSession();
        String version = CouponDataManager.getVersion(activity);
        Coupon.setViewConfiguration(new CouponViewConfiguration.Builder().setUseNotShowToday(true).build());
        ScreenTesting.Events first = new ScreenTesting.Events();
        UIView.show(Coupon.COUPON, first);
        CouponDialog dialog = awaitDialog(CouponDialog.class);

        click(dialog, "nm_coupon_checkbox");
        assertEquals("opened,closed", first.all());
        assertEquals(version, CouponDataManager.getVersion(activity));
        assertNotEquals("1.0.0.4000", version);

        ScreenTesting.Events again = new ScreenTesting.Events();
        UIView.show(Coupon.COUPON, again);
        assertEquals("closed", again.all());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        Coupon.getInstance().onDestroy();
    }
}
