/*
 * Looks up identifiers from host classes by reflection, so the code runs whether or not those
 * classes are present. Each getter tries one or two fully qualified class names through getClass,
 * invokes a static or singleton method, and swallows every failure. A null result is turned into
 * "", so callers always get a non-null string.
 */
package net.zalvovan.m.billing.raven.helper;

import java.lang.reflect.Method;

public class NmsUtility {

    /**
     * Tries the com. class name first and falls back to the net. one. The object returned by
     * getInstance is then asked for getPlayerID, and the result is cast to String.
     */
    public static String getPlayerID() {
        String result = "";

        Class<?> clazz = getClass("com.zalvovan.core.SessionImpl");

        if (clazz == null) {
            clazz = getClass("net.zalvovan.impl.SessionImpl");
        }

        if (clazz != null) {
            try {
                // getDeclaredMethod finds only methods declared on that exact class, not inherited
                // ones, and both lookups here are for the no-argument versions.
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                Method getPlayerKeyMethod = clazz.getDeclaredMethod("getPlayerID");
                if ((getInstanceMethod != null) && (getPlayerKeyMethod != null)) {
                    // The null receiver works because getInstance is invoked as a static method.
                    Object obj = getInstanceMethod.invoke(null);
                    if (obj != null) {
                        result = (String) getPlayerKeyMethod.invoke(obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Uses the same fallback order as getPlayerID, but invokes the static getNMDeviceKey directly.
     * DeviceInfo.getJSONObject calls this every time it builds its JSON.
     */
    public static String getDeviceKey() {
        String result = "";

        Class<?> clazz = getClass("com.zalvovan.Util");

        if (clazz == null) {
            clazz = getClass("net.zalvovan.Util");
        }

        if (clazz != null) {
            try {
                Method getDeviceKeyMethod = clazz.getDeclaredMethod("getNMDeviceKey");
                if (getDeviceKeyMethod != null) {
                    result = (String) getDeviceKeyMethod.invoke(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Same pattern against a configuration class, except that failures here are not printed,
     * unlike in the two getters above.
     */
    public static String getGameCode() {
        String result = "";

        Class<?> clazz = getClass("com.zalvovan.Configuration");

        if (clazz == null) {
            clazz = getClass("net.zalvovan.Configuration");
        }

        if (clazz != null) {
            try {
                Method getGameCodeMethod = clazz.getDeclaredMethod("getGameCode");
                if (getGameCodeMethod != null) {
                    result = (String) getGameCodeMethod.invoke(null);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Tries only one class name; the cache singleton's get(String) is called with the key
     * "NMCharacterID".
     */
    public static String getCharacterId() {
        String result = "";

        Class<?> clazz = getClass("com.zalvovan.cache.NetworkExtensionCache");

        if (clazz != null) {
            try {
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                Method getMethod = clazz.getDeclaredMethod("get", String.class);
                if ((getInstanceMethod != null) && (getMethod != null)) {
                    Object obj = getInstanceMethod.invoke(null);
                    if (obj != null) {
                        result = (String) getMethod.invoke(obj, "NMCharacterID");
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Class.forName also initializes the class on first load, so any static initializers in the
     * host class run here.
     */
    private static Class<?> getClass(String className) {
        Class<?> classObj = null;
        try {
            classObj = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // class not present; null is returned
        }
        return classObj;
    }
}
