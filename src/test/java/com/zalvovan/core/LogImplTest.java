package com.zalvovan.core;

import static com.zalvovan.SessionTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvovan.Configuration;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.util.ThreadPoolManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LogImplTest {
    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        LogImpl.getInstance().setLogUrl("");
    }

    @Test
    public void aLogThatCannotBeSentIsKeptAndGoesWithTheNextSend() throws Exception {
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Configuration.setGameCode("momatr");
        long since = System.currentTimeMillis();
        LocalServer down = LocalServer.start(0);
        down.stop();
        LogImpl.getInstance().setLogUrl(down.url() + "/log/platform");

        Map<String, Object> data = new HashMap<>();
        data.put("ExitKey", 3);
        LogImpl.getInstance().sendPlatformLog(102, 17, data);
        SharedPreferences kept = ActivityManager.getInstance().getApplicationContext().getSharedPreferences("ZalvovanS.Log", Context.MODE_PRIVATE);
        await(() -> kept.getString("ZalvovanS.KeptLogs", "").contains("\"logCode\":17"));
        LogImpl.getInstance().savePlatformLog(ActivityManager.getInstance().getApplicationContext(), 102, 18, data);

        server = LocalServer.start(0);
        LogImpl.getInstance().setLogUrl(server.url() + "/log/platform");
        await(() -> logs(since).size() >= 2);
        ZalvovanLog.receivePush("p1", 3, 1, 2L, 3L);
        await(() -> logs(since).size() >= 3);

        JsonArray logs = logs(since);
        assertEquals(3, logs.size());
        JsonObject first = logs.get(0).getAsJsonObject();
        assertEquals(17, first.get("logCode").getAsInt());
        assertEquals(3, first.getAsJsonObject("data").get("ExitKey").getAsInt());
        assertEquals("momatr", first.getAsJsonObject("elements").get("GameCode").getAsString());
        assertEquals(18, logs.get(1).getAsJsonObject().get("logCode").getAsInt());
        assertEquals("p1", logs.get(2).getAsJsonObject().getAsJsonObject("data").get("PushID").getAsString());
    }

    /** This test's logs as the server got them: made since it started, not other tests' kept ones. */
    private JsonArray logs(long since) {
        JsonArray logs = new JsonArray();
        for (LocalServer.Request request : server.received("/log/platform")) {
            for (com.google.gson.JsonElement log : JsonParser.parseString(param(request.body)).getAsJsonArray()) {
                int type = log.getAsJsonObject().get("logType").getAsInt();
                if ((type == 102 || type == 103) && log.getAsJsonObject().get("time").getAsLong() >= since) {
                    logs.add(log);
                }
            }
        }
        return logs;
    }

    private static String param(String form) {
        return java.net.URLDecoder.decode(form.substring("logs=".length()), java.nio.charset.StandardCharsets.UTF_8);
    }

    static void awaitIdle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ThreadPoolManager.getInstance().getThreadPool().getActiveCount() > 0
                || !ThreadPoolManager.getInstance().getThreadPool().getQueue().isEmpty()) {
            assertTrue("background work did not end", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
