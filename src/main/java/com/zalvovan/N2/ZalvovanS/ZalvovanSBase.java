/*
 * Holds the static state shared by the ZalvovanS code: zone and login flags, the ZalvovanS
 * instance, the Session, the Activity, the Cocos2d-x GL view and a map of per-channel connect
 * options. EChannel maps each login channel between three keys: its constant-style value, a
 * numeric code and a display name. UiThread and GLViewThread hand work to the Android UI thread or
 * the GL render thread, so mActivity and mGLView must be assigned before either is called.
 */
package com.zalvovan.N2.ZalvovanS;

import android.app.Activity;

import com.zalvovan.Session;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ZalvovanSBase {
    protected static boolean mZoneReal = false;
    protected static boolean mLogin = false;
    protected static ZalvovanS mInstance = null;
    protected static Session mSession = null;
    protected static Activity mActivity = null;
    protected static Cocos2dxGLSurfaceView mGLView = null;

    protected static HashMap<Integer, Session.ChannelConnectOption> mConnectOption = null;

    public static enum EChannel {

        /**
         * Codes are not contiguous (0, 1, 2, 5, 15), so lookups scan values() instead of indexing
         * by code.
         */
        CHANNEL_EVERYZALVOVAN("CHANNEL_EVERYZALVOVAN", 0, "EveryZalvovan"),
        CHANNEL_FACEBOOK("CHANNEL_FACEBOOK", 1, "Facebook"),
        CHANNEL_KAKAO("CHANNEL_KAKAO", 2, "Kakao"),
        CHANNEL_GOOGLEPLUS("CHANNEL_GOOGLEPLUS", 5, "GooglePlus"),
        CHANNEL_ZALVOVANPC("CHANNEL_ZALVOVANPC", 15, "ZalvovanPC");

        private String value;
        private int channelCode;
        private String channel;
        private EChannel(String value, int channelCode, String channel) {
            this.value = value;
            this.channelCode = channelCode;
            this.channel = channel;
        }
        public String getValue() {
            return value;
        }

        public int getChannelCode() {
            return channelCode;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Matches the display name exactly and case-sensitively, e.g. "Kakao" finds CHANNEL_KAKAO
         * but "kakao" returns null.
         */
        public static EChannel getEChannel(String channel) {
            EChannel[] channels = EChannel.values();
            for (EChannel nmchannel : channels) {
                if (nmchannel.getChannel().equals(channel)) {
                    return nmchannel;
                }
            }
            return null;
        }

        public static EChannel getEChannel(int channelCode) {
            EChannel[] channels = EChannel.values();
            for (EChannel nmchannel : channels) {
                if (nmchannel.getChannelCode() == channelCode) {
                    return nmchannel;
                }
            }
            return null;
        }

        public static String getChannel(int channelCode) {
            // Unlike getChannel(String), this never returns null: a code with no constant, e.g. 3,
            // makes getEChannel return null and this call then throws NullPointerException.
            return getEChannel(channelCode).getChannel();
        }

        public static String getChannel(String value) {
            EChannel[] channels = EChannel.values();
            for (EChannel nmchannel : channels) {
                // Compared case-insensitively, so "channel_facebook" yields "Facebook"; an
                // unmatched value returns null.
                if (nmchannel.getValue().equalsIgnoreCase(value)) {
                    return nmchannel.getChannel();
                }
            }
            return null;
        }

    }

    static void UiThread(Runnable runnable)
    {
        mActivity.runOnUiThread(runnable);
    }

    static void GLViewThread(Runnable runnable)
    {
        mGLView.queueEvent(runnable);
    }
}
