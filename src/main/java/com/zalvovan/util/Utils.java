package com.zalvovan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.zalvovan.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the SDK: resources by name (the kits ship no R), app and device values, meta-data,
 * time.
 */
public class Utils {
    private static final String TAG = Utils.class.getName();
    /** Cookies the EveryZalvovan sign-in leaves. */
    private static final String[] EVERY_ZALVOVAN_COOKIES = {"UserNumber", "PublicToken", "PersistentToken",
            "PersistentSignToken", "SecureToken", "cn", "DisplayCn", "MobileVerification"};

    public interface AdvertisingIdCallback {
        void onReceived(String id);
    }

    /** The resource's id in the app's package, 0 if there is none. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getIconResourceID(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return "";
        }
    }

    /** The device key the SDK sends as "nmDeviceKey"; null without a Context. */
    public static String getAndroidID(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMetaDataString(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? null : metaData.getString(name);
    }

    public static boolean getMetaDataBoolean(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(name);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /** Whether the app's manifest asks for the permission and it is granted. */
    public static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean containsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Removes the cookies of the EveryZalvovan sign-in from the SDK's hosts. */
    public static void clearEveryZalvovanCookies(Context context) {
        for (String name : EVERY_ZALVOVAN_COOKIES) {
            CookieHelper.clearZalvovanCookie(context, name);
        }
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** A "yyyyMMddHHmmss" local time in milliseconds, 0 if it doesn't parse. */
    public static long getTime(String date) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, "bad date " + date);
            return 0;
        }
    }

    /** The device's time zone ID, e.g. "Asia/Seoul". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static int dpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The clipboard's text, or null. */
    public static String getClipData(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        CharSequence text = item.coerceToText(context);
        return text == null ? null : text.toString();
    }

    /** Whether some app on the device can open the URL. */
    public static boolean isAvailableIntent(Context context, String url) {
        if (url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether the app's files folder has the file. */
    public static boolean isExistFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * Looks up the advertising ID (Google Play services' AdvertisingIdClient, when the app has it)
     * off the UI thread; always calls back, with null when there is none.
     */
    public static void getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
                    Object info = getInfo.invoke(null, context);
                    id = (String) info.getClass().getMethod("getId").invoke(info);
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "no advertising id client");
                } catch (Exception e) {
                    Log.w(TAG, "advertising id : " + e);
                }
                callback.onReceived(id);
            }
        });
    }
}
