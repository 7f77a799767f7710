package com.zalvovan.uiview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform logs the screen kits share: the kit version report and the screens' own logs that
 * carry only the game code. Each kit's XxxLog extends this, so its static calls land here.
 */
public class KitLog {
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

    /** A screen log of the code, with the game code. */
    protected static void sendUiViewLog(int code) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(UIVIEW, code, data);
    }
}
