/*
 * Stand-in of Tune's MobileAppTracker (ad attribution). No server: the IDs it is given, the
 * referring package and the sessions measured go to standin.AttributionStandIn.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import standin.AttributionStandIn;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private MobileAppTracker() {
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        AttributionStandIn.tuneAdvertiserId = advertiserId;
        AttributionStandIn.tuneConversionKey = conversionKey;
        return instance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLimitAdTrackingEnabled) {
        AttributionStandIn.tuneGoogleAdvertisingId = adId;
    }

    public void setAndroidId(String androidId) {
        AttributionStandIn.tuneAndroidId = androidId;
    }

    public void setReferralSources(Activity activity) {
        AttributionStandIn.tuneReferralSource = activity.getCallingPackage();
    }

    public void measureSession() {
        synchronized (AttributionStandIn.class) {
            AttributionStandIn.tuneSessions++;
        }
    }
}
