/*
 * Opens the SDK's built-in screens when native code asks: cafe, coupon, notice, promotion,
 * customer support, game review, exit, terms, self-certification and plain web pages. Every entry
 * point posts its work through N2ZalvovanSCommon.runOnUiThread. Screens chosen by location or type
 * first map the caller's small integer code to an SDK constant, and any unknown code passes
 * through unchanged. For every screen except the plain web view, the UIView listener calls a
 * matching native method with a Status value for opened, closed, failed or rewarded.
 * JsetPromotionConfigration builds the promotion view configuration from JSON, and JsetCookie
 * writes session cookies for web content.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.Cafe;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.SelfCertification;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.CookieHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class N2ZalvovanSUiView {

    /**
     * Status codes handed to the native callbacks. Each constant carries an explicit int (OPENED
     * 0, CLOSED 1, FAILED 2, REWARDED 3), so reordering the constants leaves those numbers alone,
     * while editing a value changes what native code receives.
     */
    private enum Status {
        OPENED(0),
        CLOSED(1),
        FAILED(2),
        REWARDED(3);

        private final int mValue;

        private Status(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Gson target for JsetPromotionConfigration, so the JSON keys must match these field names. A
     * boolean missing from the JSON stays false. useImmersiveSticky is a mode name read by
     * getImmersiveMode, and strokeColor goes to the builder as given.
     */
    public static class N2PromotionConfigurationValue {
        public String useImmersiveSticky;
        public boolean useDim;
        public boolean useTitleBar;
        public boolean useFloatingBackButton;
        public boolean useControllerBar;
        public boolean useProgressBar;
        public boolean useNotShowToday;
        public boolean useRotation;

        public String strokeColor;
    }

    /**
     * Shows the cafe screen and forwards each of its four listener events to nativeUiViewCafe as
     * the matching Status value, so a close arrives as 1.
     */
    static public void JdisplayCafeView(final String homeUrl) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIView.show(Cafe.CAFE, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewCafe(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewCafe(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewCafe(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewCafe(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Same event relay as the cafe view, sent through nativeUiViewCoupon.
     */
    static public void JdisplayCouponView() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIView.show(Coupon.COUPON, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewCoupon(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewCoupon(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewCoupon(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewCoupon(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Caller code 1 selects the intro notice and 2 the in-game notice. Any other int goes to
     * UIView.show unchanged; for example, 5 stays 5.
     */
    static public void JdisplayNoticeView(final int noticeLocation) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int location = noticeLocation;

                switch (noticeLocation) {
                    case 1:
                        location = Notice.INTRO;
                        break;
                    case 2:
                        location = Notice.INGAME;
                        break;

                    default:
                        break;
                }

                UIView.show(location, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewNotice(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewNotice(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewNotice(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewNotice(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Opens url in the SDK's common web view. All four listener methods are empty, so no status
     * reaches native code for this view.
     */
    static public void JdisplayWebView(final String url) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonWebView.show(url, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {

                    }

                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onClosed() {

                    }
                });
            }
        });
    }

    /**
     * Codes 1, 2 and 3 select the main, event and other promotion. Any other int passes through
     * unchanged.
     */
    static public void JdisplayPromotionView(final int promotionLocation) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int location = promotionLocation;

                switch (promotionLocation) {
                    case 1:
                        location = Promotion.MAIN;
                        break;
                    case 2:
                        location = Promotion.EVENT;
                        break;
                    case 3:
                        location = Promotion.ETC;
                        break;

                    default:
                        break;
                }

                // The listener reports loc, the mapped value, not the caller's code: a request for
                // 1 makes native code receive the value of Promotion.MAIN, which need not be 1.
                // The copy is final so the anonymous listener can capture it.
                final int loc = location;
                UIView.show(location, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewPromotion(Status.REWARDED.getValue(), loc);
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewPromotion(Status.OPENED.getValue(), loc);
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewPromotion(Status.FAILED.getValue(), loc);
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewPromotion(Status.CLOSED.getValue(), loc);
                    }
                });
            }
        });
    }

    /**
     * Codes 0 to 4 pick home, FAQ, inquiry, guide and inquiry history in that order, and any other
     * int reaches UIView.show unchanged. nativeUiViewCustomerSupport receives only the status,
     * never the type.
     */
    static public void JdisplayCustomerSupportView(final int customerType) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = customerType;

                switch (customerType) {
                    case 0:
                        type = CustomerSupport.HOME;
                        break;
                    case 1:
                        type = CustomerSupport.FAQ;
                        break;
                    case 2:
                        type = CustomerSupport.INQUIRY;
                        break;
                    case 3:
                        type = CustomerSupport.GUIDE;
                        break;
                    case 4:
                        type = CustomerSupport.INQUIRY_HISTORY;
                        break;

                    default:
                        break;
                }

                UIView.show(type, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewCustomerSupport(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewCustomerSupport(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewCustomerSupport(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewCustomerSupport(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Relays the game review screen's events through nativeUiViewGameReview.
     */
    static public void JdisplayGameReviewView() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewGameReview(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewGameReview(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewGameReview(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewGameReview(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Relays the exit screen's events through nativeUiViewExit.
     */
    static public void JdisplayExitView(final String icon) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIView.show(Exit.EXIT, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewExit(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewExit(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewExit(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewExit(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Relays the terms-of-service screen's events through nativeUiViewTermsOfService.
     */
    static public void JdisplayTermsOfServiceView() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIView.show(TermsOfService.TERMS_OF_SERVICE, new UIView.UIViewListener() {
                            @Override
                            public void onRewarded() {
                                nativeUiViewTermsOfService(Status.REWARDED.getValue());
                            }

                            @Override
                            public void onOpened() {
                                nativeUiViewTermsOfService(Status.OPENED.getValue());
                            }

                            @Override
                            public void onFailed() {
                                nativeUiViewTermsOfService(Status.FAILED.getValue());
                            }

                            @Override
                            public void onClosed() {
                                nativeUiViewTermsOfService(Status.CLOSED.getValue());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Relays the self-certification screen's events through nativeUiViewSelfCertification.
     */
    static public void JdisplaySelfCertificationView() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIView.show(SelfCertification.SELF_CERTIFICATION, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewSelfCertification(Status.REWARDED.getValue());
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewSelfCertification(Status.OPENED.getValue());
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewSelfCertification(Status.FAILED.getValue());
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewSelfCertification(Status.CLOSED.getValue());
                    }
                });
            }
        });
    }

    /**
     * Parses jsonString and passes Promotion.setViewConfiguration a configuration built from all
     * nine fields of N2PromotionConfigurationValue. Nothing is reported back to native code.
     */
    static public void JsetPromotionConfigration(final String jsonString) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                N2PromotionConfigurationValue configurationValue = gson.fromJson(jsonString, N2PromotionConfigurationValue.class);

                // The immersive mode goes through getImmersiveMode, so a name it does not
                // recognize silently becomes NONE.
                Promotion.setViewConfiguration(new PromotionViewConfiguration.Builder().setUseDim(configurationValue.useDim)
                        .setUseTitleBar(configurationValue.useTitleBar)
                        .setStrokeColor(configurationValue.strokeColor)
                        .setUseFloatingBackButton(configurationValue.useFloatingBackButton)
                        .setUseControllerBar(configurationValue.useControllerBar)
                        .setUseProgressBar(configurationValue.useProgressBar)
                        .setUseNotShowToday(configurationValue.useNotShowToday)
                        .setUseRotation(configurationValue.useRotation)
                        .setUseImmersiveSticky(getImmersiveMode(configurationValue.useImmersiveSticky))
                        .build());
            }
        });
    }

    /**
     * Sets each cookie for COOKIE_URL as a session cookie, together with the session game token
     * (empty before a session exists) and the current locale.
     */
    static public void JsetCookie(final String COOKIE_URL, final String COOKIE_PATH,
                                  final String COOKIE_NAME, final String COOKIE_VALUE) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getInstance();
                // A HashMap keyed by cookie name, so the cookies are written in no fixed order. A
                // COOKIE_NAME of gameToken or NS_Lang is overwritten by the later put of that key.
                Map<String, String> cookieFormat = new HashMap<String, String>();
                cookieFormat.put(COOKIE_NAME, COOKIE_VALUE);
                // With no session the value is null, and it becomes an empty string before
                // encoding.
                cookieFormat.put("gameToken", null == session ? null : session.getGameToken());

                // Without an activity the runnable returns here and no cookie is set.
                if (!N2ZalvovanSCommon.getInstance().checkActivity()) {
                    return;
                }
                Context context = N2ZalvovanSCommon.getInstance().getActivity().getApplicationContext();


                try {
                    // If this or any later step outside the per-cookie try throws, the outer catch
                    // ends the runnable quietly and the sync is skipped.
                    CookieHelper.start(context);
                    // The default locale's string form, for example en_US.
                    cookieFormat.put("NS_Lang", Locale.getDefault().toString());

                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);

                    for (String key : cookieFormat.keySet()) {
                        String value = cookieFormat.get(key);
                        // URLEncoder.encode throws on null, so null and empty values both become
                        // an empty string, giving a cookie such as gameToken=; path=...
                        value = TextUtils.isEmpty(value) ? new String() : value;
                        try {
                            // One cookie string per key, with the value URL-encoded as UTF-8, so
                            // "a b" becomes a+b. COOKIE_URL serves both as the target URL and as
                            // the domain attribute.
                            String cookieString = String.format("%s=%s; path=%s; domain=%s; sessionOnly=TRUE;",
                                    key, URLEncoder.encode(value, "UTF-8"), COOKIE_PATH, COOKIE_URL);
                            cookieManager.setCookie(COOKIE_URL, cookieString);
                        } catch (UnsupportedEncodingException e) {
                            // A failure here affects only this key; the loop continues with the
                            // next one.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs once, after every key has been set.
                    CookieSyncManager.getInstance().sync();

                } catch (Exception e) {

                }
            }
        });
    }

    //==============================================================================
    // Private Methods
    //==============================================================================
    private static PromotionViewConfiguration.ImmersiveMode getImmersiveMode(String useImmersiveSticky) {
        // Matches the name exactly and case-sensitively: NONE, NOT_USE and USE map to the enum
        // constant of that name, and anything else, such as "use", falls back to NONE.
        PromotionViewConfiguration.ImmersiveMode result = PromotionViewConfiguration.ImmersiveMode.NONE;
        if (useImmersiveSticky.equals("NONE")) {
            result = PromotionViewConfiguration.ImmersiveMode.NONE;
        } else if (useImmersiveSticky.equals("NOT_USE")) {
            result = PromotionViewConfiguration.ImmersiveMode.NOT_USE;
        } else if (useImmersiveSticky.equals("USE")) {
            result = PromotionViewConfiguration.ImmersiveMode.USE;
        }
        return result;
    }

    //==============================================================================
    // Native Callbacks
    //==============================================================================
    static public native void nativeUiViewCafe(int status);

    static public native void nativeUiViewCoupon(int status);

    static public native void nativeUiViewFreeCharge(int status);

    static public native void nativeUiViewTermsOfService(int status);

    static public native void nativeUiViewGameReview(int status);

    static public native void nativeUiViewNotice(int status);

    static public native void nativeUiViewSelfCertification(int status);

    static public native void nativeUiViewCustomerSupport(int status);

    /**
     * type is the mapped location from JdisplayPromotionView, not the caller's original code.
     */
    static public native void nativeUiViewPromotion(int status, int type);

    static public native void nativeUiViewQuickMenu(int status);

    static public native void nativeUiViewExit(int status);
}
