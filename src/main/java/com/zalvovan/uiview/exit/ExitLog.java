/*
 * Sends exit-dialog events as platform logs of type PROMOTION (102). Each event carries the game
 * code and an ExitKey. Exposure uses code 17, while clicks and the exit itself use code 18.
 * exitGame differs from the others: it stores the log through savePlatformLog with the application
 * context instead of sending it.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * ExitView log class.
 *
 */
public class ExitLog {
    public static final String TAG =  "ZalvovanLog";
    public static final int PROMOTION = 102;

    /**
     * exitview exposed exit code
     */
    public static void showExitView(int orderNo) {
        Map<String, Object> datas = new HashMap<String, Object>();

        datas.put("GameCode", Configuration.getGameCode());
        datas.put("ExitKey", orderNo);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 17, datas);
    }

    /**
     * exitview exit game button clicked
     */
    public static void exitGame(int orderNo) {
        Map<String, Object> datas = new HashMap<String, Object>();

        datas.put("GameCode", Configuration.getGameCode());

        datas.put("ExitKey",orderNo);

        Context ctx = ActivityManager.getInstance().getApplicationContext();

        // Without an application context the exit event is only reported as an error and no
        // platform log is saved.
        if (ctx == null) {
            Log.e("ZalvovanLog", "context is null");
            return;
        }

        LogImpl.getInstance().savePlatformLog(ctx, PROMOTION, 18, datas);
    }

    /**
     * exitview element clicked
     */
    public static void clickExitView(int orderNo) {
        Map<String, Object> datas = new HashMap<String, Object>();

        datas.put("GameCode", Configuration.getGameCode());

        datas.put("ExitKey",orderNo);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 18, datas);
    }
}
