package net.zalvovan.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.alberex.momatr.StartedGame;

import net.zalvovan.crash.impl.CrashReportCore;
import net.zalvovan.crash.impl.CrashReportUnityPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CrashEndpoints;
import standin.LocalServer;
import standin.NativeCalls;

/**
 * The crash reporter as MoodoMarble starts it (CrashReporter.initialize from an activity with NDK
 * support and logcat reporting), against the local stand-in server. A "new process" drops what the
 * reporter holds in memory and keeps the app's files and preferences, as a restart does.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private static final String GAME = "YOUR_GAME_CODE";

    private LocalServer server;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();   // not what an earlier test's game start left
        server = LocalServer.start(0);
        CrashEndpoints.clearAnswers();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        StartedGame.pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        newProcess();
        server.stop();
    }

    @Test
    public void firstLaunchAsksForTheSettingsKeepsThemAndReportsWithThem() throws Exception {
        // a call with no context is logged and dropped; the app's own start then initializes
        CrashReporter.initialize(null, GAME, new CrashReportConfig());
        assertEquals(false, field(CrashReportCore.getInstance(), "initialized"));
        initialize();
        // the game goes on logging; what it logs once the settings have arrived is reported
        await(() -> {
            CrashReporter.logHandledException(new IOException("on the first launch"));
            return reports().size() == 1;
        });
        assertTrue(installed());
        assertEquals(GAME, LocalServer.params(server.received("/crash/gmc2").get(0).query).get("gameCd"));
    }

    @Test
    public void initializeSendsTheAppLoadOnceAndASecondCallKeepsItRunning() throws Exception {
        start();

        LocalServer.Request load = server.received("/crash/appload").get(0);
        assertEquals("gzip", load.header("Content-Encoding"));
        JSONObject body = new JSONObject(load.body);
        assertEquals(GAME, body.getString("gameCd"));
        assertEquals("com.alberex.momatr", body.getString("packageName"));
        assertEquals("v1.2.0", body.getString("sdkVersion"));

        // MoodoMarble's start can run again (after a permission answer)
        CrashReporter.initialize(activity, GAME, new CrashReportConfig());
        CrashReporter.logHandledException(new IllegalStateException("after the second start"));
        await(() -> reports().size() == 1);
        assertEquals(1, server.received("/crash/appload").size());
    }

    @Test
    public void uncaughtCrashIsWrittenAndSentOnTheNextStart() throws Exception {
        start();
        AtomicInteger crashes = new AtomicInteger();
        CrashReporter.setOnCrashListener(crashes::incrementAndGet);
        Log.i("MoodoMarble", "last line before the crash");

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        worker.start();
        worker.join(10000);

        assertEquals(1, crashes.get());
        assertEquals(1, names("dump_current").length);
        assertTrue(new File(dir("dump_last"), "lastCrash.stacktrace").exists());
        assertTrue(reports().isEmpty());
        assertFalse(CrashReporter.didCrashOnLastLoad());

        newProcess();
        start();
        await(() -> reports().size() == 1 && names("dump_current").length == 0);
        JSONObject report = new JSONObject(reports().get(0).body);
        assertEquals("1", report.getString("type"));
        assertTrue(report.getString("exceptionName").startsWith("java.lang.IllegalStateException: boom in worker"));
        assertTrue(report.getString("lastLogcat").contains("last line before the crash"));
        assertTrue(CrashReporter.didCrashOnLastLoad());
    }

    @Test
    public void publicCallsReportHandledCustomAndPlatformLogsOnceEach() throws Exception {
        start();
        CrashReporter.setUserKey("player-7");
        CrashReporter.leaveBreadcrumb("opened the shop");
        CrashReporter.logHandledException(new IOException("disk full"));
        CrashReporter.logHandledException(new IOException("disk full"));
        CrashReporter.logHandledException(new IOException());
        CrashReporter.reportCustomLog("purchase", "sku=gem_100 failed");
        CrashReporter.reportCustomLog("purchase", "sku=gem_100 failed");
        CrashReporter.reportPlatformLog("4.2.1", "signIn", 503, "https://auth.example/signin");

        await(() -> reports().size() >= 3);
        Map<String, JSONObject> byType = new HashMap<>();
        for (LocalServer.Request request : reports()) {
            JSONObject report = new JSONObject(request.body);
            byType.put(report.getString("type"), report);
        }
        assertEquals(3, reports().size());
        JSONObject handled = byType.get("2");
        assertEquals("player-7", handled.getString("userKey"));
        assertTrue(handled.getJSONArray("breadcrumbs").toString().contains("opened the shop"));
        assertEquals("purchase", byType.get("7").getString("exceptionName"));
        assertEquals("sku=gem_100 failed", byType.get("7").getString("exceptionDetail"));
        JSONObject platform = byType.get("8");
        assertEquals("signIn", platform.getString("platformErrorApiName"));
        assertEquals(503, platform.getInt("platformErrorCode"));
        assertEquals("https://auth.example/signin", platform.getString("platformErrorLocation"));

        assertEquals("v1.2.0", CrashReporter.getVersion());
        assertTrue(CrashReporter.getConfig().getLogcatLogReporting());
    }

    @Test
    public void networkRequestsGoOutInBatchesThatWaitAsRetryWhenAsks() throws Exception {
        CrashEndpoints.answer("/crash/latency", 200, "Retry-When", "1");
        start();
        URL url = new URL("http://shop.example/api/items?page=2");
        CrashReporter.logNetworkRequest("GET", url, 120, 2048, 512, 200, null);

        await(() -> latency().size() == 1);
        long firstBatch = System.currentTimeMillis();
        JSONObject batch = new JSONObject(latency().get(0).body);
        assertEquals(GAME, batch.getString("gameCd"));
        JSONArray record = batch.getJSONArray("data").getJSONArray(0);
        StringBuilder fields = new StringBuilder();
        for (int i : new int[]{0, 1, 2, 3, 4, 6, 7, 8}) {
            fields.append(record.get(i)).append(' ');
        }
        // method, protocol, host, path, status, latency, bytes sent, bytes read
        assertEquals("GET http shop.example /api/items?page=2 200 120 512 2048 ", fields.toString());

        // one record per batch (networklog_count 1); the rest wait on disk
        int logged = 1;
        while (latency().size() < 2 && System.currentTimeMillis() - firstBatch < 10000) {
            CrashReporter.logNetworkRequest("POST", url, 80, 10, 10, 500, null);
            logged++;
            Thread.sleep(50);
        }
        assertTrue(System.currentTimeMillis() - firstBatch >= 900);
        assertEquals(1, new JSONObject(latency().get(1).body).getJSONArray("data").length());
        assertEquals(logged - 2, names("network").length);
    }

    @Test
    public void retryWhenNeverStopsNetworkLogsAndCustomReports() throws Exception {
        CrashEndpoints.answer("/crash/appload", 200, "Retry-When", "never");
        start();

        CrashReporter.logNetworkRequest("GET", new URL("http://shop.example/a"), 120, 10, 10, 200, null);
        assertEquals(0, names("network").length);
        CrashReporter.reportCustomLog("purchase", "failed");
        CrashReporter.logHandledException(new IOException("still reported"));
        await(() -> reports().size() == 1);
        assertEquals("2", new JSONObject(reports().get(0).body).getString("type"));
    }

    @Test
    public void storedReportsKeepTheThreeNewestAndStayUntilTheServerTakesOrRefusesThem() throws Exception {
        dir("dump_current").mkdirs();
        for (int i = 1; i <= 5; i++) {
            Files.write(new File(dir("dump_current"), "170000000000" + i + ".stacktrace").toPath(),
                    ("{\"exceptionName\":\"report " + i + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        CrashEndpoints.answer("/crash/report", 503);
        start();
        await(() -> reports().size() == 3);
        List<String> sent = new ArrayList<>();
        for (LocalServer.Request request : reports()) {
            sent.add(new JSONObject(request.body).getString("exceptionName"));
        }
        sent.sort(null);
        assertEquals(Arrays.asList("report 3", "report 4", "report 5"), sent);
        assertArrayEquals(new String[]{"1700000000003.stacktrace", "1700000000004.stacktrace", "1700000000005.stacktrace"},
                sorted(names("dump_current")));

        newProcess();
        CrashEndpoints.answer("/crash/report", 400);
        start();
        await(() -> reports().size() == 6 && names("dump_current").length == 0);
    }

    @Test
    public void systemMonitorLeavesLifecycleAndConnectivityCrumbsAndRetriesTheAppLoad() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CrashEndpoints.answer("/crash/appload", 503);
        install();
        initialize();
        await(() -> server.received("/crash/appload").size() == 1);

        // back on a network, the app-load that failed goes again
        CrashEndpoints.clearAnswers();
        await(() -> {
            activity.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return server.received("/crash/appload").size() == 2 && names("load").length == 0;
        });
        assertEquals(server.received("/crash/appload").get(0).body, server.received("/crash/appload").get(1).body);

        controller.pause().resume();
        CrashReporter.logHandledException(new IOException("after resume"));
        await(() -> reports().size() == 1);
        String crumbs = new JSONObject(reports().get(0).body).getJSONArray("breadcrumbs").toString();
        assertTrue(crumbs.contains("Network State Changed : wifi"));
        assertTrue(crumbs.contains("android.app.Activity > onPause State"));
        assertTrue(crumbs.contains("android.app.Activity > onResume State"));
    }

    @Test
    public void startedWithTheApplicationContextEachNetworkChangeIsHandledOnce() throws Exception {
        CrashReporter.initialize(activity.getApplicationContext(), GAME, new CrashReportConfig());
        Robolectric.buildActivity(Activity.class).setup();
        activity.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> {
            CrashReporter.logHandledException(new IOException("after a network change"));
            return reports().size() == 1;
        });
        String crumbs = new JSONObject(reports().get(0).body).getJSONArray("breadcrumbs").toString();
        assertTrue(crumbs.contains("Network State Changed"));
        assertFalse(crumbs.contains("occurred 2 times"));
    }

    @Test
    public void heartbeatGoesOutWhileTheAppIsInTheForeground() throws Exception {
        try (CrashEndpoints.Udp udp = new CrashEndpoints.Udp()) {
            CrashEndpoints.setting("heartbeat_url", "127.0.0.1," + udp.port() + ",100");
            start();
            await(() -> udp.received().size() >= 2);
            JSONArray beat = new JSONArray(udp.received().get(0));
            assertEquals(GAME, beat.getString(0));
            assertEquals("android", beat.getString(1));

            controller.pause();
            int beats = udp.received().size();
            Thread.sleep(300);
            assertTrue(udp.received().size() <= beats + 1);

            controller.resume();
            await(() -> udp.received().size() > beats + 1);
            controller.pause();
        }
    }

    @Test
    public void heartbeatGoesOnWhileAnotherActivityOfTheAppIsInFront() throws Exception {
        try (CrashEndpoints.Udp udp = new CrashEndpoints.Udp()) {
            CrashEndpoints.setting("heartbeat_url", "127.0.0.1," + udp.port() + ",100");
            start();
            // the game opens another screen: the old activity stops after the new one resumed
            controller.pause();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            controller.stop();
            int beats = udp.received().size();
            await(() -> udp.received().size() > beats + 1);
            second.pause();
        }
    }

    @Test
    public void consoleLinesGoOutByUdpOrToAFileAsTheServerAsks() throws Exception {
        try (CrashEndpoints.Udp udp = new CrashEndpoints.Udp()) {
            CrashEndpoints.setting("console_udp", "127.0.0.1:" + udp.port());
            CrashEndpoints.answer("/crash/appload", 200, "Console-Tracking", "realtime");
            start();
            Log.i("MoodoMarble", "realtime console line");
            await(() -> udp.received().toString().contains("realtime console line"));
            JSONArray datagram = new JSONArray(udp.received().get(0));
            assertEquals(GAME, datagram.getString(0));
        }

        newProcess();
        CrashEndpoints.answer("/crash/appload", 200, "Console-Tracking", "file");
        start();
        Log.i("MoodoMarble", "file console line");
        // the file takes what logcat printed once its buffer fills, and the rest when the app pauses
        await(() -> {
            Log.i("MoodoMarble", "filler ".repeat(40));
            String[] files = names("console_current");
            return files.length == 1 && read(new File(dir("console_current"), files[0])).contains("file console line");
        });
        controller.pause();

        newProcess();
        start();
        await(() -> server.received("/crash/console/" + GAME + "/android/").size() == 1);
        assertTrue(server.received("/crash/console/").get(0).body.contains("file console line"));
    }

    @Test
    public void consoleFileGoesOnAfterThePlayerComesBack() throws Exception {
        CrashEndpoints.answer("/crash/appload", 200, "Console-Tracking", "file");
        start();
        controller.pause().resume();
        Log.i("MoodoMarble", "console line after resume");
        await(() -> {
            Log.i("MoodoMarble", "filler ".repeat(40));
            return read(new File(dir("console_current"), names("console_current")[0])).contains("console line after resume");
        });
        controller.pause();
    }

    @Test
    public void anrIsReportedNotRethrownAsACrash() throws Exception {
        initialize();
        // the main looper is left alone, so the watchdog's tick never runs
        long deadline = System.currentTimeMillis() + 20000;
        while (reports().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(1, reports().size());
        JSONObject report = new JSONObject(reports().get(0).body);
        assertEquals("6", report.getString("type"));
        assertTrue(report.getString("exceptionDetail").contains("Application Not Responding"));
        assertEquals(0, names("dump_current").length);
    }

    @Test
    public void nativeCrashLibraryRegistersAndItsCrashIsSentOnTheNextStart() throws Exception {
        // no crash library where the app keeps its native libraries: the start goes on without it
        int registrations = registrations();
        start();
        assertEquals(registrations, registrations());

        newProcess();
        activity.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        start();
        assertEquals(registrations + 1, registrations());
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/nmscrash", NativeCalls.last("RegisterForNativeCrash").args);

        // the library's crash callback, as native code calls it
        byte[] dump = "MDMP stand-in dump".getBytes(StandardCharsets.UTF_8);
        File dumpFile = new File(dir("ndk_crashes"), "crash.dmp");
        Files.write(dumpFile.toPath(), dump);
        Object ndkSupport = field(field(CrashReportCore.getInstance(), "exceptionHandler"), "ndkSupport");
        Method callback = ndkSupport.getClass().getMethod("onNativeCrashReport", String.class, int.class);
        callback.invoke(ndkSupport, dumpFile.getAbsolutePath(), -1);
        assertEquals(1, names("dump_current").length);

        newProcess();
        start();
        await(() -> reports().size() == 1);
        JSONObject report = new JSONObject(reports().get(0).body);
        assertEquals("3", report.getString("type"));
        assertEquals(Base64.encodeToString(dump, Base64.DEFAULT), report.getString("ndkDump"));
        assertTrue(report.getJSONArray("soFileInfo").toString().contains("libnmscrash64-v2.so"));
    }

    @Test
    public void unityPluginAndDeprecatedFacadeForwardToTheCore() throws Exception {
        CrashReportConfig config = new CrashReportConfig();
        config.setUnityScriptingBackend("il2cpp");
        install();
        CrashReportUnityPlugin.initialize(activity, GAME, config);
        awaitAppLoad(0);
        assertTrue(CrashReporter.getConfig().getNdkSupport());

        CrashReportUnityPlugin._logHandledException("NullReferenceException", "Object reference not set",
                new String[]{"Shop", "Game"}, new String[]{"Buy", "Update"}, new String[]{"Shop.cs", "Game.cs"}, new int[]{42, 7});
        CrashReportUnityPlugin._logCrashException("IndexOutOfRangeException", "Index was outside", "Board.Move () (at Board.cs:88)");
        await(() -> reports().size() == 2);
        String details = "";
        for (LocalServer.Request request : reports()) {
            JSONObject report = new JSONObject(request.body);
            assertEquals("5", report.getString("type"));
            details += report.getString("exceptionDetail");
        }
        assertTrue(details.contains("NullReferenceException: Object reference not set"));
        assertTrue(details.contains("at Shop.Buy(Shop.cs:42)"));
        assertTrue(details.contains("Board.Move () (at Board.cs:88)"));

        CrashReportConfiguration facade = CrashReporter.getConfiguration(activity);
        facade.setUserKey("unity-player");
        assertEquals("unity-player", facade.getUserKey());
        facade.setUnityScriptingBackend("mono");
        assertEquals("mono", facade.getUnityScriptingBackend());
        assertTrue(facade.isNDKSupport());
    }

    // --- the app's side ---

    /** A first launch: the app asks for the crash settings and keeps them; then the process ends. */
    private void install() throws Exception {
        initialize();
        await(this::installed);
        newProcess();
    }

    private boolean installed() {
        return activity.getSharedPreferences("ZalvovanS.CrashReport.GMC2", Context.MODE_PRIVATE).contains(GAME + "real");
    }

    /** MoodoMarble's call. */
    private void initialize() {
        CrashReportConfig config = new CrashReportConfig();
        config.setNdkSupport(true);
        config.setLogcatLogReporting(true);
        CrashReporter.initialize(activity, GAME, config);
    }

    /** A launch with the settings kept (after a first launch that fetches them, on a new install). */
    private void start() throws Exception {
        if (!installed()) {
            install();
        }
        int loads = server.received("/crash/appload").size();
        initialize();
        awaitAppLoad(loads);
    }

    /** Until the app-load's answer is handled (its stored copy is then dropped). */
    private void awaitAppLoad(int before) {
        await(() -> server.received("/crash/appload").size() > before && names("load").length == 0);
    }

    /** The process ends: what the reporter holds in memory goes, files and preferences stay. */
    private static void newProcess() throws Exception {
        setStatic(CrashReportCore.class, "instance", null);
        Class<?> component = Class.forName("net.zalvovan.crash.impl.CrashReportComponent");
        for (String prefs : new String[]{"crashPrefs", "authPrefs", "gmcPrefs"}) {
            setStatic(component, prefs, null);
        }
        for (String url : new String[]{"reportUrl", "appLoadUrl", "latencyUrl"}) {
            setStatic(component, url, "");
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
            }
        }
    }

    // --- helpers ---

    private List<LocalServer.Request> reports() {
        return server.received("/crash/report");
    }

    private List<LocalServer.Request> latency() {
        return server.received("/crash/latency");
    }

    private File dir(String name) {
        return new File(activity.getFilesDir(), "nmscrash/" + name);
    }

    private String[] names(String name) {
        String[] names = dir(name).list();
        return names == null ? new String[0] : names;
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static int registrations() {
        int count = 0;
        for (NativeCalls.Call call : NativeCalls.all()) {
            count += call.name.equals("RegisterForNativeCrash") ? 1 : 0;
        }
        return count;
    }

    /** Waits up to 10 s for the condition, letting the main looper run meanwhile. */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
