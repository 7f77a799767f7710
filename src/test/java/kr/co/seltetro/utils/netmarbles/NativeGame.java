package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvovan.SessionTesting;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;

import standin.NativeCalls;

/**
 * Acts as the native game: starts the bridges as MoodoMarble does (an activity and its cocos2d-x
 * GL view), then reads what the bridges handed back to native code.
 */
final class NativeGame {
    final Activity activity;

    NativeGame() {
        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        N2ZalvovanSManager.getInstance().init(activity, new Cocos2dxGLSurfaceView(activity));
        NativeCalls.clear();
    }

    /** As the game starts: the configuration, the session, then a new player signed in (nativeSignIn answers). */
    void signInNewPlayer(String gmc2Url) throws InterruptedException {
        N2ZalvovanSConfiguration.JsetGameCode(SessionTesting.GAME_CODE);
        N2ZalvovanSConfiguration.JsetGMC2Url(gmc2Url);
        N2ZalvovanSSession.JcreateSession();
        assertEquals("true", call("nativeCreateSession").args);
        N2ZalvovanSSession.JresetSession();
        call("nativeResetSession");
        N2ZalvovanSSession.JSignIn();
        call("nativeSignIn");
    }

    /** Waits (idling the main looper, which runs the GL view's events) until native code got the call. */
    static NativeCalls.Call call(String name) throws InterruptedException {
        await(() -> NativeCalls.last(name) != null);
        return NativeCalls.last(name);
    }

    /** The recorded arguments of a (flag, JSON, length) callback: the flag, after a check of the length. */
    static boolean flag(NativeCalls.Call call) {
        String json = text(call);
        String length = call.args.substring(call.args.lastIndexOf(',') + 1);
        assertTrue(call.toString(), Integer.parseInt(length) == json.length());
        return call.args.startsWith("true,");
    }

    /** The text of a (flag, JSON, length) callback. */
    static String text(NativeCalls.Call call) {
        return call.args.substring(call.args.indexOf(',') + 1, call.args.lastIndexOf(','));
    }

    static JsonObject json(NativeCalls.Call call) {
        assertNotNull(call);
        flag(call);
        return JsonParser.parseString(text(call)).getAsJsonObject();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
