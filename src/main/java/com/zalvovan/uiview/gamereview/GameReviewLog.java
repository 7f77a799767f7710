package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.KitLog;

import java.util.HashMap;
import java.util.Map;

public class GameReviewLog extends KitLog {

    /** The ask-review dialog was shown. */
    public static void showReviewView() {
        sendUiViewLog(13);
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
        sendUiViewLog(15);
    }

    /** The market did not come back as expected; the error dialog is shown. */
    public static void rewardFail() {
        sendUiViewLog(16);
    }
}
