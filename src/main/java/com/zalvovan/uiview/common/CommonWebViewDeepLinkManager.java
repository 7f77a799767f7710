package com.zalvovan.uiview.common;

import android.net.Uri;

import com.zalvovan.uiview.KitDeepLinkManager;

/**
 * The common web view kit's deep links (see KitDeepLinkManager); its reward link is logged under
 * this class's name.
 */
public class CommonWebViewDeepLinkManager extends KitDeepLinkManager {
    private static final String TAG = CommonWebViewDeepLinkManager.class.getName();

    /** nm[game_code]://app.event.manager/purchase?resultCode=0 */
    public static Uri getRewardedUri() {
        return getRewardedUri(TAG);
    }
}
