package com.zalvovan.uiview.coupon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 쿠폰 관련 데이터를 설정, 저장, 로딩하는 클래스이다.
 */
public class CouponDataManager {
    static final String TAG = "CouponDataManager";

    /**
     * 저장소 명을 나타낸다.
     */
    public static final String SETTING_FILENAME = "ZalvovanS.Coupon";
    /**
     * 키값 'Version'
     */
    public static final String KEY_VERSION = "ZalvovanS.CouponVersion";

    /**
     * Created lazily on the first call that passes a context and shared by every later call; all
     * stored keys live in this one file.
     */
    private static SharedPreferences preferences;

    /**
     * 내부 저장소를 생성한다.
     *
     * @param context 어플리케이션 컨텍스트
     */
    static void createPreference(Context context) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context ctx, String version) {
        if (null == ctx) {
            // ctx에 값이 전달되지 않으면 리턴
            return;
        }

        createPreference(ctx);
        SharedPreferences.Editor editor = preferences.edit();

        // An empty or null version removes the key, so getVersion falls back to its default
        // instead of returning an empty string.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        editor.commit();
    }

    /**
     * 설정한 Version값을 반환한다. 기본값은 '1.0.0.4000' 이다.
     *
     * @param ctx 어플리케이션 컨텍스트
     * @return 설정된 Version 값. String 형
     */
    public static String getVersion(Context ctx) {
        if (null == ctx) {
            // ctx에 값이 전달되지 않으면 리턴
            return null;
        }

        createPreference(ctx);

        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }

    public static void saveTransaction(Context ctx, JSONObject json) {
        if (null == ctx) {
            // ctx에 값이 전달되지 않으면 리턴
            return;
        }

        // An empty JSON object stores nothing and leaves old entries untouched; a null json throws
        // here because it is read before any check.
        if (0 >= json.length()) {
            return;
        }

        createPreference(ctx);
        // Prunes before writing, so only entries stamped with today's date survive; the new entry
        // is written after pruning and is never removed by it.
        removeNotUse();

        String today = json.optString("date");
        String key = json.optString("url");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, today);
        editor.commit();
    }

    /**
     * Unlike the other methods, ctx is not checked for null here.
     */
    public static String loadTransactions(Context ctx, String url) {
        if (true == TextUtils.isEmpty(url)) {
            return "";
        }

        createPreference(ctx);
        // Returns an empty string when no transaction was saved for this url.
        return preferences.getString(url, "");
    }

    /**
     * Removes every String entry whose value is not today's date in the device's default time
     * zone, for example "20240101" is removed on any other day. The stored version is kept.
     */
    private static void removeNotUse() {
        // Iterates over the map returned by getAll rather than the live store, so removing keys
        // inside the loop does not disturb the iteration.
        Map<String,?> keys = preferences.getAll();
        Iterator<String> iter = keys.keySet().iterator();

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = dateformat.format(new Date());
        while (true == iter.hasNext()) {
            String key = iter.next();
            Object obj = keys.get(key);
            if (null != obj && obj instanceof String && !KEY_VERSION.equals(key)) {
                String value = (String)obj;
                if (false == value.equals(today)) {
                    System.out.println("Delete not use data");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(key);
                    editor.commit();
                }
            }
        }
    }
}
