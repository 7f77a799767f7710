// Stand-in for the Play Store behind Google Play's billing library: the user's account on this
// device, and the products' prices in the Play Console. Nothing is paid and nothing is owned unless
// a caller turns paying on with setPays(true); a product has no details until a caller prices it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInPlayStore {
    static final List<Purchase> owned = new ArrayList<>();
    static final Map<String, SkuDetails> catalogue = new HashMap<>();
    static boolean pays = false;
    static int lastOrder = 0;

    private StandInPlayStore() {
    }

    /** Whether the user completes the billing flows the app launches (false: the user cancels). */
    public static synchronized void setPays(boolean value) {
        pays = value;
    }

    /** Lists the product in the Play Console at this price (micros, ISO 4217 currency code). */
    public static synchronized void setPrice(String sku, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, new SkuDetails(priceAmountMicros, currencyCode));
    }

    /** Forgets every purchase and price and stops paying. */
    public static synchronized void reset() {
        owned.clear();
        catalogue.clear();
        pays = false;
    }
}
