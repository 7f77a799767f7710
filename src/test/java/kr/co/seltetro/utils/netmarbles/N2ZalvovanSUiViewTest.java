package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.NativeGame.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alberex.momatr.R;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;
import com.zalvovan.uiview.v2.Promotion;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LocalServer;
import standin.NativeCalls;

/** N2ZalvovanSUiView as the native game drives it: the screens report 0 opened, 1 closed, 2 failed, 3 rewarded. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSUiViewTest {
    private LocalServer server;
    private NativeGame game;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        game = new NativeGame();
    }

    @After
    public void tearDown() {
        Promotion.setViewConfiguration(null);
        Promotion.getInstance().onDestroy();
        SessionTesting.stop(server);
    }

    @Test
    public void screensShowAsTheGameConfiguredThemAndReportTheirStatus() throws Exception {
        game.signInNewPlayer(server.url() + "/gmc2");
        N2ZalvovanSUiView.JsetPromotionConfigration("{\"useImmersiveSticky\":\"NOT_USE\",\"useNotShowToday\":true,\"strokeColor\":\"#FF0000\"}");
        N2ZalvovanSUiView.JdisplayPromotionView(3);
        assertEquals("0," + Promotion.ETC, call("nativeUiViewPromotion").args);
        Dialog promotion = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.nm_promotion_checkbox).getVisibility());
        promotion.findViewById(R.id.nm_promotion_closebutton).performClick();
        NativeGame.await(() -> ("1," + Promotion.ETC).equals(NativeCalls.last("nativeUiViewPromotion").args));

        N2ZalvovanSUiView.JdisplayCouponView();
        assertEquals("0", call("nativeUiViewCoupon").args);
        Dialog coupon = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((FrameLayout) coupon.findViewById(R.id.nm_coupon_webview)).getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://receiveRewardOk?action=" + server.url() + "/coupon/done");
        assertEquals("3", call("nativeUiViewCoupon").args);
        coupon.findViewById(R.id.nm_coupon_view_close).performClick();
        NativeGame.await(() -> "1".equals(NativeCalls.last("nativeUiViewCoupon").args));
    }

    @Test
    public void cookiesAreSetBeforeASessionExistsAndCarryTheGameTokenAfterSignIn() throws Exception {
        // As at the game's start: no session yet.
        Field session = Session.class.getDeclaredField("session");
        session.setAccessible(true);
        Object created = session.get(null);
        session.set(null, null);
        N2ZalvovanSUiView.JsetCookie("game.example.com", "/", "nickName", "Kim");
        session.set(null, created);
        String cookies = CookieManager.getInstance().getCookie("game.example.com");
        assertTrue(cookies, Arrays.asList(cookies.split("; ")).containsAll(Arrays.asList("nickName=Kim", "gameToken=")));

        game.signInNewPlayer(server.url() + "/gmc2");
        N2ZalvovanSUiView.JsetCookie("game.example.com", "/", "nickName", "Kim");
        cookies = CookieManager.getInstance().getCookie("game.example.com");
        assertTrue(cookies, cookies.contains("gameToken=" + Session.getInstance().getGameToken()));
    }
}
