/*
 * Stand-in of the Adjust SDK's entry point (ad attribution). No server: the configuration in use,
 * the sessions, the deep links opened and the events tracked go to standin.AttributionStandIn.
 * Nothing is tracked before onCreate.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import standin.AttributionStandIn;

public final class Adjust {
    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        synchronized (AttributionStandIn.class) {
            AttributionStandIn.adjustToken = config.appToken;
            AttributionStandIn.adjustEnvironment = config.environment;
        }
    }

    public static void onResume() {
        synchronized (AttributionStandIn.class) {
            if (AttributionStandIn.adjustToken != null && !AttributionStandIn.adjustResumed) {
                AttributionStandIn.adjustResumed = true;
                AttributionStandIn.adjustSessions++;
            }
        }
    }

    public static void onPause() {
        AttributionStandIn.adjustResumed = false;
    }

    public static void appWillOpenUrl(Uri url) {
        synchronized (AttributionStandIn.class) {
            if (AttributionStandIn.adjustToken != null && url != null) {
                AttributionStandIn.adjustOpenedUrls.add(url);
            }
        }
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        appWillOpenUrl(url);
    }

    public static void trackEvent(AdjustEvent event) {
        synchronized (AttributionStandIn.class) {
            if (AttributionStandIn.adjustToken != null) {
                AttributionStandIn.adjustEvents.add(event.revenue == null ? event.eventToken
                        : event.eventToken + "," + event.revenue + "," + event.currency);
            }
        }
    }
}
