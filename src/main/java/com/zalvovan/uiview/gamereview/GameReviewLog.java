package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GameReviewLog {
    public static final int SDK_VERSION = 6;
    /** Category of the screens' own logs (the exit view logs under it too). */
    public static final int UIVIEW = 102;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("kitName", kitName);
        data.put("version", version);
        data.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, data);
    }

    /** The ask-review dialog was shown. */
    public static void showReviewView() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(UIVIEW, 13, data);
    }

    /** A button of the ask-review dialog: 1 market, 2 opinion, 3 later. */
    public static void clickReviewButton(int button) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());
        data.put("Button", button);

        LogImpl.getInstance().sendPlatformLog(UIVIEW, 14, data);
    }

    /** A review was sent from the opinion page. */
    public static void showGoodReviewViewSuccess() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(UIVIEW, 15, data);
    }

    /** The market did not come back as expected; the error dialog is shown. */
    public static void rewardFail() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(UIVIEW, 16, data);
    }
}
