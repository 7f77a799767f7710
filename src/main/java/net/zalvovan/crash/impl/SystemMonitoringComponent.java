/*
 * Records system events as breadcrumbs (activity resume, pause and stop, and connectivity changes)
 * and starts uploading stored crash files when the network returns. The constructor checks the
 * dependencies. initialize() registers activity lifecycle callbacks on the application and a
 * connectivity receiver on the context, and stop() undoes both and clears the enabled flag. While
 * activities resume and pause, the receiver is also added to and removed from each activity.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

class SystemMonitoringComponent extends ComponentBase implements Application.ActivityLifecycleCallbacks {

    private static final BreadcrumbComponent.BreadcrumbType breadcrumbType = BreadcrumbComponent.BreadcrumbType.BREADCRUMB_SYSTEM_EVENT;
    /**
     * Shared by every instance; matches the connectivity-change broadcast.
     */
    private static IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private BreadcrumbComponent eventRecorder;
    private CrashReportComponent networkStateProvider;
    private LogHandlerComponent crashReporter;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Each change leaves a breadcrumb with the new network type. Any type other than
            // "disconnected" or "unknown", compared ignoring case, counts as connected and starts
            // an upload of stored files.
            String networkType = CrashReportComponent.getNetworkType();
            if(ArgumentValidator.isValid(eventRecorder)) {
                eventRecorder.leaveBreadcrumb("Network State Changed : " + networkType, breadcrumbType, null);
            }
            if(!networkType.equalsIgnoreCase("disconnected") && !networkType.equalsIgnoreCase("unknown")) {
                crashReporter.uploadLoadFiles();
            }
        }
    };

    SystemMonitoringComponent(Context context, CrashReportComponent networkStateProvider, BreadcrumbComponent eventRecorder
            , LogHandlerComponent crashReporter) throws Exception {
        // The context must be non-null and all three components already enabled, otherwise
        // construction throws, so the dependencies have to be initialized first.
        if(null != context &&
                ArgumentValidator.isValid(networkStateProvider) &&
                ArgumentValidator.isValid(eventRecorder) && ArgumentValidator.isValid(crashReporter)) {
            this.context = context;
            this.networkStateProvider = networkStateProvider;
            this.eventRecorder = eventRecorder;
            this.crashReporter = crashReporter;
        } else {
            throw new Exception("Invalid construct arguments.");
        }
    }

    public void initialize() {
        try {
            // Calling initialize again on an enabled component tears it down instead of
            // re-registering, leaving it disabled.
            if (this.isEnabled()) {
                CrashLog.error("Exception occurred during SystemMonitoringComponent initializing. Exception Message : Already enabled component.");
                this.stop();
                return;
            }

            // Lifecycle callbacks need API 14. For an Activity context they go on its Application,
            // so they outlive that activity. Other context types skip the callbacks but still get
            // the receiver below.
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                if (this.context instanceof Activity) {
                    Activity activity = ((Activity) this.context);
                    activity.getApplication().registerActivityLifecycleCallbacks( this );
                } else if (this.context instanceof Application) {
                    Application application = ((Application) this.context);
                    application.registerActivityLifecycleCallbacks( this );
                } else {
                    CrashLog.debug("context is not instance of Activity(Application). System Monitoring is not supported.");
                }
            } else {
                CrashLog.debug("API Level is less than 14. System Monitoring is not supported.");
            }

            this.context.registerReceiver(connectivityReceiver, connectivityFilter);

            // Set only after both registrations succeed; any exception runs stop() instead, to
            // undo partial work.
            this.enabled.set(true);
            CrashLog.info( NetworkMonitoringComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
        } catch (Exception e) {
            CrashLog.error("Exception occurred during SystemMonitoringComponent initializing. Exception Message : " + e.getMessage());
            this.stop();
        }
    }

    public void stop() {
        if(null != this.context) {
            // stop() also runs from a failed initialize(), before the receiver was registered.
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is logged so the rest of the teardown still runs.
                this.context.unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                CrashLog.error(e.getMessage());
            }
            // Mirrors initialize by removing the callbacks from the same Application they were
            // added to.
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                if (this.context instanceof Activity) {
                    ((Activity) this.context).getApplication().unregisterActivityLifecycleCallbacks( this );
                } else if (this.context instanceof Application) {
                    ((Application) this.context).unregisterActivityLifecycleCallbacks( this );
                }
            }
        }
        enabled.set(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(ArgumentValidator.isValid(eventRecorder)) {
            eventRecorder.leaveBreadcrumb(activity.getClass().getName() + " > onResume State", breadcrumbType, null);
        }
        // The receiver is registered on each resumed activity and removed in onActivityPaused, unless
        // initialize registered it on the application for good. That removal tolerates an activity
        // it was never registered on.
        if (!(this.context instanceof Application)) {
            activity.registerReceiver(connectivityReceiver, connectivityFilter);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(ArgumentValidator.isValid(eventRecorder)) {
            eventRecorder.leaveBreadcrumb(activity.getClass().getName() + " > onPause State", breadcrumbType, null);
        }
        try{
            activity.unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e){
            CrashLog.error(e.getMessage());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(ArgumentValidator.isValid(eventRecorder)) {
            eventRecorder.leaveBreadcrumb(activity.getClass().getName() + " > onStop State", breadcrumbType, null);
        }
    }

    /**
     * Started, created, save-state and destroyed events leave no breadcrumb.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
