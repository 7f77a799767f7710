package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

/**
 * Device values for the game. getNMDeviceKey is also looked up by name (billing).
 */
public class Util {
    public static String getTimeZone() {
        return Utils.getTimeZone();
    }

    /** The device key the SDK sends as "nmDeviceKey" (the same value as Utils.getAndroidID). */
    public static String getNMDeviceKey() {
        String key = Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext());
        return key == null ? "" : key;
    }
}
