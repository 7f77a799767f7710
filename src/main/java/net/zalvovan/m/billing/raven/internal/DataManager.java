/*
 * Persists purchases as one JSON array string under the "transactions" key of a shared preferences
 * file. Each public operation loads the whole list, changes it in memory and, when it changes
 * anything, writes the whole list back. loadTransactions turns each array element into a
 * PurchaseImpl. saveTransactions turns each Purchase back into JSON through
 * PurchaseImpl.getJSONObject. Matching is always by transaction id, and each read or write of the
 * stored string is synchronized on the class.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for Purchase data
 */
public class DataManager {

    public static final String SETTING_FILENAME = "Preference";
    public static final String TRANSACTIONS = "transactions";

    /**
     * Reassigned by createPreference at the start of every operation, so it always refers to the
     * file for the most recent context passed in.
     */
    private static SharedPreferences preference = null;

    private static void createPreference(Context context) {
        preference = PreferencesManager.create(context, SETTING_FILENAME);
    }

    /**
     * save Transactions
     *
     * @param context Context
     * @param purchase Transactions
     */
    public static void saveTransaction(Context context, Purchase purchase) {

        // With a null context nothing is stored and the purchase is dropped without notice.
        if (context == null) return;

        createPreference(context);
        List<Purchase> arrayList = loadTransactions(context);
        // loadTransactions returns null only when the stored JSON can't be parsed. In that case
        // saving replaces the unreadable data with a one-element list.
        if (arrayList == null) arrayList = new ArrayList<Purchase>();
        arrayList.add(purchase);
        saveTransactions(context, arrayList);
    }

    /**
     * For each given purchase, removes the first stored entry with the same transaction id. It
     * returns a copy of the last entry removed, or null if none matched. The list is saved back
     * even when nothing was removed.
     */
    public static Purchase removeTransactions(Context context, List<Purchase> purchases) {

        if (context == null) return null;

        Purchase removed = null;
        createPreference(context);
        List<Purchase> arrayList = loadTransactions(context);
        if (arrayList == null || arrayList.size() == 0) {
            return removed;
        }

        for (Purchase purchase : purchases) {
            long cmpId = purchase.getTransactionId();

            for (Purchase obj : arrayList) {
                long id = obj.getTransactionId();
                if (id == cmpId) {
                    try {
                        // add deep copy
                        removed = new PurchaseImpl(PurchaseImpl.getJSONObject(obj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Removing during the for-each is followed at once by break, so the iterator
                    // is never advanced after the list has changed.
                    arrayList.remove(obj);
                    break;
                }
            }
        }

        saveTransactions(context, arrayList);
        return removed;
    }

    public static Purchase removeTransaction(Context context, Purchase purchase) {

        if (context == null) return null;

        Purchase removed = null;
        createPreference(context);
        List<Purchase> arrayList = loadTransactions(context);
        if (arrayList == null || arrayList.size() == 0) {
            return removed;
        }

        // fall back to the own transaction id when there is no origin id
        long cmpId = purchase.getOriginTransactionId();
        // For example, origin 0 and own id 42 searches for 42, while origin 17 searches for 17
        // whatever the own id is.
        if (cmpId == 0) {
            cmpId = purchase.getTransactionId();
        }

        for (Purchase obj : arrayList) {
            long id = obj.getTransactionId();
            if (id == cmpId) {
                try {
                    // add deep copy
                    removed = new PurchaseImpl(PurchaseImpl.getJSONObject(obj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrayList.remove(obj);
                break;
            }
        }

        saveTransactions(context, arrayList);
        return removed;
    }

    /**
     * Returns the first stored entry with this id, or null. The object is parsed fresh on each
     * call, so changing it doesn't change storage unless it is saved again.
     */
    public static Purchase findTransaction(Context context, long transactionId) {

        if (context == null) return null;

        Purchase result = null;
        createPreference(context);
        List<Purchase> arrayList = loadTransactions(context);
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }

        for (Purchase purchase : arrayList) {
            long id = purchase.getTransactionId();
            if (id == transactionId) {
                return purchase;
            }
        }

        return result;
    }

    public static boolean haveTransaction(Context context, long transactionId) {

        if (context == null) return false;

        createPreference(context);
        List<Purchase> arrayList = loadTransactions(context);
        if (arrayList == null || arrayList.size() == 0) {
            return false;
        }

        for (Purchase purchase : arrayList) {
            long id = purchase.getTransactionId();
            if (id == transactionId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the whole stored string with this list. Elements whose getJSONObject throws are
     * left out without notice, and commit writes synchronously before returning.
     */
    public static void saveTransactions(Context context, List<Purchase> purchases) {

        if (context == null) return;
        if (purchases == null) return;

        // list to json array

        JSONArray jsonArray = new JSONArray();
        for (Purchase p : purchases) {
            try {
                jsonArray.put(PurchaseImpl.getJSONObject(p));
            } catch (JSONException e) {
            }
        }

        String jsonStr = jsonArray.toString();

        // Uses the same lock as loadTransactions, so a read of the string can't interleave with
        // this write.
        synchronized (DataManager.class) {
            createPreference(context);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(TRANSACTIONS, jsonStr);
            editor.commit();
        }
    }

    /**
     * load Transactions
     *
     * @param context Context
     * @return purchase object list
     */
    public static List<Purchase> loadTransactions(Context context) {

        String jsonStr = "";
        synchronized (DataManager.class) {
            createPreference(context);
            jsonStr = preference.getString(TRANSACTIONS, "");
        }

        // A missing key yields an empty list, not null, so a first run needs no special case.
        if (jsonStr.length() == 0) return new ArrayList<Purchase>();

        try {
            // json array to list
            List<Purchase> list = new ArrayList<Purchase>();
            JSONArray jsonArray = new JSONArray(jsonStr);

            int len = jsonArray.length();
            for (int idx = 0; idx < len; ++idx) {
                JSONObject json = jsonArray.getJSONObject(idx);
                PurchaseImpl pi = new PurchaseImpl(json);
                if (pi != null) {
                    list.add(pi);
                }
            }
            return list;
        } catch (JSONException e) {
        }

        // Reached only when the stored string isn't a valid array of objects. Callers treat null
        // the same as an empty list.
        return null;
    }

}
