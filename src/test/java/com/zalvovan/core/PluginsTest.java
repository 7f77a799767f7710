package com.zalvovan.core;

import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.idle;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zalvovan.DeepLinkActivity;
import com.zalvovan.Log;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IUIView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /** A screen kit that notes what reaches it. */
    public static class Kit implements IUIView, IDeepLink, ILogEvent {
        public final List<String> seen = new ArrayList<>();

        public void setLocation(int base, int upper) { seen.add("location " + base + ".." + upper); }
        public void show(int location, UIView.UIViewListener listener) { seen.add("show " + location); }
        public void close() { }
        public void onCreatedSession() { }
        public void onInitializedSession() { seen.add("initialized"); }
        public void onSignedSession() { seen.add("signed"); }
        public void onUpdatedSession(int reason) { seen.add("updated " + reason); }
        public void onResume() { seen.add("resume"); }
        public void onPause() { seen.add("pause"); }
        public void onStop() { seen.add("stop"); }
        public void onDestroy() { seen.add("destroy"); }
        public void onConfigurationChanged(android.content.res.Configuration newConfig) { seen.add("configuration"); }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { seen.add("permissions " + requestCode); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result " + requestCode); }
        public void onDeepLink(Uri uri) { seen.add("link " + uri); }
        public void onLog(int gameLogType, int gameLogCode, Map<String, Object> data) { seen.add("log " + gameLogType + "," + gameLogCode); }
    }

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
    }

    @After
    public void tearDown() {
        SessionTesting.stop(server);
    }

    @Test
    public void theSessionRegistersThePlugInsAndHandsThemItsEvents() {
        createSession(server);
        PluginManager plugins = PluginManager.getInstance();
        assertNotNull(plugins.getChannel("EveryZalvovan"));
        assertNotNull(plugins.getChannel("ZalvovanPC"));
        assertNotNull(plugins.getChannel("Kakao"));

        Kit kit = new Kit();
        Plugins.addUIView(kit, 90, 91, "test.kit");
        UIView.show(91, null);
        assertTrue(signInNewPlayer().isSuccess());
        Session session = Session.getInstance();
        session.onResume();
        session.onPause();
        session.onStop();
        session.onConfigurationChanged(new android.content.res.Configuration());
        session.onActivityResult(7, 0, null);
        session.onRequestPermissionsResult(8, new String[0], new int[0]);
        session.onDestroy();
        Map<String, Object> data = new HashMap<>();
        Log.sendGameLog(3, 1, "start", data);

        assertEquals(List.of("location 90..91", "show 91", "signed", "resume", "pause", "stop", "configuration",
                "result 7", "permissions 8", "destroy", "log 3,1"), kit.seen);
    }

    @Test
    public void aDeepLinkGoesToTheKitWhoseHostItNames() {
        createSession(server);
        Kit kit = new Kit();
        Plugins.addUIView(kit, 92, 92, "other.kit");

        open("nmmomatr://other.kit/show?location=92");
        open("nmmomatr://no.kit/show");
        open("nmanother://other.kit/show");

        assertEquals(List.of("location 92..92", "link nmmomatr://other.kit/show?location=92"), kit.seen);
    }

    private static void open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertTrue(Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get().isFinishing());
        idle();
    }
}
