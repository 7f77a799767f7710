package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the game's current Activity (weakly) and the application context the SDK works with.
 */
public class ActivityManager {
    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    private volatile WeakReference<Activity> activity = new WeakReference<>(null);
    private volatile Context applicationContext;

    private ActivityManager() {
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** Sets the current Activity; its application context becomes the SDK's. */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** For components that run without an Activity (push services). */
    public void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }
}
