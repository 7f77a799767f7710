package com.zalvovan.uiview.coupon;

import com.zalvovan.uiview.KitLog;

public class CouponLog extends KitLog {

    /** The coupon view was shown. */
    public static void showCoupon() {
        sendUiViewLog(11);
    }
}
