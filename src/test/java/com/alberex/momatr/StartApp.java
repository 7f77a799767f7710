package com.alberex.momatr;

import com.android.billingclient.api.StandInPlayStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.co.seltetro.utils.ZalvovanIap;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;
import standin.NativeCalls;

/**
 * The start command (README "Start the app"): starts the local stand-in server, launches
 * MoodoMarble from the launcher under Robolectric with the stand-in native libraries, then plays
 * the native game's part in one short example. Each native callback the app makes is printed
 * ("native: name(arguments)"). Run with: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        StartedGame game = StartedGame.launch();
        String url = game.server.url();
        System.out.println("app: MoodoMarble started; stand-in server on " + url);

        // the game's settings, its session and a sign-in
        N2ZalvovanSConfiguration.JsetGMC2Url(url + "/gmc2");
        N2ZalvovanSConfiguration.JsetGameCode("momatr");
        N2ZalvovanSSession.JcreateSession();
        StartedGame.call("nativeCreateSession");
        N2ZalvovanSSession.JSignIn();
        StartedGame.call("nativeSignIn");
        N2ZalvovanSSession.JgetPlayerId();
        String playerId = StartedGame.call("nativeGetPlayerId").args.replaceAll(",\\d+$", "");

        // the in-game notice
        N2ZalvovanSUiView.JdisplayNoticeView(2);
        StartedGame.call("nativeUiViewNotice");

        // a purchase: the game's server reserves it, the player pays the Play Store's price, the server
        // verifies, the game consumes (and analytics tracks it when the app pauses)
        StandInPlayStore.setPays(true);
        StandInPlayStore.setPrice("momatr.gem.100", 4990000L, "USD");
        String reserved = post(url + "/billing/v1/regist", "gameCode=momatr&userKey=" + playerId + "&itemId=momatr.gem.100");
        ZalvovanIap.OnPurchaseListener(playerId, "zalvovan", reserved);
        JSONObject bought = new JSONObject(StartedGame.call("NativePurchases").args);
        String purchases = "[{\"transactionId\":\"" + bought.getLong("transactionID") + "\",\"productId\":\"momatr.gem.100\"}]";
        String verified = post(url + "/billing/v1/verify", "purchases=" + purchases);
        ZalvovanIap.ConsumeItems(1, bought.getLong("transactionID"), verified, true);
        NativeCalls.clear();
        ZalvovanIap.GetRemainTransactions();
        StartedGame.call("NativeRemainTransactions");

        game.stop();
        System.out.println("app: stopped");
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(LocalServer.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
    }
}
