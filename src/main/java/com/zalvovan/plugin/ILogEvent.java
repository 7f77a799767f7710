package com.zalvovan.plugin;

import java.util.Map;

/** A kit that takes the game's logs (Log.sendGameLog). */
public interface ILogEvent {
    void onLog(int gameLogType, int gameLogCode, Map<String, Object> data);
}
