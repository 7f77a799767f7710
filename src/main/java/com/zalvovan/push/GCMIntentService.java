/*
 * Handles each incoming GCM message: after a global enable check and an advertising-id lookup,
 * startGCMIntentService filters the payload, decodes its title and alert, resolves its sound, and
 * then either schedules or cancels a reserved push with AlarmManager or shows the push now. Pushes
 * shown now pass a quiet-hours check and get a notification id. They are logged, forwarded to an
 * app-declared service when the app holds the permission, posted as a big-text or big-picture
 * notification, and may also open a popup through GCMPopupService while the screen is off. Images
 * for notifications and popups are fetched asynchronously through PushNetwork, so those paths
 * finish in callbacks, with one retry after a failed download. Both notification builders share
 * the same icon, custom RemoteViews and sound logic.
 */
package com.zalvovan.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.push.impl.PushNetwork;
import com.zalvovan.push.impl.PushNetwork.GetBitmapListener;
import com.zalvovan.util.AlarmWakeLock;
import com.zalvovan.util.Utils;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GcmListenerService {

    /**
     * Base id for pushes whose pushId is empty or non-numeric; it is added to the worldId hash in
     * startGCMIntentService unless a numeric notificationID extra replaces the result.
     */
    public static final int NOTIFICATION_ID = 20140626;
    /**
     * Only printed in the log when the global notification switch is off.
     */
    public static final int NOTICE_NOTIFICATION_ID = 0;
    /**
     * Manifest meta-data key; when it holds a value, the KEY_CUSTOM_PUSH_NOTIFY flag decides
     * whether pushes without a numeric pushId are handled at all.
     */
    public static final String KEY_CUSTOM_PUSH_SERVICE = "net.zalvovan.push.custom";
    public static final String KEY_CUSTOM_PUSH_NOTIFY = "net.zalvovan.push.custom.notify";
    public static final String KEY_CUSTOM_LOCAL_PUSH_SERVICE = "net.zalvovan.local.push.custom";
    /**
     * Action set on the broadcast that an alarm sends later for a reserved push.
     */
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String TAG = GCMIntentService.class.getCanonicalName();
    /**
     * Fetched again before each notify call rather than once per service instance.
     */
    private NotificationManager mNotificationManager;

    /**
     * URL-decodes with UTF-8, so "Hi%20there+all" becomes "Hi there all". Any exception, including
     * the one a null argument raises, returns the input unchanged, so null stays null.
     */
    static String decodeString(String str) {
        String res = new String();

        try {
            res = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }

        return res;
    }

    /**
     * Builds the collapsed custom layout, which is also reused as the heads-up view. Layout and
     * view ids are looked up by resource name, so the host app must ship these names; colorStr
     * goes to Color.parseColor, which accepts forms like "#RRGGBB" and throws on anything it
     * cannot parse.
     */
    private RemoteViews foldedView(int iconId, String title, String message, String colorStr) {
        int foldedLayoutId = Utils.getLayoutId(getApplicationContext(), "nm_push_custom_notification_folded_view");
        RemoteViews contentView = new RemoteViews(getPackageName(), foldedLayoutId);

        if (!TextUtils.isEmpty(colorStr)) {
            contentView.setInt(Utils.getViewId(getApplicationContext(), "nm_push_custom_notification"), "setBackgroundColor", Color.parseColor(colorStr));
        }
        long current = Utils.getCurrentTimeMillis();
        // Passes the current time to that view's setTime method so the layout shows when the push
        // arrived.
        contentView.setLong(Utils.getViewId(getApplicationContext(), "nm_push_time"), "setTime", current);
        contentView.setImageViewResource(Utils.getViewId(getApplicationContext(), "nm_push_icon_image"), iconId);
        // Title and message are parsed as HTML, so tags such as <b> render and entities are
        // decoded.
        contentView.setTextViewText(Utils.getViewId(getApplicationContext(), "nm_push_title"), Html.fromHtml(title));
        contentView.setTextViewText(Utils.getViewId(getApplicationContext(), "nm_push_content"), Html.fromHtml(message));

        return contentView;
    }

    /**
     * True only when the customizedPush preference holds exactly the string "true"; a missing,
     * empty or any other value gives false. This gates the custom RemoteViews in both notification
     * builders.
     */
    private boolean getCustomizedPush() {
        Context context = getApplicationContext();
        // The preference file is private to this app, and the flag is stored as a string rather
        // than a boolean.
        SharedPreferences getPref = context.getSharedPreferences("NM_PUSH_CUSTOM", Context.MODE_PRIVATE);
        String isCustomizedPush = getPref.getString("customizedPush", "");

        if (TextUtils.isEmpty(isCustomizedPush)) {
            return false;
        }

        if (true == isCustomizedPush.equals("true")) {
            return true;
        }

        return false;
    }

    /**
     * Reads the application meta-data from the manifest; only the exact value "false" turns
     * notifications off. A missing key, any other value, or an exception such as the one thrown
     * when the app has no meta-data bundle leaves notifications on.
     */
    private boolean isSendNotification() {
        String isSendNoticiation = null;

        try {
            ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            isSendNoticiation = aBundle.getString("net.zalvovan.m.push.use.notificaiton");
            if (!TextUtils.isEmpty(isSendNoticiation)) {
                if (isSendNoticiation.equals("false")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // 팝업 잠겨있는 시간이면 표시되면 true 반환.
    private boolean isShowPush() {
        PushImpl pushImpl = PushImpl.getInstance();

        int ignoreStartHour = pushImpl.getIgnoreStartHour();
        int ignoreEndHour = pushImpl.getIgnoreEndHour();

        // A zero on either bound turns quiet hours off entirely, so a window cannot begin or end
        // at hour 0.
        if (ignoreStartHour == 0 || ignoreEndHour == 0) {
            return true;
        }

        // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone; both bounds are
        // inclusive, so with start 9 and end 17 a push at 17:45 is still held back.
        int currentHour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);

        // A window that wraps midnight (start 22, end 7) suppresses 22-23 and 0-7; one that
        // doesn't (start 9, end 17) suppresses 9-17.
        if (ignoreStartHour <= ignoreEndHour
                ? (ignoreStartHour <= currentHour) && (ignoreEndHour >= currentHour)
                : (ignoreStartHour <= currentHour) || (ignoreEndHour >= currentHour)) {
            Log.d("ZalvovanS.Push", new StringBuffer().append("Set ignore time").append("\nignoreStartHour : ").append(ignoreStartHour)
                    .append("\nignoreEndHour : ").append(ignoreEndHour).append("\ncurrentHour : ")
                    .append(currentHour).append("\ndon't show popup").toString());
            // Returning false makes the caller stop the service with no notification, log entry or
            // popup.
            return false;
        }

        return true;
    }

    /**
     * Posts the big-picture notification once its bitmap has loaded; it runs from a PushNetwork
     * callback, so every input arrives as an argument.
     */
    private void notifiyImageNotification(Bundle extras, String title,
                                          String message, Bitmap bitmap, String sound, int notificationID) {
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Intent settingsIntent = new Intent(getApplicationContext(), GCMPopupService.class);
        settingsIntent.putExtras(extras);
        settingsIntent.putExtra("notificationID", notificationID);
        settingsIntent.putExtra("isShowPopup", false);
        // Tapping starts GCMPopupService with the original extras and isShowPopup false. The
        // notification id doubles as the request code, so pushes with distinct ids keep separate
        // intents, while a repeated id cancels and replaces the earlier one.
        PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), notificationID, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Prefers a drawable named push_icon; a lookup result of 0 means there is none, so the app
        // icon is used instead.
        int iconId = Utils.getDrawableId(getApplicationContext(), "push_icon");
        if (iconId == 0) {
            iconId = Utils.getIconResourceID(getApplicationContext());
        }

        // Defaults to true when the key is missing; a value stored as a string also reads as the
        // default, because Bundle.getBoolean only returns real booleans.
        boolean isCustomized = extras.getBoolean("isCustomized", true);
        String colorStr = extras.getString("backgroundColor");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

        if (true == getCustomizedPush() && true == isCustomized) {
            int currentAPILevel = Build.VERSION.SDK_INT;
            // Custom views apply only on API 16 through 23; on other levels the standard layout
            // built below is used even when customizing is on.
            if (currentAPILevel >= 16 && currentAPILevel <= 23) {
                RemoteViews contentBigView = unfoldedImageView(iconId, title, message, bitmap, colorStr);
                RemoteViews contentView = foldedView(iconId, title, message, colorStr);

                // The folded view fills both the collapsed slot and the heads-up slot.
                notificationBuilder
                        .setCustomBigContentView(contentBigView)
                        .setCustomContentView(contentView)
                        .setCustomHeadsUpContentView(contentView);
            }
        }

        // Defaults start as vibrate plus lights; the sound branch below may widen them to
        // DEFAULT_ALL, since each setDefaults call replaces the earlier value.
        notificationBuilder
                .setSmallIcon(iconId)
                .setContentTitle(Html.fromHtml(title))
                .setContentText(Html.fromHtml(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(Html.fromHtml(message)));
        // Unlike the text path, this one applies default or custom sound without checking the
        // notification volume; "noSound" keeps only vibrate and lights.
        if (TextUtils.isEmpty(sound)) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else if(sound.equals("default")) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else if(sound.equals("noSound")) {
            //do nothing
        } else {
            // Any other value is taken as a sound URI, normally the android.resource path built in
            // startGCMIntentService.
            Uri soundUri = Uri.parse(sound);
            notificationBuilder.setSound(soundUri);
        }

        // Posting with an id that is already shown replaces that notification.
        mNotificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * Logs the whole payload, then each key and value on its own line.
     */
    private void printPushLog(Bundle extras) {
        StringBuffer buf = new StringBuffer();
        buf.append("Push data : ");
        buf.append(extras.toString());

        for (String key : extras.keySet()) {
            buf.append("\n").append(key).append(" : ").append(extras.get(key));
        }

        Log.d("ZalvovanS.Push", buf.toString());
    }

    /**
     * Loads the image asynchronously and posts the notification from the callback. A nonzero
     * response code triggers one more download with a second listener; if that also fails, nothing
     * is posted for this push.
     */
    private void sendImageNotification(final Bundle extras, final String title, final String message,
                                       final String pushImageFilePath, final String sound, final int notificationID) {
        Context context = getApplicationContext();

        // Second-attempt listener; it is declared first so the first listener can hand it to the
        // retry.
        final GetBitmapListener imageNotificationListenerPopupListener = new GetBitmapListener() {
            @Override
            public void onGet(int responseCode, Bitmap bitmap) {
                if (responseCode == 0) {
                    notifiyImageNotification(extras, title, message, bitmap, sound, notificationID);
                } else {
                    //do nothing
                }
            }
        };

        GetBitmapListener imageNotificationListener = new GetBitmapListener() {
            @Override
            public void onGet(int responseCode, Bitmap bitmap) {
                if (responseCode == 0) {
                    notifiyImageNotification(extras, title, message, bitmap, sound, notificationID);
                } else {
                    PushNetwork.getBitmap(getApplicationContext(), pushImageFilePath, imageNotificationListenerPopupListener);
                }
            }
        };

        // Returns at once; the notification, if any, appears later from a callback.
        PushNetwork.getBitmap(context, pushImageFilePath, imageNotificationListener);
    }

    /**
     * Posts the notification for a push shown now. An image path hands off to the asynchronous
     * big-picture path; otherwise a big-text notification is built and posted right here.
     */
    private void sendNotification(Bundle extras, String title,
                                  String message, String pushImageFilePath, String sound, String url, int notificationID) {
        Log.d(TAG, "sendNotification. notificationID : " + notificationID);

        // This manifest switch blocks only the notification; the caller starts the custom service
        // and the popup on its own.
        if (!isSendNotification()) {
            Log.d(TAG, "Use Notification : false");
            return;
        }

        if (!TextUtils.isEmpty(pushImageFilePath)) {
            sendImageNotification(extras, title, message, pushImageFilePath, sound, notificationID);
        } else {
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Intent settingsIntent = new Intent(getApplicationContext(), GCMPopupService.class);
            settingsIntent.putExtras(extras);
            settingsIntent.putExtra("isShowPopup", false);
            settingsIntent.putExtra("notificationID", notificationID);
            // Same request-code rule as the image path: one pending intent per notification id.
            PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), notificationID, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int iconId = Utils.getDrawableId(getApplicationContext(), "push_icon");
            if (iconId == 0) {
                iconId = Utils.getIconResourceID(getApplicationContext());
            }

            boolean isCustomized = extras.getBoolean("isCustomized", true);
            String colorStr = extras.getString("backgroundColor");

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

            if (true == getCustomizedPush() && true == isCustomized) {
                int currentAPILevel = Build.VERSION.SDK_INT;
                if (currentAPILevel >= 16 && currentAPILevel <= 23) {
                    RemoteViews contentBigView = unfoldedTextView(iconId, title, message, colorStr);
                    RemoteViews contentView = foldedView(iconId, title, message, colorStr);

                    notificationBuilder
                            .setCustomBigContentView(contentBigView)
                            .setCustomContentView(contentView)
                            .setCustomHeadsUpContentView(contentView);
                }
            }

            // Title and message are HTML-parsed for both the collapsed text and the expanded
            // big-text style.
            notificationBuilder
                        .setSmallIcon(iconId)
                        .setContentTitle(Html.fromHtml(title))
                        .setContentText(Html.fromHtml(message))
                        .setContentIntent(contentIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)).setBigContentTitle(Html.fromHtml(title)));

            // When the notification stream volume is 0, no sound default is applied and the
            // vibrate-and-lights defaults set above remain; otherwise DEFAULT_ALL adds the default
            // sound.
            if (TextUtils.isEmpty(sound)) {
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int m = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (m != 0) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                }
            } else if(sound.equals("default")) { 
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int m = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (m != 0) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                }
            } else if(sound.equals("noSound")) {
                //do nothing
            } else {
                // A custom sound URI is attached only when the notification stream is audible.
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int m = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (m != 0) {
                    Uri soundUri = Uri.parse(sound);
                    notificationBuilder.setSound(soundUri);
                }
            }

            mNotificationManager.notify(notificationID, notificationBuilder.build());
        }
    }

    /**
     * Validates and dispatches one push payload. Checks run in order: null payload, campaignData
     * present, per-id local setting, empty alert. Only after these pass are the remaining fields
     * read and the push either reserved or shown now.
     */
    private void startGCMIntentService(Bundle extras) {
        Context context = getApplicationContext();

        if (null == extras) {
            Log.e(TAG, "Can not showing notification. extras is null");
            stopSelf();
        } else {
            printPushLog(extras);

            // Any payload carrying campaignData is left alone and the service stops.
            if (null != extras.getString("campaignData")) {
                Log.w(TAG, "Can not showing notification. cause of columbus push");
                stopSelf();
                return;
            }

            String notificationIdStr = extras.getString("notificationID");
            // A missing or non-numeric notificationID skips this check. A numeric one is dropped
            // when PushImpl reports that id as disabled; for example, "12" stops here when id 12
            // is turned off.
            if (TextUtils.isEmpty(notificationIdStr) || !TextUtils.isDigitsOnly(notificationIdStr) || PushImpl.isCanUseLocalNotification(context, Integer.valueOf(notificationIdStr))) {
                //do nothing
            } else {
                StringBuffer buf = new StringBuffer().append("Can not showing notification. cause of setting.")
                        .append("\n").append("notificationId=").append(notificationIdStr)
                        .append(", isUse=false");
                Log.w(TAG, buf.toString());
                stopSelf();
                return;
            }

            String alert = extras.getString("alert");
            // The alert is required; a push with no message body is discarded before any decoding.
            if (TextUtils.isEmpty(alert)) {
                Log.e(TAG, "alert is null or empty");
                stopSelf();
                return;
            }

            String pushId = extras.getString("pushId"); // 예약 푸시 관리 용도
            String reserveType = extras.getString("reserveType");
            String reservedDate = extras.getString("reservedDate");
            String title = extras.getString("title");
            String url = extras.getString("url"); // deep link
            int segmentCampaignIndex = -1; // 세그먼트 캠페인 인덱스
            long segmentHistoryIndex = -1; // 세그먼트 히스토리 인덱스
            long segmentSGMTIndex = -1; // 세그먼트 인덱스
            String segmentInfo = extras.getString("segmentInfo"); //JSON String
            // segmentInfo is JSON such as {"csId":3,"hId":10,"sId":7}; missing keys stay -1, and
            // malformed JSON leaves all three at -1 after the stack trace is printed.
            if (!TextUtils.isEmpty(segmentInfo)) {
                try {
                    JSONObject json = new JSONObject(segmentInfo);
                    segmentCampaignIndex = json.optInt("csId", -1);//Campaign id
                    segmentHistoryIndex = json.optLong("hId", -1);//History id
                    segmentSGMTIndex = json.optLong("sId", -1);//SGMT id
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Decoding comes after the emptiness check on alert only, so a null title stays null
            // here and is replaced by the app name below.
            title = decodeString(title);
            alert = decodeString(alert);
            String pushImageFilePath = extras.getString("pushImageFilePath");
            String sound = extras.getString("sound");
            String popupType = extras.getString("popupType");
            String pushPopupImageFilePath = extras.getString("pushPopupImageFilePath");

            if (!TextUtils.isEmpty(sound)) { //check exists sound file.
                String soundPath = "android.resource://" + getApplicationContext().getPackageName() + "/raw/";
                String[] soundTemp = sound.split("\\.");
                sound = soundPath + soundTemp[0];

                int soundId = Utils.getResourceId(getApplicationContext(), "raw", soundTemp[0]);
                if (soundId == 0) {
                    Log.w("ZalvovanS.Push", "Sound file not setting. set default.");
                    sound = "default";
                }
            }

            if (TextUtils.isEmpty(title)) {
                title = Utils.getApplicationName(getApplicationContext()); // 제목이 없는 경우 앱 이름 지정.
            }

            if (alert == null) {
                alert = ""; // 메세지가 없는 경우.
            }

            // All three reservation fields must be present, or the push is shown now. Reserved
            // pushes bypass quiet hours, the receive log, the custom service and the popup in this
            // branch.
            if ((pushId != null) && (reserveType != null) && (reservedDate != null)) { //예약 통지인 경우
                long time = Utils.getTime(reservedDate);

                Intent intent = new Intent(getApplicationContext(), PushBroadcastReceiver.class);
                intent.setAction(INTENT_FROM_GCM_MESSAGE); // GCm 메세지로 만든다.
                intent.putExtra("reservedPush", true); // 예약 푸시 라는 플래그 추가
                intent.putExtra("title", title);
                intent.putExtra("alert", alert);
                // Passes the original sound extra, not the resolved resource URI computed above.
                intent.putExtra("sound", extras.getString("sound"));
                intent.putExtra("pushImageFilePath", pushImageFilePath);
                intent.putExtra("popupType", popupType);
                intent.putExtra("pushPopupImageFilePath", pushPopupImageFilePath);
                intent.putExtra("url", url);

                // A pushId that is not a valid int leaves the request code at 0, so all such
                // reservations share one alarm slot.
                int scheduleId = 0;
                try {
                    scheduleId = Integer.valueOf(pushId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // PendingIntent matching ignores extras, so the same pushId yields the same
                // pending intent: "C" replaces any alarm already set for it, and "D" can cancel
                // it.
                PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), scheduleId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (reserveType.equals("C")) {
                    AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when
                    // it fires.
                    am.set(AlarmManager.RTC_WAKEUP, time, pi);
                } else if (reserveType.equals("D")) {
                    AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                } else {
                    Log.e("ZalvovanS.Push", "reserveType is wrong");
                }
            } else { // 일반 통지인 경우
                if (!isShowPush()) {
                    stopSelf();
                    return;
                }
                // Id derivation: with worldId "w1" and a numeric pushId, the id is just
                // "w1".hashCode(). Without a numeric pushId, NOTIFICATION_ID is added, with int
                // overflow wrapping, and a numeric notificationID extra then overrides both, so
                // "7" gives id 7.
                int newNotificationID = 0;
                String worldId = extras.getString("worldId");
                if (!TextUtils.isEmpty(worldId)) {
                    newNotificationID = worldId.hashCode();
                }

                if (TextUtils.isEmpty(pushId) || !TextUtils.isDigitsOnly(pushId)) {
                    newNotificationID += NOTIFICATION_ID;

                    // Only pushes without a numeric pushId read this manifest setting. When a
                    // custom push service is named and KEY_CUSTOM_PUSH_NOTIFY is false, the push
                    // is not logged, forwarded or shown.
                    String customPushService = Utils.getMetaDataString(getApplicationContext(), KEY_CUSTOM_PUSH_SERVICE);
                    boolean useNotification = Utils.getMetaDataBoolean(getApplicationContext(), KEY_CUSTOM_PUSH_NOTIFY);

                    if (!TextUtils.isEmpty(customPushService)) {
                        Log.v(TAG, "customPushService : " + customPushService);

                        if (!useNotification) {
                            Log.v(TAG, "useNotify false. return");
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(notificationIdStr) && TextUtils.isDigitsOnly(notificationIdStr)) {
                        newNotificationID = Integer.valueOf(notificationIdStr);
                    }
                }

                // Type code for the receive log: with no popup it is 3 without an image and 4 with
                // one; with a popup it is 1 without a popup image and 2 with one. An empty pushId
                // is logged as "0".
                ZalvovanLog.receivePush(
                        TextUtils.isEmpty(pushId) ? "0" : pushId,
                        (TextUtils.isEmpty(popupType) || popupType.equals("none")) ?
                                (TextUtils.isEmpty(pushImageFilePath) ? 3 : 4) :
                                (TextUtils.isEmpty(pushPopupImageFilePath) ? 1 : 2),
                        segmentCampaignIndex, segmentHistoryIndex, segmentSGMTIndex);

                // Forwarding to the app's own service happens before, and regardless of, the
                // notification switch checked in sendNotification.
                startUserPushService(extras);

                sendNotification(extras, title, alert, pushImageFilePath, sound, url, newNotificationID);

                // A popup is requested for any popupType other than empty or "none".
                if (!TextUtils.isEmpty(popupType) && !popupType.equals("none")) {
                    startPushService(extras, pushPopupImageFilePath);
                }
            }
        }
    }

    /**
     * Shows the popup only while the screen is off: it takes a wake lock, then starts
     * GCMPopupService with isShowPopup true. If PowerManager is unavailable, the screen counts as
     * off; with the screen on, the push remains a notification only.
     */
    private void startGCMPopService(Bundle extras, String imageUrl) {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;

        if (pm != null) {
            isScreenOn = pm.isScreenOn();
        }

        if (isScreenOn) {
            Log.d("ZalvovanS.Push", new StringBuffer().append("ScreenOn  : ").append(isScreenOn).append("\ndon't show popup").toString());
        } else {
            AlarmWakeLock.wakeLock(getApplicationContext());

            Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(extras);
            intent.putExtra("isShowPopup", true);
            startService(intent);
        }
    }

    /**
     * Downloads the popup image before starting the popup, so the popup appears only after the
     * image has loaded. A failed first download is retried once, and a second failure means no
     * popup. Only the extras reach the popup service, not the bitmap.
     */
    private void startImagePushService(final Bundle extras, final String imageUrl) {
        Context context = getApplicationContext();

        final GetBitmapListener popupListener = new GetBitmapListener() {
            @Override
            public void onGet(int responseCode, Bitmap bitmap) {
                if (responseCode == 0) {
                    startGCMPopService(extras, imageUrl);
                } else {
                    //do nothing
                }
            }
        };

        GetBitmapListener listener = new GetBitmapListener() {
            @Override
            public void onGet(int responseCode, Bitmap bitmap) {
                if (responseCode == 0) {
                    startGCMPopService(extras, imageUrl);
                } else {
                    PushNetwork.getBitmap(getApplicationContext(), imageUrl, popupListener);
                }
            }
        };

        PushNetwork.getBitmap(context, imageUrl, listener);
    }

    /**
     * An image path goes through the download step first; without one, the popup starts directly.
     */
    private void startPushService(Bundle extras, String pushImageFilePath) {
        if (!TextUtils.isEmpty(pushImageFilePath)) {
            startImagePushService(extras, pushImageFilePath);
        } else {
            startGCMPopService(extras, pushImageFilePath);
        }
    }

    /**
     * Forwards the raw payload to a service the host app names in its manifest, but only when the
     * app holds its own <package>.permission.CUSTOM_PUSH_SERVICE permission.
     */
    private void startUserPushService(Bundle extras) {
        String packageName = getPackageName();
        String permission = packageName + ".permission.CUSTOM_PUSH_SERVICE";

        Context context = getApplicationContext();
        if (Utils.checkPermission(context, permission)) {
            Log.d("ZalvovanS.Push", packageName + ".permission.CUSTOM_PUSH_SERVICE is granted");
            try {
                ApplicationInfo app = getApplicationContext().getPackageManager()
                        .getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                // The value is a class name inside this package and is used to build an explicit
                // component.
                String service = bundle.getString("net.zalvovan.m.push.service");

                // A missing entry only logs setup instructions; the push continues normally.
                if (TextUtils.isEmpty(service)) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("You are not setting meta-data").append("\n");
                    buf.append("please check your AndroidManifest.xml").append("\n");
                    buf.append("<meta-data").append("\n");
                    buf.append("android:name=\"").append("net.zalvovan.m.push.service").append("\"").append("\n");
                    buf.append("android:value=\"").append("Your class name").append("\" />").append("\n");
                    Log.e("ZalvovanS.Push", buf.toString());
                } else {
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    startService(intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), service)));
                }
            } catch (Exception e) {
                // Failures, such as a missing meta-data bundle or a service that cannot be
                // started, are printed and do not stop the push.
                e.printStackTrace();
            }
        }
    }

    /**
     * Expanded custom layout for image pushes: it fills the same fields as foldedView plus the
     * downloaded bitmap in nm_push_content_image.
     */
    private RemoteViews unfoldedImageView(int iconId, String title, String message, Bitmap bitmap, String colorStr) {
        int unfoldedImageLayoutId = Utils.getLayoutId(getApplicationContext(), "nm_push_custom_notification_unfolded_image_view");
        RemoteViews contentBigView = new RemoteViews(getPackageName(), unfoldedImageLayoutId);

        if (!TextUtils.isEmpty(colorStr)) {
            contentBigView.setInt(Utils.getViewId(getApplicationContext(), "nm_push_custom_notification"), "setBackgroundColor", Color.parseColor(colorStr));
        }
        long current = Utils.getCurrentTimeMillis();
        contentBigView.setLong(Utils.getViewId(getApplicationContext(), "nm_push_time"), "setTime", current);
        contentBigView.setImageViewResource(Utils.getViewId(getApplicationContext(), "nm_push_icon_image"), iconId);
        contentBigView.setTextViewText(Utils.getViewId(getApplicationContext(), "nm_push_title"), Html.fromHtml(title));
        contentBigView.setTextViewText(Utils.getViewId(getApplicationContext(), "nm_push_content"), Html.fromHtml(message));
        contentBigView.setImageViewBitmap(Utils.getViewId(getApplicationContext(), "nm_push_content_image"), bitmap);

        return contentBigView;
    }

    /**
     * Expanded custom layout for text pushes; it fills the same views as foldedView but uses the
     * unfolded text layout.
     */
    private RemoteViews unfoldedTextView(int iconId, String title, String message, String colorStr) {
        int unfoldedTextLayoutId = Utils.getLayoutId(getApplicationContext(), "nm_push_custom_notification_unfolded_text_view");
        RemoteViews v = new RemoteViews(getPackageName(), unfoldedTextLayoutId);

        if (!TextUtils.isEmpty(colorStr)) {
            v.setInt(Utils.getViewId(getApplicationContext(), "nm_push_custom_notification"), "setBackgroundColor", Color.parseColor(colorStr));
        }

        long current = Utils.getCurrentTimeMillis();
        v.setLong(Utils.getViewId(getApplicationContext(), "nm_push_time"), "setTime", current);
        v.setImageViewResource(Utils.getViewId(getApplicationContext(), "nm_push_icon_image"), iconId);
        v.setTextViewText(Utils.getViewId(getApplicationContext(), "nm_push_title"), Html.fromHtml(title));
        v.setTextViewText(Utils.getViewId(getApplicationContext(), "nm_push_content"), Html.fromHtml(message));

        return v;
    }

    /**
     * True when the payload has no pushId, whether the key is missing or empty.
     */
    public boolean isInGamePush(Bundle extras) {
        String pushId = extras.getString("pushId");

        if (TextUtils.isEmpty(pushId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * GCM delivery entry point. It stores the application context for ActivityManager and drops
     * everything when PushImpl reports notifications disabled. Otherwise it handles the payload
     * only once the advertising-id lookup calls back, so that handling may run after this method
     * returns.
     */
    @Override
    public void onMessageReceived(String from, final Bundle extras) {
        ActivityManager.getInstance().setApplicationContext(getApplicationContext());
        Log.d("ZalvovanS.Push", "Push received");

        if (!PushImpl.isCanUseNotification(getApplicationContext())) {
            Log.d("ZalvovanS.Push", new StringBuffer().append("Can not excute setLocalNotification.")
                    .append(" cause of setting. notificationId=").append(NOTICE_NOTIFICATION_ID)
                    .append(", isUse=false")
                    .toString());
            return;
        }

        Utils.getAdvertisingId(getApplicationContext(), new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String id) {
                startGCMIntentService(extras);
            }
        });
    }
}
