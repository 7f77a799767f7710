// Stand-in for the NAVER App Store in-app billing SDK (com.naver.android.appstore.iap.NIAPHelper):
// answers on the main thread from the user's account kept by StandInAppStore. Every product is a
// ONE_OFF product; a payment is made only while StandInAppStore pays, otherwise the user cancels.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NIAPHelper {
    public interface OnInitializeFinishedListener {
        void onSuccess();
        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);
        void onFail(NIAPHelperErrorType errorType);
        void onCancel();
    }

    public interface GetProductDetailsListener {
        void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts);
        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);
        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetSinglePurchaseListener {
        void onSuccess(Purchase purchase);
        void onFail(NIAPHelperErrorType errorType);
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);
        void onFail(NIAPHelperErrorType errorType);
    }

    private final Context context;
    private boolean initialized = false;

    public NIAPHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        initialized = true;
        post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void terminate() {
        initialized = false;
    }

    /** This stand-in opens no store screen, so it never has an activity result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void requestPayment(Activity activity, final String productCode, final String developerPayload, int requestCode,
            final RequestPaymentListener listener) {
        Purchase purchase = null;
        NIAPHelperErrorType error = null;
        synchronized (StandInAppStore.class) {
            if (!initialized) {
                error = NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED;
            } else if (find(productCode, null) != null) {
                error = NIAPHelperErrorType.PRODUCT_ALREADY_OWNED;
            } else if (StandInAppStore.pays) {
                String seq = "NS" + (++StandInAppStore.lastSeq);
                String json = receipt(seq, productCode, developerPayload);
                purchase = new Purchase(seq, productCode, developerPayload, json, sign(json));
                StandInAppStore.owned.add(purchase);
            }
        }
        final Purchase paid = purchase;
        final NIAPHelperErrorType failure = error;
        post(new Runnable() {
            public void run() {
                if (failure != null)
                    listener.onFail(failure);
                else if (paid == null)
                    listener.onCancel();
                else
                    listener.onSuccess(paid);
            }
        });
    }

    public void getProductDetailsAsync(List<String> productCodes, final GetProductDetailsListener listener) {
        final List<Product> products = new ArrayList<>();
        for (String code : productCodes)
            products.add(new Product(code, Product.ProductType.ONE_OFF));
        post(new Runnable() {
            public void run() {
                listener.onSuccess(products, new ArrayList<InvalidProduct>());
            }
        });
    }

    public void getPurchasesAsync(final GetPurchasesListener listener) {
        final List<Purchase> purchases;
        synchronized (StandInAppStore.class) {
            purchases = new ArrayList<>(StandInAppStore.owned);
        }
        post(new Runnable() {
            public void run() {
                listener.onSuccess(purchases);
            }
        });
    }

    public void getSinglePurchaseAsync(String paymentSeq, final GetSinglePurchaseListener listener) {
        final Purchase purchase;
        synchronized (StandInAppStore.class) {
            purchase = find(null, paymentSeq);
        }
        post(new Runnable() {
            public void run() {
                if (purchase == null)
                    listener.onFail(NIAPHelperErrorType.NON_EXISTENT_PURCHASE);
                else
                    listener.onSuccess(purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final boolean removed;
        synchronized (StandInAppStore.class) {
            removed = StandInAppStore.owned.remove(find(null, purchase.getPaymentSeq()));
        }
        post(new Runnable() {
            public void run() {
                if (removed)
                    listener.onSuccess(purchase);
                else
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
            }
        });
    }

    private static Purchase find(String productCode, String paymentSeq) {
        for (Purchase p : StandInAppStore.owned) {
            if (p.getProductCode().equals(productCode) || p.getPaymentSeq().equals(paymentSeq))
                return p;
        }
        return null;
    }

    private String receipt(String seq, String productCode, String developerPayload) {
        try {
            return new JSONObject().put("paymentSeq", seq).put("productCode", productCode)
                    .put("developerPayload", developerPayload).put("packageName", context.getPackageName())
                    .put("paymentTime", System.currentTimeMillis()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of the receipt, standing for the store's signature over it. */
    private static String sign(String json) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
