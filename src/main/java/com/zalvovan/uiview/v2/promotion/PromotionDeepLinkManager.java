package com.zalvovan.uiview.v2.promotion;

import android.net.Uri;

import com.zalvovan.uiview.KitDeepLinkManager;

/**
 * The promotion kit's deep links (see KitDeepLinkManager); its reward link is logged under
 * this class's name.
 */
public class PromotionDeepLinkManager extends KitDeepLinkManager {
    private static final String TAG = PromotionDeepLinkManager.class.getName();

    /** nm[game_code]://app.event.manager/purchase?resultCode=0 */
    public static Uri getRewardedUri() {
        return getRewardedUri(TAG);
    }
}
