// Stand-in for the NAVER App Store app behind the in-app billing SDK: the user's account on this
// device. Nothing is paid and nothing is owned unless a caller turns paying on with setPays(true).
package com.naver.android.appstore.iap;

import java.util.ArrayList;
import java.util.List;

public final class StandInAppStore {
    static final List<Purchase> owned = new ArrayList<>();
    static boolean pays = false;
    static int lastSeq = 0;

    private StandInAppStore() {
    }

    /** Whether the user completes the payments the app requests (false: the user cancels). */
    public static synchronized void setPays(boolean value) {
        pays = value;
    }

    /** Forgets every purchase (their payment numbers start again) and stops paying. */
    public static synchronized void reset() {
        owned.clear();
        pays = false;
        lastSeq = 0;
    }
}
