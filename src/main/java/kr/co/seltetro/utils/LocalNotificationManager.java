/*
 * Keeps the list of scheduled local notifications in memory, mirrored to noti.dat, and keeps
 * AlarmManager in step with it. The single instance is created lazily and loads the list from
 * file. ScheduleNotification, CancelNofitication and CancelAllNotifications change both the alarms
 * and the list, and callers write the file afterwards. Alarms are matched by request code, since
 * each is a broadcast PendingIntent with ACTION_NOTIFICATION and that code.
 */
package kr.co.seltetro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

class LocalNotificationManager {

    private static final String FILE_NAME = "noti.dat";
    private ArrayList<LocalNotificationModel> mList = new ArrayList<LocalNotificationModel>();
    private static LocalNotificationManager mInstance = null;
    private Context mContext = null;
    private FileManager mFileManager = null;

    private AlarmManager mAlarmManager = null;

    public LocalNotificationManager(Context context) {
        mContext = context;

        // A null context falls back to Gateway's activity for the alarm service, so callers with
        // no context rely on Gateway.onCreate having run.
        if (context == null) {
            mContext = Gateway.GetMainActivity();
        }
        mFileManager = new FileManager(context);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        ReadNotifyListFile();
    }

    /**
     * Only the context from the first call is used; later calls get the same instance whatever
     * they pass.
     */
    public static LocalNotificationManager GetInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalNotificationManager(context);
        }

        return mInstance;
    }

    public void RegisterAllNotications(boolean bRemoveExpiredNoti) {
        long now = System.currentTimeMillis();

        for (int i = 0; i < mList.size(); i++) {
            LocalNotificationModel notiModel = mList.get(i);

            long triggerAtMillis = notiModel.triggerAtMillis;
            // 지난 알림
            if (triggerAtMillis <= now && bRemoveExpiredNoti == false) {
                mList.remove(notiModel);
                continue;
            }

            if (triggerAtMillis <= now) {
                // Past-due entries are staggered by position; e.g. index 2 fires at now + 502 ms.
                triggerAtMillis = now + (i + 500);
            }

            Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
            intent.putExtra("request_code_value", notiModel.requestCode);
            intent.putExtra("title_value", notiModel.title);
            intent.putExtra("message_value", notiModel.message);

            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notiModel.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public void ScheduleNotification(int requestCode, long triggerAtMillis, String title, String message) {

        LocalNotificationModel notiModel = new LocalNotificationModel();
        notiModel.requestCode = requestCode;
        notiModel.triggerAtMillis = triggerAtMillis;
        notiModel.title = title;
        notiModel.message = message;

        // A repeated request code replaces the earlier entry instead of adding a second one.
        RemoveNotifyList(notiModel.requestCode);

        mList.add(notiModel);

        Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
        intent.putExtra("request_code_value", notiModel.requestCode);
        intent.putExtra("title_value", notiModel.title);
        intent.putExtra("message_value", notiModel.message);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notiModel.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat the system may delay alarms set with set, so setExact is used to fire at the
        // given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	
        	mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, notiModel.triggerAtMillis, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, notiModel.triggerAtMillis, pendingIntent);
        }

    }

    public void CancelAllNotifications() {

        for (int i = 0; i < mList.size(); i++) {
            LocalNotificationModel notiModel = mList.get(i);

            Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
            // No extras are needed, because PendingIntent matching ignores extras; action plus
            // request code finds the scheduled alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notiModel.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mAlarmManager.cancel(pendingIntent);
        }

        mList.clear();
    }

    public void CancelNofitication(int requestCode) {

        Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mAlarmManager.cancel(pendingIntent);

        RemoveNotifyList(requestCode);
    }

    public void RemoveNotifyList(int requestCode) {

        try {
            for (LocalNotificationModel notiModel : mList) {
                if (requestCode == notiModel.requestCode)
                    mList.remove(notiModel);
            }
        } catch (Exception ex) {

        }
    }

    public void ReadNotifyListFile() {
        // Replaces the in-memory list with what FileManager reads.
        mList = mFileManager.Read(FILE_NAME);
    }

    public void WriteNotifyListFile() {
        mFileManager.Write(FILE_NAME, mList);
    }
}
