package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvovan.Configuration;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LocalServer;

/** N2ZalvovanSUtil and N2ZalvovanSCommonLog: device values, the game's logs and the common log elements. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSUtilTest {
    private LocalServer server;

    @After
    public void tearDown() {
        LogImpl.getInstance().setLogUrl("");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void gameLogReachesTheLogServerAndNativeHearsTheCommonElementsChanged() throws Exception {
        new NativeGame();
        server = LocalServer.start(0);
        long since = System.currentTimeMillis();
        LogImpl.getInstance().setLogUrl(server.url() + "/log/platform");
        N2ZalvovanSCommonLog.JcommonLogSetEventListener();
        NativeGame.await(() -> true);
        Configuration.setGameCode("momatr-util");

        N2ZalvovanSUtil.JnetmarbleSLog(3, 7, "gem", "{\"count\":2}");
        NativeGame.await(() -> !gameLogs(since).isEmpty());
        assertEquals(1, gameLogs(since).size());
        JsonObject log = gameLogs(since).get(0);
        assertEquals("game", log.get("category").getAsString());
        assertEquals(7, log.get("logCode").getAsInt());
        assertEquals("gem", log.get("name").getAsString());
        assertEquals(2, log.getAsJsonObject("data").get("count").getAsInt());
        assertEquals("", NativeGame.call("nativeCommonLogEventListener").args);

        N2ZalvovanSCommonLog.JcommonLogGetElements();
        String elements = NativeGame.call("nativeCommonLogElementListener").args;
        JsonObject json = JsonParser.parseString(elements.substring(0, elements.lastIndexOf(','))).getAsJsonObject();
        assertEquals("momatr-util", json.get("GameCode").getAsString());
    }

    /** The game logs made since then, as the log server got them (an earlier test's kept logs go in another request). */
    private List<JsonObject> gameLogs(long since) {
        List<JsonObject> logs = new ArrayList<>();
        for (LocalServer.Request request : server.received("/log/platform")) {
            for (JsonElement e : JsonParser.parseString(URLDecoder.decode(request.body.substring("logs=".length()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject log = e.getAsJsonObject();
                if ("game".equals(log.get("category").getAsString()) && log.get("time").getAsLong() >= since) {
                    logs.add(log);
                }
            }
        }
        return logs;
    }

    @Test
    public void timeZoneAndDeviceKeyReachNativeCodeBeforeTheSession() throws Exception {
        ActivityManager.getInstance().setApplicationContext(null); // as in a new process
        NativeGame game = new NativeGame();
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        N2ZalvovanSUtil.JgetTimeZone();
        N2ZalvovanSUtil.JgetNMDeviceKey();

        String zone = TimeZone.getDefault().getID();
        assertEquals(zone + "," + zone.length(), NativeGame.call("nativeGetTimeZone").args);
        assertEquals("a1b2c3,6", NativeGame.call("nativeGetNMDeviceKey").args);
    }
}
