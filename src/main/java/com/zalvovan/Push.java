package com.zalvovan;

import com.zalvovan.push.impl.PushImpl;

import java.util.List;
import java.util.Map;

/**
 * Push notifications: sending one to other players (through the push server), local
 * notifications, whether each kind of local notification is used, and the player's push settings
 * kept on the push server. Every listener is called on the main thread.
 */
public class Push {
    public enum AllowPushNotification {
        ON, OFF
    }

    /** Whether local notifications of one type (notification ID) are used. */
    public static class UsePush {
        public int pushType;
        public boolean isUse;

        public UsePush(int pushType, boolean isUse) {
            this.pushType = pushType;
            this.isUse = isUse;
        }
    }

    public interface SendPushNotificationListener {
        void onSend(Result result);
    }

    public interface GetUsePushNotificationListListener {
        void onGet(Result result, List<UsePush> usePushList);
    }

    public interface SetUsePushNotificationListener {
        void onSet(Result result);
    }

    /** notice: notices, game: the game's pushes, night: pushes at night (quiet hours when OFF). */
    public interface GetAllowPushNotificationListener {
        void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification night);
    }

    public interface SetAllowPushNotificationListener {
        void onSet(Result result);
    }

    public static void sendPushNotification(String message, List<String> playerIDList, SendPushNotificationListener listener) {
        Log.APICalled("void Push.sendPushNotification()", "message : " + message + ", playerIDList : " + playerIDList);
        PushImpl.getInstance().sendPushNotification(message, playerIDList, listener);
    }

    /** Shows the message as a notification after delaySeconds, unless its type is turned off then. */
    public static void setLocalNotification(int delaySeconds, String message, int notificationID, String soundFileName,
                                            Map<String, Object> customParam) {
        Log.APICalled("void Push.setLocalNotification()", "delaySeconds : " + delaySeconds + ", notificationID : " + notificationID);
        PushImpl.getInstance().setLocalNotification(delaySeconds, message, notificationID, soundFileName, customParam);
    }

    public static void cancelLocalNotification(int notificationID) {
        Log.APICalled("void Push.cancelLocalNotification()", "notificationID : " + notificationID);
        PushImpl.getInstance().cancelLocalNotification(notificationID);
    }

    public static void getUseLocalPushNotificationList(GetUsePushNotificationListListener listener) {
        Log.APICalled("void Push.getUseLocalPushNotificationList()", "");
        PushImpl.getInstance().getUseLocalPushNotificationList(listener);
    }

    public static void setUseLocalPushNotification(boolean isUse, int pushType, SetUsePushNotificationListener listener) {
        Log.APICalled("void Push.setUseLocalPushNotification()", "isUse : " + isUse + ", pushType : " + pushType);
        PushImpl.getInstance().setUseLocalPushNotification(isUse, pushType, listener);
    }

    public static void getAllowPushNotification(GetAllowPushNotificationListener listener) {
        Log.APICalled("void Push.getAllowPushNotification()", "");
        PushImpl.getInstance().getAllowPushNotification(listener);
    }

    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game,
                                                AllowPushNotification night, SetAllowPushNotificationListener listener) {
        Log.APICalled("void Push.setAllowPushNotification()", "notice : " + notice + ", game : " + game + ", night : " + night);
        PushImpl.getInstance().setAllowPushNotification(notice, game, night, listener);
    }
}
