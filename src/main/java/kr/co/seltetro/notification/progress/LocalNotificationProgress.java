/*
 * Shows Android progress notifications whose values are read from native code through JNI. Native
 * callers reach one shared instance through the static Jni methods. init starts and binds
 * ProgressService. generateProgress hands each request code to an AsyncTask, which waits for the
 * binding, registers a delete receiver, has the service store a Notification.Builder and starts a
 * polling thread. That thread reads native progress every 60 ms and posts only changed values,
 * then posts a final clearable notification when the native side reports the end. Per-request
 * state is keyed by request code: threads and receivers here, builders in the service.
 */
package kr.co.seltetro.notification.progress;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalNotificationProgress {
    /**
     * Created lazily by getInstance; the setters return it so configuration calls can be chained
     * before init.
     */
    private static LocalNotificationProgress mInstance = null;

    private Context mContext = null;
    private int mIcon;
    private GLSurfaceView mGLSurfaceView = null;
    /**
     * Set by init as soon as binding is requested, not when the connection arrives, and cleared
     * only by doUnbindService or terminateService.
     */
    private boolean mIsInitialize = false;
    private Class<?> mIntentClass = null;
    private Bitmap mLargeIconBitmap = null;
    private Icon mLargeIconIcon = null; // API level 23 (Marshmallow, 6.0)

    /**
     * Used as an action prefix with the request code appended, so request 7 uses
     * "LocalNotificationProgressDelete7" and each notification's delete intent reaches only its
     * own receiver.
     */
    private final String DELETE_BROADCAST_NAME = "LocalNotificationProgressDelete";
    /**
     * Holds one receiver per request code, so removeProgress can unregister exactly the one
     * belonging to that notification.
     */
    private HashMap<Integer, BroadcastReceiver> mBroadcastReceiverMap = new HashMap<>();
    private HashMap<Integer, Thread> mProgressThreadMap = new HashMap<>();

    /**
     * Mutable holder that the native methods fill in place; requestCode names the notification and
     * is fixed for the life of a ProgressThread.
     */
    public class ProgressValue {
        public int max;
        public int progress;
        public String message;
        public int requestCode;

        public ProgressValue()
        {
            max = 0;
            progress = 0;
            message = "";
            requestCode = 0;
        }

        /**
         * Compares only the displayed fields; requestCode is left out because both compared values
         * always carry the same one.
         */
        public boolean equals(ProgressValue val) {
            return (max == val.max) && (progress == val.progress) && (message.equals(val.message));
        }

        /**
         * Copies the displayed fields but not requestCode, which each ProgressThread sets once in
         * its constructor.
         */
        public void set(ProgressValue val) {
            max = val.max;
            progress = val.progress;
            message = val.message;
        }

        /**
         * A baseline of 100/0/"" gives the first comparison in ProgressThread a known previous
         * value.
         */
        public void setDefault() {
            max = 100;
            progress = 0;
            message = "";
        }
    }

    /**
     * Bundles the generateProgress arguments so they can pass through the AsyncTask's varargs
     * parameter.
     */
    private class GenerateProgressInfo {
        public int requestCode;
        public String title;
        public boolean isOnGoingEvent;
        public String channelId;

        public GenerateProgressInfo(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
            this.requestCode = requestCode;
            this.title = title;
            this.isOnGoingEvent = isOnGoingEvent;
            this.channelId = channelId;
        }
    }

    /**
     * Moves the wait for the service connection off the calling thread.
     */
    private class GenerateProgressAsyncTask extends AsyncTask<GenerateProgressInfo, Void, Void> {

        @Override
        protected Void doInBackground(GenerateProgressInfo... params) {
            // Checked again because terminateService may have cleared the flag between execute and
            // this run.
            if (mIsInitialize == false) return null;

            GenerateProgressInfo info = params[0];
            if (info == null) return null;
            // Repeats the caller's check, because a thread is put into the map only at the end of
            // this method.
            if (mProgressThreadMap.get(info.requestCode)!= null) return null;
            // onServiceConnected 가 호출되어야 mBoundService 값이 할당된다 (비동기)
            // 따라서 mBoundService 가 초기화 될때까지 기다려야 함
            while(mBoundService == null) {}

            // The receiver is registered before the service builds the notification, using the
            // same request code that the delete intent's action is built from.
            setNotificationProgressBroadcastReceiver(info.requestCode);
            // Only stores a builder in the service; the first notify comes from the polling
            // thread's first changed value.
            mBoundService.generateProgress(info.requestCode, mIcon, mLargeIconBitmap, mLargeIconIcon, info.title, mIntentClass, info.isOnGoingEvent, info.channelId);

            Thread th = new Thread(new ProgressThread(info.requestCode));
            th.start();
            // The map is written from the AsyncTask worker but read and cleared on the caller's
            // thread by removeProgress and stopProgressThread, so access is locked on the map.
            synchronized (mProgressThreadMap) {
                mProgressThreadMap.put(info.requestCode, th);
            }

            return null;
        }
    }

    private class ProgressThread implements Runnable {
        /**
         * The current and last-posted values both start at the defaults. A first native reading of
         * max 100, progress 0 and an empty message therefore equals the baseline and posts nothing
         * until something changes.
         */
        private ProgressValue mProgressValue = new ProgressValue();
        private ProgressValue mLastProgressValue = new ProgressValue();

        public ProgressThread(int requestCode) {
            mProgressValue.setDefault();
            mLastProgressValue.setDefault();

            mProgressValue.requestCode = requestCode;
            mLastProgressValue.requestCode = requestCode;
        }

        public void run() {
            try{
                while(!Thread.currentThread().isInterrupted()) {  // 인터럽트가 걸린게 아니면...
                    // An interrupt during sleep throws InterruptedException, which is caught below
                    // and ends the thread; the loop condition covers an interrupt that arrives
                    // between sleeps.
                    Thread.sleep(60);

                    // The end check runs before a new value is fetched. updateEnd cancels and
                    // re-posts with isEndValue true, and the thread then returns while its map
                    // entry stays until removeProgress or stopProgressThread.
                    if (LocalNotificationProgress.nativeIsPatchEnd(mProgressValue)) {
                        mLastProgressValue.set(mProgressValue);
                        mBoundService.updateEnd(mProgressValue);
                        return;
                    }

                    LocalNotificationProgress.nativeUpdatePatchValue(mProgressValue);    // 패치값을 가져온다...  (mProgressValue 의 값이 갱신됨)

                    // A max of 0 is shown as a full bar of 100/100 rather than an empty one.
                    if (mProgressValue.max == 0) {    // 이런경우 없겠지만..
                        mProgressValue.max = 100;
                        mProgressValue.progress = 100;
                    }

                    // Skipping unchanged values keeps the notification from being reposted every
                    // 60 ms.
                    if (mProgressValue.equals(mLastProgressValue))
                        continue;
                    else
                        mLastProgressValue.set(mProgressValue);

                    // Called on this worker thread, not on the main thread.
                    mBoundService.update(mProgressValue);
                }
            }catch(Exception e){
            }
        }
    }

    /**
     * Owns the NotificationManager and one builder per request code. Clients call it directly
     * through LocalBinder, which needs them in the same process.
     */
    public static class ProgressService extends Service {
        // Binder given to clients
        private final IBinder mBinder = new LocalBinder();
        private String mDeleteBroadcastName;
        private NotificationManager mNotificationManager = null;

        private class ProgressStruct {
            public Notification.Builder builder = null;
            public boolean isOnGoingEvent = false;
        }
        /**
         * Created by init; the other methods read it on the assumption that init has run.
         */
        HashMap<Integer, ProgressStruct> mProgressMap = null;

        /** method for clients */
        public void init(String deleteBroadcastName) {
            mDeleteBroadcastName = deleteBroadcastName;
            mNotificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mProgressMap = new HashMap<>();
            // Cancels every notification this app has posted, so progress bars left from an
            // earlier binding disappear.
            mNotificationManager.cancelAll();
        }

        public void generateProgress(int requestCode, int icon, Bitmap largeIconBitmap, Icon largeIconIcon, String title, Class<?> cls, boolean isOnGoingEvent, String channelId) {
            try {
                ProgressStruct ps = new ProgressStruct();
                ps.isOnGoingEvent = isOnGoingEvent;
                // The action is the delete prefix plus the request code, matching the filter
                // registered in setNotificationProgressBroadcastReceiver.
                PendingIntent deletePendingIntent = PendingIntent.getBroadcast( this, icon, new Intent(mDeleteBroadcastName + Integer.toString(requestCode)), 0);
                // From Android O a builder must name a channel, so the channel is created there
                // first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    generateNotificationOverO(ps, channelId, title);
                }
                else {
                    generateNotificationUnderO(ps);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    // API Level 23~
                    addLargeIconOverM(ps, largeIconBitmap, largeIconIcon);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API Level 11
                    addLargeIconOverHONEYCOMB(ps, largeIconBitmap);
                }

                // If builder creation threw, builder is null and this line throws. The exception
                // is swallowed and nothing is stored, so later updates for this code find no entry
                // and post nothing.
                ps.builder.setSmallIcon(icon)
                        .setContentTitle(title)
                        .setDeleteIntent(deletePendingIntent);

                // Create an explicit intent for an Activity in your app
                if (cls != null) {
                    Intent intent = new Intent(this, cls);
                    // SINGLE_TOP reuses the activity if it is already on top instead of stacking
                    // another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Every notification uses request code 0 here, so they all share one
                    // PendingIntent.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    ps.builder.setContentIntent(contentIntent);
                }

                // A second call with the same request code replaces the earlier builder.
                mProgressMap.put(requestCode, ps);
            }catch(Exception e){
            }
        }

        private void generateNotificationUnderO(ProgressStruct ps) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;

                ps.builder = new Notification.Builder(this);
            }catch(Exception e){
            }
        }

        @SuppressLint("NewApi")
        private void generateNotificationOverO(ProgressStruct ps, String channelId, String title) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //Create Notification channel and set desired configuration according to notification type
                    NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(title);
                    channel.enableVibration(false);

                    //  Register created channel with NotificationManager
                    mNotificationManager.createNotificationChannel(channel);
                }

                ps.builder = new Notification.Builder(this, channelId);
                // Keeps repeated notify calls with the same id from alerting again on every
                // progress step.
                ps.builder.setOnlyAlertOnce(true);
            }catch(Exception e){
            }
        }

        private void addLargeIconOverHONEYCOMB(ProgressStruct ps, Bitmap largeIcon) {
            if (largeIcon != null)
                ps.builder.setLargeIcon(largeIcon);
        }

        @SuppressLint("NewApi")
        private void addLargeIconOverM(ProgressStruct ps, Bitmap largeIconBitmap, Icon largeIconIcon) {
            // When both are given, the Icon is set second and replaces the Bitmap.
            if (largeIconBitmap != null)
                ps.builder.setLargeIcon(largeIconBitmap);

            if (largeIconIcon != null)
                ps.builder.setLargeIcon(largeIconIcon);
        }

        public void update(ProgressValue progressValue) {
            update(progressValue, false);
        }

        /**
         * Passes false so the builder stays in the map; the following update must still find it to
         * post the final value.
         */
        public void updateEnd(ProgressValue progressValue) {
            remove(progressValue.requestCode, false);
            update(progressValue, true);
        }

        @SuppressLint("NewApi")
        private void update(ProgressValue progressValue, boolean isEndValue) {
            // Unknown request codes and failed builds are ignored silently.
            ProgressStruct ps = mProgressMap.get(progressValue.requestCode);
            if (ps == null) return;
            if (ps.builder == null) return;
            try{
                Notification noti;
                // The last argument false gives a determinate bar, e.g. max 200 and progress 50
                // shows a quarter full.
                ps.builder.setProgress(progressValue.max, progressValue.progress, false);
                ps.builder.setContentText(progressValue.message);

                noti = ps.builder.build();

                if (ps.isOnGoingEvent && isEndValue == false) {
                    // The flag is added to those build() set rather than replacing them.
                    noti.flags |= Notification.FLAG_NO_CLEAR;
                } else {
                    // build() hands back the builder's own Notification, which keeps the flag set
                    // by an earlier post.
                    noti.flags &= ~Notification.FLAG_NO_CLEAR;
                }

                // Posting with the same id replaces the visible notification in place.
                mNotificationManager.notify(progressValue.requestCode, noti);
            }catch(Exception e){
            }
        }

        /**
         * Always cancels the visible notification. The builder is dropped only when removeFromMap
         * is true, which removeProgress uses and updateEnd does not.
         */
        public void remove(int requestCode, boolean removeFromMap)
        {
            if (mNotificationManager == null) return;

            mNotificationManager.cancel(requestCode);

            if (removeFromMap == false) return;

            mProgressMap.remove(requestCode);
        }

        /**
         * The inner call never changes the map, so iterating its key set is allowed; the map is
         * cleared once after the loop.
         */
        public void remove() {
            for( Integer requestCode : mProgressMap.keySet() ) {
                remove(requestCode, false);
            }
            mProgressMap.clear();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            remove();
        }

        public class LocalBinder extends Binder {
            ProgressService getService() {
                // Return this instance of LocalService so clients can call public methods
                return ProgressService.this;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return mBinder;
        }
    }

    /**
     * Static entry points let native code call in without holding a reference to the instance.
     */
    static public void JniInitialize() {
        getInstance().init();
    }

    static public void JniGenerateProgress(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
        getInstance().generateProgress(requestCode, title, isOnGoingEvent, channelId);
    }

    static public void JniGenerateProgress(int requestCode, String title, boolean isOnGoingEvent) {
        // Callers that give no channel share the "default" channel.
        getInstance().generateProgress(requestCode, title, isOnGoingEvent, "default");
    }

    static public void JniRemoveProgress(int requestCode) {
        getInstance().removeProgress(requestCode);
    }

    static public void JniTerminateService() {
        getInstance().terminateService();
    }

    /**
     * nativeUpdatePatchValue fills the given holder in place, and nativeUserRemoveProgress reports
     * a dismissed notification back to native code.
     */
    static public native boolean nativeIsPatchEnd(ProgressValue progressValue);
    static public native void nativeUpdatePatchValue(ProgressValue progressValue);
    static public native void nativeUserRemoveProgress(int requestCode);

    // volatile: GenerateProgressAsyncTask spins on it until the service is connected
    private volatile ProgressService mBoundService = null;

    private LocalNotificationProgress() {
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Repeated connection callbacks are ignored so the service is not initialised twice.
            if( mBoundService != null )  return;		// 이미 연결되어 있으면 무시

            mBoundService = ((ProgressService.LocalBinder)binder).getService();
            // init creates mProgressMap, which generateProgress and update in the service rely on.
            mBoundService.init(DELETE_BROADCAST_NAME);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process is lost. Pending AsyncTasks then spin until a new
            // connection, and removeProgress and terminateService return early.
            mBoundService = null;
        }
    };

    private void doBindService() {
        try{
            Intent intent = new Intent(mContext, ProgressService.class);
            // Started as well as bound, so the service lives until stopService and not just while
            // bound.
            mContext.startService(intent);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }catch(Exception e){
        }
    }

    /**
     * Does nothing unless connected. Notifications are not cancelled here directly; stopping the
     * service runs its onDestroy, which cancels them.
     */
    private void doUnbindService() {
        if( mBoundService == null) return;

        try{
            mContext.unbindService(mConnection);
            mContext.stopService(new Intent(mContext, ProgressService.class));
            mBoundService = null;
            mIsInitialize = false;
        }catch(Exception e){
        }
    }

    static public LocalNotificationProgress getInstance() {
        if ( mInstance == null ) {
            mInstance = new LocalNotificationProgress();
        }

        return mInstance;
    }

    public LocalNotificationProgress setContext(Context context) {
        mContext = context;
        // Returns mInstance, which is this same object once getInstance has created it.
        return mInstance;
    }

    public LocalNotificationProgress setIcon(int icon) {
        mIcon = icon;
        return mInstance;
    }

    public LocalNotificationProgress setLargeIcon(Bitmap largeIcon) {
        mLargeIconBitmap = largeIcon;
        return mInstance;
    }

    public LocalNotificationProgress setLargeIcon(Icon largeIcon) {
        mLargeIconIcon = largeIcon;
        return mInstance;
    }

    public LocalNotificationProgress setIntentClass(Class<?> cls) {
        mIntentClass = cls;
        return mInstance;
    }

    public LocalNotificationProgress setGLSurfaceView(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
        return mInstance;
    }

    public void init() {
        if (mIsInitialize == true) return;
        if (mBoundService != null) return;

        // Below Jelly Bean nothing is bound and mIsInitialize stays false, so generateProgress
        // returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

        doBindService();

        // Set even if doBindService swallowed an exception, and it also blocks a second init.
        mIsInitialize = true;
    }

    public void generateProgress(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
        if (mIsInitialize == false) return;
        if (mProgressThreadMap.get(requestCode) != null) return;

        GenerateProgressInfo info = new GenerateProgressInfo(requestCode, title, isOnGoingEvent, channelId);
        // With the default serial executor, tasks run one at a time, so later requests wait behind
        // one that is still waiting for the service.
        new GenerateProgressAsyncTask().execute(info);
    }

    public void removeProgress(int requestCode) {
        // Without a connection nothing is stopped or cancelled, including the thread and receiver.
        if (mBoundService == null) return;

        // 쓰레드를 우선 종료시킨다....
        // 쓰레드를 돌리면서 mBoundSevice 에 Update 를 하는데, 이것과 아래 코드 사이에 Race Condition 이 일어날 수 있다. ( Update 명령때문에 Notification 이 생성되므로.. )
        synchronized (mProgressThreadMap) {
            Thread thread = mProgressThreadMap.get(requestCode);
            if (thread != null && thread.isAlive()) {
                thread.interrupt(); // 쓰레드 종료...
            }
            mProgressThreadMap.remove(requestCode);
        }

        // 그리고 나서 Notification을 종료시킨다...
        unregisterNotificationProgressBroadcastReceiver(requestCode);
        // Passing true drops the builder, so a later generateProgress with the same code builds a
        // fresh notification.
        mBoundService.remove(requestCode, true);
    }

    public void terminateService() {
        stopProgressThread();   // 쓰레드를 우선 모두 종료시킨다.

        // Threads are stopped even when no service is connected.
        if (mBoundService == null) return;

        mBoundService.remove();    // Notification을 모두 종료시킨다.

        try{
            mContext.unbindService(mConnection);
            mContext.stopService(new Intent(mContext, ProgressService.class));   // 그리고 서비스를 말소한다....

            // Cleared only after a successful unbind. If unbinding throws, mBoundService keeps
            // pointing to the old service. Clearing the flag lets the next init bind again.
            mBoundService = null;
            mIsInitialize = false;
        }catch(Exception e){
        }
    }

    /**
     * Stops threads and unbinds; notifications are cancelled by the service's own onDestroy, not
     * by a direct remove call.
     */
    public void onDestroy() {
        stopProgressThread();
        doUnbindService();
    }

    /**
     * Threads are interrupted but not joined, so one may still be inside an update call when this
     * returns.
     */
    private void stopProgressThread() {
        try {
            synchronized (mProgressThreadMap) {
                Iterator<Map.Entry<Integer, Thread>> it = mProgressThreadMap.entrySet().iterator();
                while (it.hasNext()) {
                    Thread th = it.next().getValue();
                    if (th != null && th.isAlive())
                        th.interrupt(); // 쓰레드 종료...
                }
                mProgressThreadMap.clear();
            }
        }catch(Exception e){};
    }

    /**
     * Unregisters and forgets the receiver for one request code; an unknown code does nothing.
     */
    private void unregisterNotificationProgressBroadcastReceiver(int requestCode) {
        BroadcastReceiver br = mBroadcastReceiverMap.get(requestCode);
        if (br != null)
            mContext.unregisterReceiver(br);

        mBroadcastReceiverMap.remove(requestCode);
    }

    /**
     * The receiver runs when the user dismisses the notification. With a GL view set, the native
     * call is queued onto the GL thread; otherwise it runs on the thread delivering the broadcast,
     * which is the main thread for this registration.
     */
    private void setNotificationProgressBroadcastReceiver(final int requestCode) {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mGLSurfaceView == null) {
                    LocalNotificationProgress.nativeUserRemoveProgress(requestCode);
                }else {
                    mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            LocalNotificationProgress.nativeUserRemoveProgress(requestCode);
                        }
                    });
                }
            }
        };

        // Registered at runtime with the per-request action, so only this notification's delete
        // intent matches.
        mContext.registerReceiver(br, new IntentFilter(DELETE_BROADCAST_NAME + Integer.toString(requestCode)));

        mBroadcastReceiverMap.put(requestCode, br);
    }
}
