package com.zalvovan.uiview.customshop;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.uiview.virtualad.SkuDataManager;

/**
 * The custom shop's stored data: the SKU list billing keeps for the shop pages (the same list the
 * virtual ad reads, through SkuDataManager) and the kit version in its own preferences file.
 */
public class CustomShopDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.CustomShop";
    public static final String KEY_VERSION = "ZalvovanS.CustomShopVersion";

    private final Context context;

    public CustomShopDataManager(Context context) {
        this.context = context;
    }

    public String getSkuList() {
        return new SkuDataManager(context).getSkuList();
    }

    /** null before the first report. */
    public String getKitVersion() {
        return getPreferences().getString(KEY_VERSION, null);
    }

    public void setKitVersion(String version) {
        getPreferences().edit().putString(KEY_VERSION, version).commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
