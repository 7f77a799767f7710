/*
 * Asks another app, through a deep link, to save a product list, and later reads that list back
 * from this app's default shared preferences to look up display amounts. setSkuList builds a URI
 * whose scheme comes from the game code, with authority "skulist" and four query parameters. It
 * then fires an ACTION_VIEW intent with that URI. One of those parameters is storedKey=KEY, the
 * same key getSkuList reads. getDisplayAmount parses the stored text as a JSON array. Each method
 * that needs the context checks it for null first, logs, and returns null or does nothing.
 */
package com.zalvovan.uiview.virtualad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDataManager {
    private static final String TAG = SkuDataManager.class.getName();
    /**
     * Public and not final, and used in two places: it is the preferences key that getSkuList
     * reads and the storedKey value sent in the deep link, so changing it changes both.
     */
    public static String KEY = "NMSkuList";

    Context context;

    public SkuDataManager(Context context) {
        this.context = context;
    }

    /**
     * Only sends the request; startActivity does not wait for the target app, so a getSkuList
     * right after this may still return the old list or null.
     */
    public void setSkuList(String storeType, String gameCode, String playerId) {
        Uri commandUri = createSkuListUri(storeType, gameCode, playerId);

        deepLink(commandUri);
    }

    /**
     * Returns null when context is null, nothing is stored, the stored text is not valid JSON or
     * the product is not in it. The list is the array [{productCode, dispAmount}] the store app writes.
     */
    public String getDisplayAmount(String productId) {
        String isoCode = null;

        if (context == null) {
            Log.e(TAG, "getDisplayAmount: context is null");
        } else {
            String skuDataList = getSkuList();
            if (skuDataList != null) {
                try {
                    JSONArray skus = new JSONArray(skuDataList);
                    for (int i = 0; i < skus.length(); i++) {
                        JSONObject sku = skus.getJSONObject(i);
                        // The loop has no break, so if a productCode appears twice the last match
                        // wins. optString gives "" for a missing field, so a matching entry with
                        // no dispAmount yields "" rather than null.
                        if (sku.optString("productCode").equals(productId)) isoCode = sku.optString("dispAmount");
                    }
                } catch (JSONException e) {
                    // A malformed element stops the scan here, but a match found before it is
                    // still returned.
                    e.printStackTrace();
                }
            }
        }

        return isoCode;
    }

    public String getSkuList() {
        String skuList = null;

        if (context == null) {
            Log.e(TAG, "getSkuList: context is null");
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            skuList = preferences.getString(KEY, null);
        }

        return skuList;
    }

    private void deepLink(Uri intentUri) {
        if (context == null) {
            Log.e(TAG, "deepLink: " + intentUri.toString() + "context is null");
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A context that is not an Activity can only start an activity with NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(intentUri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // When no app handles the scheme the error is only printed; the caller is not
                // told.
                anfe.printStackTrace();
            }
        }
    }

    private Uri createSkuListUri(String storeType, String gameCode, String playerId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme(gameCode));
        builder.authority("skulist");
        builder.appendQueryParameter("storeType", storeType);
        builder.appendQueryParameter("gameCode", gameCode);
        builder.appendQueryParameter("playerId", playerId);
        builder.appendQueryParameter("storedKey", KEY);
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    private String getIAPScheme(String gameCode) {
        return "nmiap" + gameCode;
    }
}
