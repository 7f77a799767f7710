package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /** A kit that records what reaches it; its name is no kit's of the app's (it stays registered). */
    static class Kit implements IUIView, ITransfer, ILogEvent {
        final List<String> calls = new ArrayList<>();
        Transfer.TransferMessage received;

        @Override public String getKitName() { return "test.kit"; }
        @Override public void onReceived(Transfer.TransferMessage message) { received = message; }
        @Override public void onLog(int type, int code, Map<String, Object> data) { calls.add("log " + type + "," + code); }
        @Override public void setLocation(int base, int upper) { calls.add("setLocation " + base + "," + upper); }
        @Override public void show(int location, UIView.UIViewListener listener) { calls.add("show " + location); }
        @Override public void close() { }
        @Override public void onCreatedSession() { }
        @Override public void onInitializedSession() { }
        @Override public void onSignedSession() { }
        @Override public void onUpdatedSession(int reason) { }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public void onStop() { }
        @Override public void onDestroy() { }
        @Override public void onConfigurationChanged(android.content.res.Configuration newConfig) { }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    }

    @Test
    public void aRegisteredKitGetsItsLocationsMessagesAndGameLogs() throws Exception {
        Kit kit = new Kit();
        PluginManager.getInstance().addUIView(kit, 40, 42);

        UIView.show(42, null);
        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "notice";
        message.receiver = "test.kit";
        assertEquals(0, Transfer.send(message));
        Log.sendGameLog(3, 1, "GameStart", null);
        LogImplTest.awaitIdle();

        assertSame(message, kit.received);
        assertEquals("[setLocation 40,42, show 42, log 3,1]", kit.calls.toString());
    }

    @Test
    public void unownedLocationsAndUnknownReceiversFail() {
        final boolean[] failed = {false};
        UIView.show(9999, new UIView.UIViewListener() {
            @Override public void onOpened() { }
            @Override public void onClosed() { }
            @Override public void onFailed() { failed[0] = true; }
            @Override public void onRewarded() { }
        });
        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.receiver = "nobody";

        assertTrue(failed[0]);
        assertEquals(3, Transfer.send(message));
        assertEquals(1, Transfer.send(null));
    }
}
