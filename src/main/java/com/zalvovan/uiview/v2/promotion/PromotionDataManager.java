/*
 * Keeps a notice-URL to date map, which saveTransaction prunes to today's entries before each
 * write, plus payload text saved to files named after the same URLs. Per-player counters and JSON
 * text live in the second preferences file, which nothing here prunes. The date map's handle is
 * cached statically on first use, while the state file is looked up again on every call.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stores per-URL promotion state in a private preferences file, and per-URL payloads as files in
 * the app's private directory. The per-player skip count, end dates, open history and the kit
 * version live in a second file (STATE_FILENAME), out of reach of removeNotUse.
 */
public class PromotionDataManager {

    public static final String SETTING_FILENAME = "Promotion";

    public static final String STATE_FILENAME = "ZalvovanS.Promotion";
    public static final String KEY_VERSION = "ZalvovanS.PromotionVersion";
    private static final String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount.";
    private static final String KEY_END_DATE = "ZalvovanS.PromotionEndDate.";
    private static final String KEY_OPEN_HISTORY = "ZalvovanS.PromotionOpenHistory.";

    /**
     * Opened from the first Context given to saveTransaction or loadTransactions and kept for the
     * process; removeNotUse relies on it already being set.
     */
    private static SharedPreferences preference;

    private static void createPreference(Context context) {
        if(null == preference) {
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void saveTransaction(Context context, JSONObject object) {

        if(null == context) {
            return;
        }

        // An object with no keys writes nothing and prunes nothing.
        if(object.length() <= 0) {
            return;
        }

        createPreference(context);

        // 오늘 날짜를 제외한 데이터는 전부 날린다.
        removeNotUse();

        // object parsing
        String saveDate = object.optString("date");

        // optString returns "" for a missing key, so a missing noticeUrl stores its date under the
        // empty key. The date is stored as given, and an entry not dated today survives only until
        // the next save prunes it.
        String url = object.optString("noticeUrl");

        SharedPreferences.Editor editor = preference.edit();
        editor.putString(url, saveDate);
        editor.commit();
    }

    public static String loadTransactions(Context context, String url) {

        if(true == TextUtils.isEmpty(url)) {
            return "";
        }

        createPreference(context);
        return preference.getString(url, "");
    }

    // 오늘 날짜를 제외한 데이터는 전부 날린다.
    private static void removeNotUse() {

        Set<String> tempSet = preference.getAll().keySet();
        Iterator iterator = tempSet.iterator();

        // Today is formatted as yyyyMMdd in the default locale and time zone. Entries saved before
        // local midnight are dropped by the first save after it, and a value in any other format
        // never matches and is removed.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date();
        String today = format.format(date);

        while(true == iterator.hasNext()) {
            String url = (String)iterator.next();
            String value = preference.getString(url, "");
            // Each removal is its own edit and commit, so pruning N stale entries writes the file
            // N times.
            if(false == value.equals(today)) {

                // 제거
                System.out.println("Delete not use data");
                SharedPreferences.Editor editor = preference.edit();
                editor.remove(url);
                editor.commit();
            }
        }
    }

    public static void insertHtmlToDB(Context context, String url, String json) {
        try {
            // The URL is used directly as a file name under the private files directory, and an
            // existing file is overwritten. Any failure is only printed, so callers get no sign
            // that nothing was saved.
            File file = new File(context.getFilesDir(), url); //context.getFilesDir()은 이 어플리케이션만 접근가능한 디렉토리 내부 디렉토리를 보여줌
            FileOutputStream out = new FileOutputStream(file);
            out.write(json.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileData(Context context, String url) {
        File file = new File(context.getFilesDir(), url);
        if(file == null || false == file.exists()) {
            return null;
        }

        try {
            FileInputStream reader = new FileInputStream(file);
            // Reads once into a buffer sized to the file length and turns the bytes into a String
            // in the platform default charset; null means the file is missing or unreadable.
            byte[] fileData = new byte[(int) file.length()];
            reader.read(fileData);
            reader.close();
            return new String(fileData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static SharedPreferences getState(Context context) {
        return context.getSharedPreferences(STATE_FILENAME, Context.MODE_PRIVATE);
    }

    public static long getSkipCount(Context context, String playerID) {
        // Keys are the prefix followed by the player ID, so each player has their own count, and a
        // missing count reads as 0.
        return getState(context).getLong(KEY_SKIP_COUNT + playerID, 0);
    }

    public static void setSkipCount(Context context, String playerID, long count) {
        getState(context).edit().putLong(KEY_SKIP_COUNT + playerID, count).commit();
    }

    /** The seq -> endDate map as JSON text; "{}" when nothing is stored. */
    public static String getEndDate(Context context, String playerID) {
        return getState(context).getString(KEY_END_DATE + playerID, "{}");
    }

    public static void setEndDate(Context context, String playerID, String endDates) {
        // The text is stored as given; nothing here checks that it is valid JSON.
        getState(context).edit().putString(KEY_END_DATE + playerID, endDates).commit();
    }

    /** The seq -> exposure dates map as JSON text; "{}" when nothing is stored. */
    public static String getOpenHistory(Context context, String playerID) {
        return getState(context).getString(KEY_OPEN_HISTORY + playerID, "{}");
    }

    public static void setOpenHistory(Context context, String playerID, String history) {
        getState(context).edit().putString(KEY_OPEN_HISTORY + playerID, history).commit();
    }

    /** The kit version last reported; "1.0.0" before the first report. */
    public static String getVersion(Context context) {
        return getState(context).getString(KEY_VERSION, "1.0.0");
    }

    public static void setVersion(Context context, String version) {
        getState(context).edit().putString(KEY_VERSION, version).commit();
    }
}
