package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The channel ID and token of each connected channel, kept in preferences. A null value removes
 * the entry; a null Context reads null and writes nothing.
 */
public class ChannelDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Channel";
    private static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID.";
    private static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken.";

    public static String getConnectedChannelID(Context context, String channel) {
        return get(context, KEY_CHANNEL_ID + channel);
    }

    public static void setConnectedChannelID(Context context, String channel, String channelID) {
        set(context, KEY_CHANNEL_ID + channel, channelID);
    }

    public static String getChannelToken(Context context, String channel) {
        return get(context, KEY_CHANNEL_TOKEN + channel);
    }

    public static void setChannelToken(Context context, String channel, String token) {
        set(context, KEY_CHANNEL_TOKEN + channel, token);
    }

    private static String get(Context context, String key) {
        if (context == null) {
            return null;
        }
        return preferences(context).getString(key, null);
    }

    private static void set(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
