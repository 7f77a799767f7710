package com.zalvovan.uiview.customshop;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The custom shop's badge: how many of the shop's custom items the player has not seen yet. The
 * item ids come from billing (nmiap[game_code]://skuids, answered on custom.shop/badge); an
 * impression of the shop marks them read. A count younger than the interval is answered from
 * memory.
 */
public class CustomShopBadgeManager {
    private static final String TAG = CustomShopBadgeManager.class.getName();
    private static final String SETTING_FILENAME = "ZalvovanS.CustomShopBadge";
    private static final String KEY_READ_IDS = "ZalvovanS.CustomShopReadIds.";
    private static final long INTERVAL_MILLIS = 5 * 60 * 1000L;

    private long intervalMillis;
    private List<String> ids;
    private long answeredMillis;
    private long requestedMillis;
    private final List<CustomShop.BadgeCountCallback> callbacks = new ArrayList<CustomShop.BadgeCountCallback>();

    private static class CustomShopBadgeManagerHolder {
        static final CustomShopBadgeManager instance = new CustomShopBadgeManager();
    }

    public static CustomShopBadgeManager getInstance() {
        return CustomShopBadgeManagerHolder.instance;
    }

    private CustomShopBadgeManager() {
    }

    /** Sets the least time between two requests to billing. */
    public void setIntervalMillis() {
        intervalMillis = INTERVAL_MILLIS;
    }

    /** Forgets the ids (the player or session changed); waiting callbacks still get the answer. */
    public synchronized void reset() {
        ids = null;
        answeredMillis = 0;
        requestedMillis = 0;
    }

    public void requestBadgeCount(CustomShop.BadgeCountCallback callback) {
        long now = Utils.getCurrentTimeMillis();
        int count;
        synchronized (this) {
            if (ids == null || now - answeredMillis >= intervalMillis) {
                if (callback != null) {
                    callbacks.add(callback);
                }
                if (requestedMillis == 0 || now - requestedMillis >= intervalMillis) {
                    requestedMillis = now;
                    CustomShopDeepLinkManager.startDeepLink(CustomShopDeepLinkManager.getItemListUri());
                }
                return;
            }
            count = countUnread();
        }
        if (callback != null) {
            callback.onResponse(new Result(0, "success"), count);
        }
    }

    /** The answer of billing: resultCode, resultMsg and, on success, ids=A,B,... */
    public void badge(Uri uri) {
        String resultCode = uri.getQueryParameter("resultCode");
        Result result;
        int count = 0;
        List<CustomShop.BadgeCountCallback> waiting;
        synchronized (this) {
            requestedMillis = 0;
            if ("0".equals(resultCode)) {
                String list = uri.getQueryParameter("ids");
                ids = TextUtils.isEmpty(list) ? new ArrayList<String>() : Arrays.asList(list.split(","));
                answeredMillis = Utils.getCurrentTimeMillis();
                count = countUnread();
                result = new Result(0, "success");
            } else {
                int code;
                try {
                    code = Integer.parseInt(resultCode);
                } catch (NumberFormatException e) {
                    code = -1;
                }
                result = new Result(code, uri.getQueryParameter("resultMsg"));
            }
            waiting = new ArrayList<CustomShop.BadgeCountCallback>(callbacks);
            callbacks.clear();
        }
        Log.d(TAG, "badge " + result + " count " + count);
        for (CustomShop.BadgeCountCallback callback : waiting) {
            callback.onResponse(result, count);
        }
    }

    /** The shop was shown: every id known now counts as seen. */
    public synchronized void setRead() {
        if (ids == null) {
            return;
        }
        Set<String> read = getReadIds();
        read.addAll(ids);
        getPreferences().edit().putString(KEY_READ_IDS + SessionImpl.getInstance().getPlayerID(),
                TextUtils.join(",", read)).commit();
    }

    private int countUnread() {
        Set<String> read = getReadIds();
        int count = 0;
        for (String id : ids) {
            if (!TextUtils.isEmpty(id) && !read.contains(id)) {
                count++;
            }
        }
        return count;
    }

    private Set<String> getReadIds() {
        String read = getPreferences().getString(KEY_READ_IDS + SessionImpl.getInstance().getPlayerID(), "");
        return new HashSet<String>(Arrays.asList(read.split(",")));
    }

    private SharedPreferences getPreferences() {
        return ActivityManager.getInstance().getApplicationContext()
                .getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
