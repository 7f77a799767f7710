package com.zalvovan.log;

import android.content.Context;
import android.os.Build;

import com.zalvovan.Configuration;
import com.zalvovan.Util;
import com.zalvovan.core.ActivityManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The elements every SDK log carries (game, player, device), for the game's own logs too. The
 * listener hears when they change (update()).
 */
public class CommonLog {
    private static final String TAG = CommonLog.class.getName();
    /** Where the session keeps the player ID (shared with the crash reporter). */
    private static final String AUTH_PREFERENCES = "ZalvovanS.Auth";
    private static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";

    public interface CommonLogEventListener {
        void onUpdated();
    }

    public interface ElementListener {
        void onGetElements(String jsonObjectString);
    }

    private static CommonLogEventListener commonLogEventListener;
    private static String lastElements;

    public static synchronized void setCommonLogEventListener(CommonLogEventListener listener) {
        commonLogEventListener = listener;
    }

    public static void getElements(ElementListener listener) {
        if (listener != null) {
            listener.onGetElements(getElements().toString());
        }
    }

    /** The current elements. */
    public static JSONObject getElements() {
        JSONObject elements = new JSONObject();
        try {
            elements.put("GameCode", Configuration.getGameCode());
            elements.put("PlayerID", getPlayerID());
            elements.put("NMDeviceKey", Util.getNMDeviceKey());
            elements.put("SDKVersion", Configuration.getSDKVersion());
            elements.put("Market", Configuration.getMarket());
            elements.put("Zone", Configuration.getZone());
            elements.put("Language", Configuration.getLanguage().getValue());
            elements.put("TimeZone", Util.getTimeZone());
            elements.put("OS", "Android");
            elements.put("OSVersion", Build.VERSION.RELEASE);
            elements.put("DeviceModel", Build.MODEL);
        } catch (JSONException e) {
            com.zalvovan.Log.e(TAG, e.getMessage());
        }
        return elements;
    }

    /** Tells the listener when the elements have changed since the last call. */
    public static void update() {
        String elements = getElements().toString();
        CommonLogEventListener listener;
        synchronized (CommonLog.class) {
            if (elements.equals(lastElements)) {
                return;
            }
            lastElements = elements;
            listener = commonLogEventListener;
        }
        if (listener != null) {
            listener.onUpdated();
        }
    }

    private static String getPlayerID() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(AUTH_PREFERENCES, Context.MODE_PRIVATE).getString(KEY_PLAYER_ID, "");
    }
}
