package com.zalvovan.uiview.notice;

import android.net.Uri;

import com.zalvovan.uiview.KitDeepLinkManager;

/**
 * The notice kit's deep links (see KitDeepLinkManager); its reward link is logged under
 * this class's name.
 */
public class NoticeDeepLinkManager extends KitDeepLinkManager {
    private static final String TAG = NoticeDeepLinkManager.class.getName();

    /** nm[game_code]://app.event.manager/purchase?resultCode=0 */
    public static Uri getRewardedUri() {
        return getRewardedUri(TAG);
    }
}
