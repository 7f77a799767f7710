package com.zalvovan.uiview.customersupport;

import android.net.Uri;

import com.zalvovan.uiview.KitDeepLinkManager;

/**
 * The customer support kit's deep links (see KitDeepLinkManager); its reward link is logged under
 * this class's name.
 */
public class CustomerSupportDeepLinkManager extends KitDeepLinkManager {
    private static final String TAG = CustomerSupportDeepLinkManager.class.getName();

    /** nm[game_code]://app.event.manager/purchase?resultCode=0 */
    public static Uri getRewardedUri() {
        return getRewardedUri(TAG);
    }
}
