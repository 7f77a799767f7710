package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.signIn;
import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static com.zalvovan.uiview.ScreenTesting.load;
import static com.zalvovan.uiview.ScreenTesting.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TosDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest extends SignedInScreen {
    /** Loads the dialog's pages (which also stops their reload timers) and gives the terms page. */
    private static WebView loadPages(TermsOfServiceDialog dialog) {
        WebView terms = (WebView) ScreenTesting.view(dialog, "nm_tos_terms_webview");
        load(terms, loadedUrl(terms), false);
        WebView personal = (WebView) ScreenTesting.view(dialog, "nm_tos_personal_webview");
        load(personal, loadedUrl(personal), false);
        return terms;
    }

    /** Agreeing to both pages closes the terms; they are not asked again. */
    @Test
    public void agreeingToBothPagesClosesTheTermsForGood() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(TermsOfService.TERMS_OF_SERVICE, events);
        TermsOfServiceDialog dialog = awaitDialog(TermsOfServiceDialog.class);
        assertEquals(server.url() + "/tos/service", loadedUrl(loadPages(dialog)));
        assertEquals(server.url() + "/tos/privacy", loadedUrl((WebView) ScreenTesting.view(dialog, "nm_tos_personal_webview")));
        assertEquals("opened", events.all());

        click(dialog, "nm_tos_terms_button_layout");
        assertTrue(dialog.isShowing());
        click(dialog, "nm_tos_personal_button_layout");
        assertEquals("opened,closed", events.all());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[ MoodoMarble ] "));

        ScreenTesting.Events again = new ScreenTesting.Events();
        UIView.show(TermsOfService.TERMS_OF_SERVICE, again);
        assertEquals("closed", again.all());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** In Korea the location terms follow the server: not agreed there, the player refuses them. */
    @Test
    public void refusedLocationTermsFail() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(TermsOfService.LOCATION_INFO, events);
        TermsOfServiceDialog dialog = awaitDialog(TermsOfServiceDialog.class);
        assertEquals(server.url() + "/tos/lbs", loadedUrl(loadPages(dialog)));
        assertEquals("GET", server.received("/tos/agreement").get(0).method);

        click(dialog, "nm_tos_terms_cancel_button_layout");
        assertEquals("opened,failed", events.all());
        assertFalse(TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID()));
    }

    /** Asked before a player has signed in, the location terms fail without asking the server. */
    @Test
    public void locationTermsBeforeSignInFail() {
        Session.getInstance().resetSession();
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(TermsOfService.LOCATION_INFO, events);
        assertEquals("failed", events.all());
        assertTrue(server.received("/tos/agreement").isEmpty());
    }

    /** An agreement is registered with the server once; the next sign-in does not send it again. */
    @Test
    public void agreedLocationTermsAreRegisteredOnce() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(TermsOfService.LOCATION_INFO, events);
        TermsOfServiceDialog dialog = awaitDialog(TermsOfServiceDialog.class);
        loadPages(dialog);

        click(dialog, "nm_tos_terms_button_layout");
        assertEquals("opened,closed", events.all());
        String player = SessionImpl.getInstance().getPlayerID();
        await(() -> TosDataManager.getServerLBSAgreement(activity, player));
        assertEquals("POST", server.received("/tos/agreement").get(1).method);

        signIn();
        ScreenTesting.Events again = new ScreenTesting.Events();
        UIView.show(TermsOfService.LOCATION_INFO, again);
        assertEquals("closed", again.all());
        assertEquals(2, server.received("/tos/agreement").size());
    }
}
