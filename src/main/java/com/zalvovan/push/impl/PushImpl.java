package com.zalvovan.push.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.push.GCMIntentService;
import com.zalvovan.push.PushBroadcastReceiver;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push behind com.zalvovan.Push. Kept on the device (prefs ZalvovanS.Push): whether each type of
 * local notification is used (type 0, NOTICE_NOTIFICATION_ID, is every notification) and the quiet
 * hours the push server gave with the player's settings. The push server's URL is its GMC2 service
 * "push" (constant pushUrl), read again when the GMC2 URL, game code or zone changes.
 */
public class PushImpl {
    private static final String TAG = PushImpl.class.getName();
    private static final String SETTING_FILENAME = "ZalvovanS.Push";
    private static final String KEY_USE_PUSH = "usePush.";
    private static final String KEY_IGNORE_START_HOUR = "ignoreStartHour";
    private static final String KEY_IGNORE_END_HOUR = "ignoreEndHour";
    private static final String GMC2_SERVICE = "push";
    private static final String GMC2_VERSION = "1.0.0";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String pushUrl;
    /** The GMC2 URL, game code and zone pushUrl was read for. */
    private String pushUrlSource;

    private static class PushImplHolder {
        static final PushImpl instance = new PushImpl();
    }

    public static PushImpl getInstance() {
        return PushImplHolder.instance;
    }

    private PushImpl() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /** Whether notifications are used at all. */
    public static boolean isCanUseNotification(Context context) {
        return isCanUseLocalNotification(context, GCMIntentService.NOTICE_NOTIFICATION_ID);
    }

    /** Whether local notifications of the type are used (yes until turned off). */
    public static boolean isCanUseLocalNotification(Context context, int notificationID) {
        return getPreferences(context).getBoolean(KEY_USE_PUSH + notificationID, true);
    }

