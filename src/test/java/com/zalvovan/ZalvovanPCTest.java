package com.zalvovan;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.idle;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static com.zalvovan.SessionTesting.submitSignInForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Session.ChannelConnectOption;
import com.zalvovan.Session.ChannelConnectOption.ChannelConnectOptionType;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.netmarblepc.R;
import com.zalvovan.netmarblepc.ZalvovanPCDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanPCTest {
    private LocalServer server;
    private Activity activity;
    private String pcUrl;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        activity = createSession(server);
        pcUrl = SessionImpl.getInstance().getUrl("zalvovanPCUrl");
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
    }

    @Test
    public void thePcSignInPageAuthenticatesAndTheChannelConnects() throws Exception {
        assertTrue(signInNewPlayer().isSuccess());
        String[] answer = authenticate("carol");
        assertEquals("0", answer[0]);
        assertNull(answer[1]);
        assertTrue(answer[2].startsWith("P"));

        assertEquals(0, connect(new ArrayList<>()).getCode());
        assertEquals("200003", Session.getInstance().getChannelID("ZalvovanPC"));
        assertEquals(Session.getInstance().getPlayerID(), authenticate("carol")[1]);
    }

    @Test
    public void aSignedOutPcAccountIsNotReconnectedWithoutAuthenticating() throws Exception {
        assertTrue(signInNewPlayer().isSuccess());
        authenticate("carol");
        assertEquals(0, connect(new ArrayList<>()).getCode());

        AtomicReference<Result> disconnected = new AtomicReference<>();
        Session.getInstance().disconnectFromChannel("ZalvovanPC", disconnected::set);
        assertEquals(0, await(disconnected).getCode());
        assertEquals(196609, connect(new ArrayList<>()).getCode());
        assertNull(Session.getInstance().getChannelID("ZalvovanPC"));
    }

    @Test
    public void theDialogSendsMemberPagesOutAndShowsTheNextPageAfterAFailedOne() {
        assertTrue(signInNewPlayer().isSuccess());
        AtomicReference<Result> cancelled = new AtomicReference<>();
        ZalvovanPC.authenticate((result, playerID, publicToken) -> cancelled.set(result));
        idle();
        ZalvovanPCDialog dialog = (ZalvovanPCDialog) ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.nm_zalvovan_pc_view_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String memberPage = SessionImpl.getInstance().getUrl("pcMemberUrl") + "/join";
        assertTrue(client.shouldOverrideUrlLoading(webView, memberPage));
        Intent browser;
        do {
            // passes over the kits' own starts at sign-in
            browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!memberPage.equals(browser.getDataString()));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertFalse(client.shouldOverrideUrlLoading(webView, pcUrl + "/mobile/signum"));

        client.onPageStarted(webView, pcUrl + "/mobile/signum", null);
        client.onReceivedError(webView, -2, "unreachable", pcUrl + "/mobile/signum");
        client.onPageFinished(webView, pcUrl + "/mobile/signum");
        assertEquals(View.GONE, webView.getVisibility());
        client.onPageStarted(webView, pcUrl + "/mobile/signum", null);
        client.onPageFinished(webView, pcUrl + "/mobile/signum");
        assertEquals(View.VISIBLE, webView.getVisibility());

        dialog.cancel();
        assertEquals(131073, await(cancelled).getCode());

        Session.getInstance().setActivity(null);
        AtomicReference<Result> noActivity = new AtomicReference<>();
        ZalvovanPC.authenticate((result, playerID, publicToken) -> noActivity.set(result));
        assertEquals(196610, noActivity.get().getCode());
    }

    @Test
    public void aChannelIdOfAnotherPlayerOffersTheOptionsToSettleIt() throws Exception {
        assertTrue(signInNewPlayer().isSuccess());
        String owner = Session.getInstance().getPlayerID();
        authenticate("alice");
        assertEquals(0, connect(new ArrayList<>()).getCode());

        assertTrue(signInNewPlayer().isSuccess());
        String other = Session.getInstance().getPlayerID();
        authenticate("alice");
        List<ChannelConnectOption> options = new ArrayList<>();
        assertEquals(327682, connect(options).getCode());
        assertEquals(List.of(ChannelConnectOptionType.LOAD_CHANNEL_CONNECTION, ChannelConnectOptionType.UPDATE_CHANNEL_CONNECTION,
                ChannelConnectOptionType.CANCEL_CHANNEL_CONNECTION), List.of(options.get(0).getType(), options.get(1).getType(), options.get(2).getType()));
        assertEquals(owner, options.get(0).getPlayerID());
        assertEquals(0, select(options.get(0)).getCode());
        assertEquals(owner, Session.getInstance().getPlayerID());
        assertEquals(196610, select(options.get(1)).getCode());

        // A player that has another PC ID: 327683; moving this one to it leaves the owner without.
        assertTrue(signInNewPlayer().isSuccess());
        String mover = Session.getInstance().getPlayerID();
        authenticate("bob");
        assertEquals(0, connect(new ArrayList<>()).getCode());
        authenticate("alice");
        options.clear();
        assertEquals(327683, connect(options).getCode());
        assertEquals(0, select(options.get(1)).getCode());
        assertEquals(0, connect(new ArrayList<>()).getCode());
        assertEquals(mover, Session.getInstance().getPlayerID());

        assertTrue(signInNewPlayer().isSuccess());
        authenticate("alice");
        options.clear();
        assertEquals(327682, connect(options).getCode());
        assertEquals(0, select(options.get(2)).getCode());
        assertNull(Session.getInstance().getChannelID("ZalvovanPC"));
        assertFalse(other.equals(Session.getInstance().getPlayerID()));
    }

    /** Signs in on the PC page as the member; gives the code, player ID and public token. */
    private String[] authenticate(String member) throws Exception {
        AtomicReference<String[]> answer = new AtomicReference<>();
        ZalvovanPC.authenticate((result, playerID, publicToken) -> answer.set(new String[]{String.valueOf(result.getCode()), playerID, publicToken}));
        idle();
        ZalvovanPCDialog dialog = (ZalvovanPCDialog) ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.nm_zalvovan_pc_view_webview);
        assertEquals(pcUrl + "/mobile/signum?zalvovanS=Y&gameCode=momatr", shadowOf(webView).getLastLoadedUrl());

        for (String cookie : submitSignInForm(pcUrl + "/mobile/signum", member, member + "-pw")) {
            CookieManager.getInstance().setCookie(pcUrl, cookie);
        }
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pcUrl + "/catchLogin"));
        assertFalse(dialog.isShowing());
        return await(answer);
    }

    private static Result connect(List<ChannelConnectOption> options) {
        AtomicReference<Result> connected = new AtomicReference<>();
        Session.getInstance().connectToChannel("ZalvovanPC", (result, offered) -> {
            options.addAll(offered);
            connected.set(result);
        });
        return await(connected);
    }

    private static Result select(ChannelConnectOption option) {
        AtomicReference<Result> selected = new AtomicReference<>();
        Session.getInstance().selectChannelConnectOption(option, selected::set);
        return await(selected);
    }
}
