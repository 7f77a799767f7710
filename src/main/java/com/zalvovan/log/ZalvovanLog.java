package com.zalvovan.log;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's platform logs of channels, pushes and screens (as KakaoLog does for Kakao).
 */
public class ZalvovanLog {
    public static final int ACCOUNT = 1;
    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;

    public static void getBuddyList(int playBuddy, int unplayBuddy, String channelCode) {
        Map<String, Object> parameters = community(channelCode);
        parameters.put("PlayBuddy_CNT", playBuddy);
        parameters.put("UnplayBuddy_CNT", unplayBuddy);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, parameters);
    }

    public static void postStory(String channelCode) {
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, community(channelCode));
    }

    public static void getMyProfile(String channelCode) {
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, community(channelCode));
    }

    public static void disconnecToChannel(String channelCode, String channelID) {
        Map<String, Object> parameters = community(channelCode);
        parameters.put("ChannelID", channelID);
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 3, parameters);
    }

    /** type: 1 text popup, 2 image popup, 3 text, 4 image. */
    public static void receivePush(String pushId, int type, int csId, long hId, long sId) {
        Map<String, Object> parameters = segment(csId, hId, sId);
        parameters.put("PushID", pushId);
        parameters.put("PushType", type);
        LogImpl.getInstance().sendPlatformLog(PUSH, 1, parameters);
    }

    public static void closePopupView(int location, int seq, int csId, long hId, long sId) {
        Map<String, Object> parameters = segment(csId, hId, sId);
        parameters.put("Location", location);
        parameters.put("Seq", seq);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 2, parameters);
    }

    private static Map<String, Object> community(String channelCode) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        parameters.put("ChannelCode", channelCode);
        return parameters;
    }

    private static Map<String, Object> segment(int csId, long hId, long sId) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        parameters.put("csId", csId);
        parameters.put("hId", hId);
        parameters.put("sId", sId);
        return parameters;
    }
}
