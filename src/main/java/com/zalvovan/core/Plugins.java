package com.zalvovan.core;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.everynetmarble.EveryZalvovanImpl;
import com.zalvovan.facebook.FacebookImpl;
import com.zalvovan.googleplus.GooglePlusImpl;
import com.zalvovan.kakao.KakaoImplVer2;
import com.zalvovan.netmarblepc.ZalvovanPCImpl;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.Cafe;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.SelfCertification;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.VirtualAdvertising;
import com.zalvovan.uiview.v2.Promotion;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's plug-ins, made and registered once when the session is created: the channel
 * plug-ins, and the screen kits, each with the locations it owns (disjoint ranges) and the host of
 * the nm&lt;gameCode&gt;://&lt;host&gt;/... links it takes.
 */
final class Plugins {
    private static final String TAG = Plugins.class.getName();

    private static final Map<String, IDeepLink> deepLinks = new HashMap<>();

    private Plugins() {
    }

    static void register() {
        addChannel(EveryZalvovanImpl.getInstance());
        addChannel(ZalvovanPCImpl.getInstance());
        addChannel(KakaoImplVer2.getInstance());
        addChannel(FacebookImpl.getInstance());
        addChannel(GooglePlusImpl.getInstance());

        // The screen kits: kit, first and last location it owns, deep-link host (null: none).
        addUIView(Notice.getInstance(), 1, 2, "notice");
        addUIView(CustomerSupport.getInstance(), 3, 7, "customer.support");
        addUIView(TermsOfService.getInstance(), 8, 9, null);
        addUIView(Promotion.getInstance(), 10, 12, "promotion");
        addUIView(Coupon.getInstance(), 13, 13, null);
        addUIView(GameReview.getInstance(), 14, 14, null);
        addUIView(Exit.getInstance(), 15, 15, null);
        addUIView(CommonWebView.getInstance(), 16, 16, "common.webview");
        addUIView(Cafe.getInstance(), 17, 17, null);
        addUIView(CustomShop.getInstance(), 18, 18, "custom.shop");
        addUIView(VirtualAdvertising.getInstance(), 19, 19, "virtual.ad");
        addUIView(SelfCertification.getInstance(), 20, 20, null);
    }

    private static void addChannel(IChannel channel) {
        PluginManager.getInstance().addChannel(channel);
        channel.initialize();
    }

    static void addUIView(IUIView kit, int base, int upper, String deepLinkHost) {
        PluginManager.getInstance().addUIView(kit, base, upper);
        if (deepLinkHost != null) {
            deepLinks.put(deepLinkHost, (IDeepLink) kit);
        }
    }

    /**
     * Hands a deep link to the kit whose host it names.
     *
     * @return false when no kit takes the host
     */
    static boolean onDeepLink(Uri uri) {
        IDeepLink kit = deepLinks.get(uri.getHost());
        if (kit == null) {
            Log.w(TAG, "no kit for deep link " + uri);
            return false;
        }
        kit.onDeepLink(uri);
        return true;
    }
}
