package com.zalvovan.everynetmarble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * "EveryZalvovan" 전용 데이터 매니저.
 */
public class EveryZalvovanDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Auth";    /**< SharedPreference xml파일명 */

    /**
     * Shared by all methods and set lazily by createPreference. It is not synchronized.
     */
    private static SharedPreferences preferences;

    public static final String KEY_VERSION = "ZalvovanS.EveryZalvovanVersion";                        /**< Key to store the version information */
    public static final String KEY_EMA_PERSISTENT_TOKEN = "ZalvovanS.EveryZalvovan.persistentToken";  /**< Key to store persistentSignToken for EveryZalvovan. */


    public static void createPreference(Context context) {
        if(preferences == null) {
            // Created only once. Later calls reuse the first instance and ignore the context
            // passed in. Mode 0 is Context.MODE_PRIVATE.
            preferences = context.getSharedPreferences(SETTING_FILENAME, 0);
        }
    }

    /**
     * persistentToken을 상태 저장 매커니즘(SharedPreferences)에 저장한다.
     * <ul>
     *     <li> KEY : {@value EveryZalvovanDataManager#KEY_EMA_PERSISTENT_TOKEN}
     *     <li> VALUE : 전달받은 persistentToken
     * </ul>
     * @param value persistentToken
     */
    public static void setPersistentToken(Context context, String value){
        if(context == null) return;

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty token removes the key instead of storing "", so getPersistentToken then
        // returns null.
        if(TextUtils.isEmpty(value)){
            editor.remove(KEY_EMA_PERSISTENT_TOKEN);
        }else{
            editor.putString(KEY_EMA_PERSISTENT_TOKEN, value);
        }
        // commit() writes synchronously and blocks the caller until the file is saved.
        editor.commit();
    }

    /**
     * 상태 저장 매커니즘(SharedPreferences)에 저장된 persistentToken을 반환한다.
     *
     * @return 저장된 persistentToken
     */
    public static String getPersistentToken(Context context){
        if(context == null) return null;

        createPreference(context);

        return preferences.getString(KEY_EMA_PERSISTENT_TOKEN, null);
    }

    /**
     * 특정 버전정보를 상태 저장 매커니즘(SharedPreferences)에 저장한다.
     * <ul>
     *     <li> KEY : {@value EveryZalvovanDataManager#KEY_VERSION}
     *     <li> VALUE : 전달받은 version
     * </ul>
     *
     * @param version 버전정보
     */
    public static void setVersion(Context context, String version){
        if(context == null) return;

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty version removes the key, so getVersion falls back to "1.0.0".
        if(TextUtils.isEmpty(version)){
            editor.remove(KEY_VERSION);
        }else{
            editor.putString(KEY_VERSION, version);
        }

        editor.commit();
    }

    /**
     * 가장 마지막으로 저장된 버전정보를 반환한다.
     *
     * @return 마지막으로 저장된 버전정보. 없다면 "1.0.0" 을 반환한다.
     */
    public static String getVersion(Context context){
        if(context == null) return null;

        createPreference(context);

        // Returns "1.0.0" when nothing is stored. It returns null only when the context is null.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