    /** The hour quiet hours start at; 0: no quiet hours. */
    public int getIgnoreStartHour() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context == null ? 0 : getPreferences(context).getInt(KEY_IGNORE_START_HOUR, 0);
    }

    /** The last quiet hour; 0: no quiet hours. */
    public int getIgnoreEndHour() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context == null ? 0 : getPreferences(context).getInt(KEY_IGNORE_END_HOUR, 0);
    }

    public void sendPushNotification(final String message, final List<String> playerIDList,
                                     final Push.SendPushNotificationListener listener) {
        if (playerIDList == null || playerIDList.isEmpty()) {
            respond(listener, new Result(196610, "playerIDList is empty"));
            return;
        }
        withPushServer(listener, new PushServerTask() {
            @Override
            public void run(SessionImpl session) {
                PushNetwork.send(pushUrl, Configuration.getGameCode(), session.getPlayerID(), session.getGameToken(), message,
                        playerIDList, new ReplyListener() {
                            @Override
                            void onReply(Result result, JSONObject reply) {
                                respond(listener, result);
                            }
                        });
            }
        });
    }

    /** The alarm hands the message to PushBroadcastReceiver as a push with this notification ID. */
    public void setLocalNotification(int delaySeconds, String message, int notificationID, String soundFileName,
                                     Map<String, Object> customParam) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Intent intent = localNotificationIntent(context);
        if (customParam != null) {
            for (Map.Entry<String, Object> param : customParam.entrySet()) {
                intent.putExtra(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        intent.putExtra("title", Utils.getApplicationName(context));
        intent.putExtra("alert", message);
        intent.putExtra("sound", soundFileName);
        intent.putExtra("notificationID", String.valueOf(notificationID));

        long time = Utils.getCurrentTimeMillis() + delaySeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, localNotificationPendingIntent(context, notificationID, intent));
        Log.d(TAG, "setLocalNotification. notificationID : " + notificationID + ", time : " + time);
    }

    public void cancelLocalNotification(int notificationID) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(localNotificationPendingIntent(context, notificationID, localNotificationIntent(context)));
    }

    private static Intent localNotificationIntent(Context context) {
        return new Intent(context, PushBroadcastReceiver.class).setAction(GCMIntentService.INTENT_FROM_GCM_MESSAGE);
    }

    private static PendingIntent localNotificationPendingIntent(Context context, int notificationID, Intent intent) {
        return PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void getUseLocalPushNotificationList(final Push.GetUsePushNotificationListListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        final List<Push.UsePush> usePushList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_USE_PUSH)) {
                usePushList.add(new Push.UsePush(Integer.parseInt(entry.getKey().substring(KEY_USE_PUSH.length())),
                        (Boolean) entry.getValue()));
            }
        }
        Collections.sort(usePushList, new Comparator<Push.UsePush>() {
            @Override
            public int compare(Push.UsePush a, Push.UsePush b) {
                return Integer.compare(a.pushType, b.pushType);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGet(new Result(0, "Success"), usePushList);
            }
        });
    }

    public void setUseLocalPushNotification(boolean isUse, int pushType, Push.SetUsePushNotificationListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        getPreferences(context).edit().putBoolean(KEY_USE_PUSH + pushType, isUse).apply();
        respond(listener, new Result(0, "Success"));
    }

    public void getAllowPushNotification(final Push.GetAllowPushNotificationListener listener) {
        withPushServer(listener, new PushServerTask() {
            @Override
            public void run(SessionImpl session) {
                PushNetwork.getSettings(pushUrl, Configuration.getGameCode(), session.getPlayerID(), session.getGameToken(),
                        new SettingsListener(listener));
            }
        });
    }

    public void setAllowPushNotification(final Push.AllowPushNotification notice, final Push.AllowPushNotification game,
                                         final Push.AllowPushNotification night, final Push.SetAllowPushNotificationListener listener) {
        withPushServer(listener, new PushServerTask() {
            @Override
            public void run(SessionImpl session) {
                PushNetwork.setSettings(pushUrl, Configuration.getGameCode(), session.getPlayerID(), session.getGameToken(),
                        notice.name(), game.name(), night.name(), new SettingsListener(listener));
            }
        });
    }

    /** Keeps the quiet hours of a settings reply and hands the settings on. */
    private class SettingsListener extends ReplyListener {
        private final Object listener;

        SettingsListener(Object listener) {
            this.listener = listener;
        }

        @Override
        void onReply(Result result, JSONObject reply) {
            Push.AllowPushNotification[] allow = new Push.AllowPushNotification[3];
            if (result.isSuccess()) {
                try {
                    allow[0] = Push.AllowPushNotification.valueOf(reply.getString("notice"));
                    allow[1] = Push.AllowPushNotification.valueOf(reply.getString("game"));
                    allow[2] = Push.AllowPushNotification.valueOf(reply.getString("night"));
                    Context context = ActivityManager.getInstance().getApplicationContext();
                    getPreferences(context).edit()
                            .putInt(KEY_IGNORE_START_HOUR, reply.optInt(KEY_IGNORE_START_HOUR))
                            .putInt(KEY_IGNORE_END_HOUR, reply.optInt(KEY_IGNORE_END_HOUR))
                            .commit();
                } catch (JSONException | IllegalArgumentException e) {
                    result = new Result(196613, e.getMessage());
                    allow = new Push.AllowPushNotification[3];
                }
            }
            respond(listener, result, allow);
        }
    }

    private interface PushServerTask {
        void run(SessionImpl session);
    }

    /** Runs the task once the player is signed in and the push server's URL is known. */
    private void withPushServer(final Object listener, final PushServerTask task) {
        final SessionImpl session = SessionImpl.getInstance();
        if (TextUtils.isEmpty(session.getPlayerID()) || TextUtils.isEmpty(session.getGameToken())) {
            respond(listener, new Result(196609, "Session is not signed in"), new Push.AllowPushNotification[3]);
            return;
        }
        final String source = Configuration.getGMC2Url() + " " + Configuration.getGameCode() + " " + Configuration.getZone();
        if (pushUrl != null && source.equals(pushUrlSource)) {
            task.run(session);
            return;
        }
        SessionNetwork.getGMC2(ActivityManager.getInstance().getApplicationContext(), GMC2_SERVICE, GMC2_VERSION,
                Configuration.getGameCode(), Configuration.getZone(), new SessionNetwork.GetGMC2Listener() {
                    @Override
                    public void onGetGMC2(Result result, Map<String, String> values) {
                        String url = values.get("pushUrl");
                        if (!result.isSuccess() || TextUtils.isEmpty(url)) {
                            Log.e(TAG, "Fail to get the push server's URL: " + result);
                            respond(listener, result.isSuccess() ? new Result(65538, "no pushUrl") : result,
                                    new Push.AllowPushNotification[3]);
                            return;
                        }
                        pushUrl = url;
                        pushUrlSource = source;
                        task.run(session);
                    }
                }, false);
    }

    /** A push server reply: resultCode 200 is success. */
    private abstract static class ReplyListener implements HttpAsyncTask.HttpAsyncTaskListener {
        abstract void onReply(Result result, JSONObject reply);

        @Override
        public void onReceive(Result result, String response) {
            if (!result.isSuccess()) {
                onReply(result, null);
                return;
            }
            try {
                JSONObject reply = new JSONObject(response);
                int resultCode = reply.getInt("resultCode");
                if (200 != resultCode) {
                    onReply(new Result(65538, "Push Server resultCode : " + resultCode + ", resultMessage : "
                            + reply.optString("resultMessage")), reply);
                    return;
                }
                onReply(new Result(0, "Success"), reply);
            } catch (JSONException e) {
                onReply(new Result(196613, e.getMessage()), null);
            }
        }
    }

    private void respond(final Object listener, final Result result, final Push.AllowPushNotification... allow) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.APICallback(listener.getClass().getName(), result.toString());
                if (listener instanceof Push.SendPushNotificationListener) {
                    ((Push.SendPushNotificationListener) listener).onSend(result);
                } else if (listener instanceof Push.SetUsePushNotificationListener) {
                    ((Push.SetUsePushNotificationListener) listener).onSet(result);
                } else if (listener instanceof Push.GetAllowPushNotificationListener) {
                    ((Push.GetAllowPushNotificationListener) listener).onGet(result, allow[0], allow[1], allow[2]);
                } else if (listener instanceof Push.SetAllowPushNotificationListener) {
                    ((Push.SetAllowPushNotificationListener) listener).onSet(result);
                }
            }
        });
    }
}
