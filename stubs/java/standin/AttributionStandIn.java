package standin;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the ad-attribution services behind the Adjust and Tune stand-ins (com.adjust.sdk,
 * com.mobileapptracker): what each received from the app, kept in memory.
 */
public final class AttributionStandIn {
    /** Adjust: app token and environment of the configuration in use (null before onCreate). */
    public static volatile String adjustToken;
    public static volatile String adjustEnvironment;
    /** Adjust: sessions begun (onResume while configured) and whether one is running. */
    public static volatile int adjustSessions;
    public static volatile boolean adjustResumed;
    /** Adjust: events as "token" or "token,revenue,currency", and the deep links opened. */
    public static final List<String> adjustEvents = new ArrayList<>();
    public static final List<Uri> adjustOpenedUrls = new ArrayList<>();
    /** Tune: advertiser ID, conversion key, device IDs, referring package and sessions measured. */
    public static volatile String tuneAdvertiserId;
    public static volatile String tuneConversionKey;
    public static volatile String tuneGoogleAdvertisingId;
    public static volatile String tuneAndroidId;
    public static volatile String tuneReferralSource;
    public static volatile int tuneSessions;

    private AttributionStandIn() {
    }

    public static synchronized void reset() {
        adjustToken = adjustEnvironment = null;
        adjustSessions = 0;
        adjustResumed = false;
        adjustEvents.clear();
        adjustOpenedUrls.clear();
        tuneAdvertiserId = tuneConversionKey = tuneGoogleAdvertisingId = tuneAndroidId = tuneReferralSource = null;
        tuneSessions = 0;
    }
}
