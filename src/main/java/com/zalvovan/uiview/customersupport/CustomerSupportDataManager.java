package com.zalvovan.uiview.customersupport;

import android.content.Context;

import com.zalvovan.uiview.KitSettings;

/**
 * Customer support settings in the preferences file "ZalvovanS.CustomerSupport": the kit version
 * and the "not today" dates, each keyed by the URL it hides.
 */
public class CustomerSupportDataManager {
    static final String TAG = "CustomerSupportDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";
    private static final KitSettings SETTINGS = new KitSettings(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context ctx, String version) {
        SETTINGS.setVersion(ctx, version);
    }

    /** "1.0.0.4000" until a version is stored. */
    public static String getVersion(Context ctx) {
        return SETTINGS.getVersion(ctx);
    }

    /** Stores today under the url, dropping the dates of earlier days (KitSettings). */
    public static void saveTransaction(Context ctx, String url) {
        SETTINGS.saveTransaction(ctx, url);
    }

    /** The date saved for the url, or "". */
    public static String loadTransactions(Context ctx, String url) {
        return SETTINGS.loadTransactions(ctx, url);
    }
}
