/* Stand-in of the Facebook SDK 3.x's AppEventsLogger: keeps which app was last activated. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    private static String sActivatedAppId;

    public static synchronized void activateApp(Context context, String applicationId) {
        sActivatedAppId = applicationId;
    }
}
