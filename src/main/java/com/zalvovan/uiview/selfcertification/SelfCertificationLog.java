/*
 * Sends self-certification tracking events and kit version reports to the platform log through
 * LogImpl, each as a fresh map with string keys.
 */
package com.zalvovan.uiview.selfcertification;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class SelfCertificationLog {

    /** 계정 기능 업무 구분자 */
    public final static int ACCOUNT = 1;

    /** ZalvovanS Self Certification-SDK 버전 업데이트 로그 */
    public final static int SDK_VERSION = 6;

    /**
     * 버전 정보 업데이트 로그
     */
    public static void sendNewVersion(String kitName, String newVersion, String gameCode) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("kitName", kitName);
        message.put("version", newVersion);
        message.put("gameCode", gameCode);

        // SDK_VERSION goes first and ACCOUNT second here, while the three tracking events below
        // pass 1 first and their own code second.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, message);
    }

    public static void showSelfCertification(String trackingId) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("GameCode", Configuration.getGameCode());
        // Passing the same trackingId to the later failed or success call lets those records be
        // matched to this one.
        message.put("TrackingId", trackingId);

        // The show, failed and success events build the same GameCode and TrackingId map and
        // differ only in the second code: 30, 31 and 32.
        LogImpl.getInstance().sendPlatformLog(1, 30, message);
    }

    public static void failedSelfCertification(String trackingId) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("GameCode", Configuration.getGameCode());
        message.put("TrackingId", trackingId);

        LogImpl.getInstance().sendPlatformLog(1, 31, message);
    }

    public static void successSelfCertification(String trackingId) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("GameCode", Configuration.getGameCode());
        message.put("TrackingId", trackingId);

        LogImpl.getInstance().sendPlatformLog(1, 32, message);
    }
}
