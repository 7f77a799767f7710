/*
 * Thin wrapper over SharedPreferences that caches one instance per file name in a static map and
 * stores only strings. The Context overloads resolve the file through create, then read, clear or
 * update a key just as the SharedPreferences overloads do. A null context or null preferences
 * gives null or false instead of an exception.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class PreferencesManager {

    /**
     * Filled by create and never emptied, so each name maps to the instance from its first lookup
     * for the life of the process.
     */
    private static Map<String, SharedPreferences> preferencesFactory = new HashMap<>();

    /**
     * A name that Utility.isEmpty accepts selects the default preferences, which are not cached.
     * Mode 0 is MODE_PRIVATE.
     */
    public static SharedPreferences create(Context context, String name) {
        if (context == null) return null;

        SharedPreferences prefs = null;
        if (!Utility.isEmpty(name)) {
            if (!preferencesFactory.containsKey(name)) {
                prefs = context.getSharedPreferences(name, 0);
                preferencesFactory.put(name, prefs);

            } else {
                prefs = preferencesFactory.get(name);
            }
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs;
    }

    public static String read(SharedPreferences prefs, String key) {
        if(prefs != null) {
            // A missing key reads as "", the same value clear writes, so callers cannot tell a
            // cleared key from one that was never set.
            return prefs.getString(key, "");
        }

        return null;
    }

    /**
     * Clearing stores "" rather than removing the key. commit writes synchronously, but its result
     * is ignored, so true only means the preferences were available.
     */
    public static boolean clear(SharedPreferences prefs, String key) {
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, "");
            editor.commit();
            return true;
        }

        return false;
    }

    public static boolean update(SharedPreferences prefs, String key, String value) {
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * Returns null only when context is null; otherwise a missing key reads as "".
     */
    public static String read(Context context, String name, String key) {
        SharedPreferences prefs = create(context, name);
        return(prefs != null) ? prefs.getString(key, "") : null;
    }

    public static boolean clear(Context context, String name, String key) {
        SharedPreferences prefs = create(context, name);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, "");
            editor.commit();
            return true;
        }

        return false;
    }

    public static boolean update(Context context, String name, String key, String value) {
        SharedPreferences prefs = create(context, name);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        }

        return false;
    }


}
