// Stand-in for the Play Store behind Google Play's billing library: the user's account on this
// device. Nothing is paid and nothing is owned unless a caller turns paying on with setPays(true).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class StandInPlayStore {
    static final List<Purchase> owned = new ArrayList<>();
    static boolean pays = false;
    static int lastOrder = 0;

    private StandInPlayStore() {
    }

    /** Whether the user completes the billing flows the app launches (false: the user cancels). */
    public static synchronized void setPays(boolean value) {
        pays = value;
    }

    /** Forgets every purchase and stops paying. */
    public static synchronized void reset() {
        owned.clear();
        pays = false;
    }
}
