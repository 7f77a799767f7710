/*
 * Runs a ConsoleWatchDog thread that captures logcat output for the session, sending each line
 * over UDP or writing it to a file depending on the mode, and flushes that file when an activity
 * pauses. initialize builds and starts the thread and registers for lifecycle callbacks.
 * onActivityPaused asks the thread to flush its console file, and disable interrupts the thread
 * and drops the reference. Every callback does nothing while the component is disabled.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Console Log 캡쳐를 위한 콤포넌트 이다.
 * {@link android.app.Application.ActivityLifecycleCallbacks}를 구현하여 Activity의 생명주기에 맞춰 동작한다.
 */
class ConsoleMonitoringComponent extends ComponentBase implements Application.ActivityLifecycleCallbacks {
    /**
     * Passed to the watchdog, which reads the client id and user name from it for each realtime
     * line.
     */
    private CrashReportComponent config;
    private ConsoleWatchDog watchDog;
    ConsoleWatchDog.ConsoleMode mode;
    /**
     * Expected as host:port in REALTIME mode and ignored in the other modes.
     */
    String udpTarget;

    ConsoleMonitoringComponent(Context context, CrashReportComponent config, ConsoleWatchDog.ConsoleMode mode, String udpTarget) {
        this.context = context;
        this.config = config;
        this.mode = mode;
        this.udpTarget = udpTarget;
    }

    @Override
    public void initialize() {
        try {
            // The session stamp becomes the console file's name. If the target or file is
            // unusable, the watchdog sets itself to DISABLE and its thread exits at once, while
            // this component still reports enabled.
            watchDog = new ConsoleWatchDog(context, config, getSessionStamp(), mode, udpTarget);
            watchDog.start();
            // Registered so that pausing an activity flushes the console file (onActivityPaused).
            if (context instanceof Activity) {
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
            } else if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(this);
            }
            enabled.set(true);
            CrashLog.info(ConsoleMonitoringComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
        } catch (Exception e) {
            disable();
            CrashLog.error("Exception occurred during ConsoleMonitoringComponent initializing. Exception Message : " + e.getMessage());
        }
    }

    @Override
    public void disable() {
        // The interrupt is only sent to a thread that is alive; the reference is cleared in
        // either case.
        if (watchDog != null && watchDog.isAlive()) {
            watchDog.interrupt();
        }
        watchDog = null;
        enabled.set(false);
    }

    /**
     * Does nothing unless enabled. In file mode the watchdog flushes, closes and reopens its
     * writer; in other modes it returns without action.
     */
    void flushWatchDog() {
        if (!isEnabled()) return;
        if (watchDog != null) watchDog.flushAndClose();
    }

    /**
     * Apart from the pause callback, the lifecycle callbacks only check the flag and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isEnabled()) return;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isEnabled()) return;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isEnabled()) return;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isEnabled()) return;
        flushWatchDog();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isEnabled()) return;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (!isEnabled()) return;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isEnabled()) return;
    }
}
