// Stand-in for Google Play's billing library (com.android.billingclient.api.BillingClient): answers
// on the main thread from the user's account and the product prices kept by StandInPlayStore. A billing flow is paid only
// while StandInPlayStore pays, otherwise the user cancels; a product owned and not consumed can't
// be bought again.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Runs the flow at once; its outcome goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return BillingResponse.SERVICE_DISCONNECTED;
        if (params.sku == null || params.skuType == null)
            return BillingResponse.DEVELOPER_ERROR;

        int code = BillingResponse.USER_CANCELED;
        List<Purchase> paid = null;
        synchronized (StandInPlayStore.class) {
            if (find(params.sku, null) != null) {
                code = BillingResponse.ITEM_ALREADY_OWNED;
            } else if (StandInPlayStore.pays) {
                StandInPlayStore.owned.remove(find(params.oldSku, null));
                Purchase purchase = newPurchase(params.sku);
                StandInPlayStore.owned.add(purchase);
                code = BillingResponse.OK;
                paid = Collections.singletonList(purchase);
            }
        }
        final int responseCode = code;
        final List<Purchase> purchases = paid;
        post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return BillingResponse.OK;
    }

    /** The purchases the user owns and hasn't consumed; every type is kept in one account here. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        synchronized (StandInPlayStore.class) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(StandInPlayStore.owned));
        }
    }

    /** The details of the asked products that the Play Console lists; every type is in one list here. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final int code = !ready ? BillingResponse.SERVICE_DISCONNECTED
                : params.skus == null || params.skuType == null ? BillingResponse.DEVELOPER_ERROR : BillingResponse.OK;
        final List<SkuDetails> details = code == BillingResponse.OK ? new ArrayList<SkuDetails>() : null;
        synchronized (StandInPlayStore.class) {
            for (int i = 0; details != null && i < params.skus.size(); i++) {
                if (StandInPlayStore.catalogue.containsKey(params.skus.get(i)))
                    details.add(StandInPlayStore.catalogue.get(params.skus.get(i)));
            }
        }
        post(new Runnable() {
            public void run() {
                detailsListener.onSkuDetailsResponse(code, details);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final boolean removed;
        synchronized (StandInPlayStore.class) {
            removed = ready && StandInPlayStore.owned.remove(find(null, purchaseToken));
        }
        post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }

    private static Purchase find(String sku, String purchaseToken) {
        for (Purchase p : StandInPlayStore.owned) {
            if (p.getSku().equals(sku) || p.getPurchaseToken().equals(purchaseToken))
                return p;
        }
        return null;
    }

    private Purchase newPurchase(String sku) {
        try {
            String json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d-%04d", ++StandInPlayStore.lastOrder / 10000, StandInPlayStore.lastOrder % 10000))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            // The digest of the receipt stands for the store's signature over it.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
