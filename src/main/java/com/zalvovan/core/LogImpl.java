package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.CommonLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IUIView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's logs to the log server: platform logs (type and code, see the *Log classes) and the
 * game's logs. Each log goes out with the common elements (CommonLog) and what was kept before;
 * logs that can't be sent (no log URL yet, server down) are kept in preferences and go with the
 * next send. Game logs are also handed to the kits that take them (ILogEvent).
 */
public class LogImpl {
    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    private static final String TAG = LogImpl.class.getName();
    private static final String PREFERENCES = "ZalvovanS.Log";
    private static final String KEY_KEPT = "ZalvovanS.KeptLogs";

    private volatile String logUrl = "";
    private JSONArray kept;

    private LogImpl() {
    }

    /** The log server (the session sets it from its GMC2 URL table); kept logs go out now. */
    public void setLogUrl(String url) {
        logUrl = url == null ? "" : url;
        if (!TextUtils.isEmpty(logUrl)) {
            send(null);
        }
    }

    public void sendPlatformLog(int logType, int logCode, Map<String, Object> data) {
        send(entry("platform", logType, logCode, null, data));
    }

    /** Keeps the log without sending it (the game is closing); it goes with the next send. */
    public void savePlatformLog(Context context, int logType, int logCode, Map<String, Object> data) {
        synchronized (this) {
            load(context).put(entry("platform", logType, logCode, null, data));
            store(context);
        }
    }

    public void sendGameLog(int gameLogType, int gameLogCode, String name, Map<String, Object> data) {
        for (IUIView kit : PluginManager.getInstance().getUIViews()) {
            if (kit instanceof ILogEvent) {
                ((ILogEvent) kit).onLog(gameLogType, gameLogCode, data);
            }
        }
        send(entry("game", gameLogType, gameLogCode, name, data));
    }

    private JSONObject entry(String category, int logType, int logCode, String name, Map<String, Object> data) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("category", category);
            entry.put("logType", logType);
            entry.put("logCode", logCode);
            if (name != null) {
                entry.put("name", name);
            }
            entry.put("time", System.currentTimeMillis());
            entry.put("elements", CommonLog.getElements());
            entry.put("data", new JSONObject(data == null ? new HashMap<String, Object>() : data));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return entry;
    }

    /** Sends the kept logs and the new one (if any) in one request; on failure they are kept. */
    private void send(JSONObject entry) {
        CommonLog.update();
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final JSONArray batch;
        synchronized (this) {
            batch = load(context);
            if (entry != null) {
                batch.put(entry);
            }
            if (batch.length() == 0) {
                return;
            }
            if (TextUtils.isEmpty(logUrl)) {
                Log.w(TAG, "no log url yet; kept " + batch.length());
                store(context);
                return;
            }
            kept = new JSONArray();
            store(context);
        }

        Map<String, String> params = new HashMap<>();
        params.put("logs", batch.toString());
        HttpAsyncTask task = new HttpAsyncTask(logUrl, "POST");
        task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    Log.v(TAG, "sent " + batch.length());
                    return;
                }
                Log.w(TAG, "send failed (" + result + "); kept " + batch.length());
                synchronized (LogImpl.this) {
                    JSONArray now = load(context);
                    for (int i = 0; i < now.length(); i++) {
                        batch.put(now.opt(i));
                    }
                    kept = batch;
                    store(context);
                }
            }
        });
    }

    private JSONArray load(Context context) {
        if (kept == null) {
            kept = new JSONArray();
            if (context != null) {
                try {
                    kept = new JSONArray(preferences(context).getString(KEY_KEPT, "[]"));
                } catch (JSONException e) {
                    Log.e(TAG, "kept logs unreadable : " + e.getMessage());
                }
            }
        }
        return kept;
    }

    private void store(Context context) {
        if (context != null) {
            preferences(context).edit().putString(KEY_KEPT, kept.toString()).commit();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
