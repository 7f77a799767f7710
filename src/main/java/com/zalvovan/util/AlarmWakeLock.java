package com.zalvovan.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen briefly so that a push popup can be seen while the screen is off.
 */
public class AlarmWakeLock {
    private static final long WAKE_MILLIS = 10 * 1000;

    @SuppressWarnings("deprecation")
    public static void wakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ZalvovanS:push");
        wakeLock.acquire(WAKE_MILLIS);
    }
}
