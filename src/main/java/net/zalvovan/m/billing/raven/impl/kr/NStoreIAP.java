/*
 * Bridges the library's IIAP purchase interface to the NIAPHelper store SDK, acting both as a
 * plain IIAP object and as the Activity that runs a payment. The public purchase methods check
 * their input and start this Activity with the "appid", "transactionId" and "pid" extras; onCreate
 * reads them back, initializes the helper if needed and requests payment, then reports through
 * IAP.onPurchase and closes itself. getRemainTransactions initializes the helper, loads owned
 * purchases into remainList, then fetches their product details to keep consumable ones and save
 * them locally. consumeItems finds the local record, fetches that single purchase, checks its
 * product type and consumes it, after which consumeListener deletes the local record. All store
 * calls share the lazily built niapHelper and the static mContext, and each flow initializes the
 * helper before its first store call.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class NStoreIAP extends Activity implements IIAP {
    private static final String TAG                   = "NStore";
    /**
     * Public key passed to every NIAPHelper built by the getHelper methods; signature problems
     * come back from the helper as SIGNATURE_VERIFICATION_ERROR, handled in several onFail
     * branches below.
     */
    private static final String BASE64_PUBLIC_KEY     = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCZedEonw4Ly+gEIfJCmDLny6Bgds5Lc5tDSDGAhgvYzODwR38I/PBeNmSeEBxcv4az73wpoiCvANM+GQ25j5qBRpnWB0B0GtB6TuRO0xavAZ8fGUic8hVSc8G/lN7s+yq7qYwt8BTnRHO4I0SBTOJPNRIOr6Clg33hsvh3caoQRwIDAQAB";
    /**
     * Request code given to requestPayment; the matching result comes back through
     * onActivityResult, which hands it to the helper.
     */
    private static final int NIAP_REQUEST_CODE        = 100;
    private static final String NIAP_SDK_VERSION      = "niap1.0";

    /**
     * Static, so a context set by onCreate or by getHelper(Context) is seen by every instance;
     * getHelper() builds the helper from it and has no other source of a context.
     */
    private static Context mContext                   = null;
    /**
     * Built on first use by a getHelper method and released in onDestroy; after release the next
     * getHelper call builds a new one.
     */
    private        NIAPHelper niapHelper              = null;
    /**
     * Filled by purchasesListener and searched by getRemainDataByProductCode when the product
     * details arrive, so it links the two steps of the remaining-transaction fetch.
     */
    private        List<Purchase> remainList = new ArrayList<Purchase>();

    /**
     * The next three fields are set from the intent extras by checkingIntentData. applicationId is
     * also read and filled by the public purchase methods.
     */
    private String applicationId;
    /**
     * Sent to the store as the developer payload in decimal form; the success paths turn it back
     * into a number with Long.parseLong.
     */
    private long transactionId;
    /**
     * Compared with the product code the store returns after a successful payment.
     */
    private String productId;

    //purchase용 initialize리스너
    NIAPHelper.OnInitializeFinishedListener initializeListener = new NIAPHelper.OnInitializeFinishedListener() {
        @Override
        public void onSuccess() {
            // Runs only after purchase() found the helper uninitialized and initialize succeeded;
            // it starts the same payment the already-initialized path starts directly.
            try {
                IAP.logIAP(TAG, "start payment_1 : " + productId + ", " + transactionId);
                getHelper().requestPayment(NStoreIAP.this, productId, Long.toString(transactionId), NIAP_REQUEST_CODE, requestPaymentListener);
            } catch (Exception e) {
                // Any exception here is turned into one onPurchase report and the Activity closes,
                // so the caller still gets a result.
                IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "productdetail call fail"), null);
                onBackPressed();
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            IAPResult result = null;
            // Only a missing or outdated store app gets its own message; every other error is
            // reported as a plain INITIALIZE_FAIL.
            if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                IAP.logIAP(TAG, "If user does not install NAVER APPSTORE APP or has old version, induce user to install. : " + errorType);
                result = new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version");
            } else {
                IAP.logIAP(TAG, "initialize fail. : " + errorType);
                result = new IAPResult(IAPResponse.INITIALIZE_FAIL);
            }
            IAP.onPurchase(result, null);
            // Closes the payment Activity after the failure is reported.
            onBackPressed();
        }
    };


    /**
     * Second step of getRemainTransactions: receives details for the product codes gathered by
     * purchasesListener and decides which stored purchases are reported as remaining.
     */
    NIAPHelper.GetProductDetailsListener productDetailsListener = new NIAPHelper.GetProductDetailsListener() {
        @Override
        public void onSuccess(List<Product> psdList, List<InvalidProduct> invalidPsdList) {
            // Starts empty and only gains purchases whose product is one-off or managed.
            List<Purchase> realRemainList = new ArrayList<Purchase>();
            IAPResult result = null;

            // An empty detail list means none of the requested codes was valid, so the caller gets
            // PARAMETER_INVALIDATE with the empty list.
            if (0 < psdList.size()) {
                result = new IAPResult(IAPResponse.RESPONSE_OK);

                try {
                    for (Product psd : psdList) {
                        IAP.logIAP(TAG, "productCode : " + psd.getProductCode());
                        IAP.logIAP(TAG, "productType : " + psd.getProductType().name());


                        // getRemainDataByProductCode also saves the matching purchase locally, so
                        // every match is stored first and non-consumable ones are removed again
                        // just below.
                        Purchase purchase = getRemainDataByProductCode(psd.getProductCode());

                        if (null != purchase) {
                            // One-off and managed products are kept as remaining transactions to
                            // be consumed; the local record of a purchase of any other type is
                            // deleted.
                            if (psd.getProductType() == Product.ProductType.ONE_OFF ||
                                psd.getProductType() == Product.ProductType.MANAGED) {
                                realRemainList.add(purchase);
                                // The break stops the scan at the first one-off or managed match,
                                // so realRemainList holds at most one purchase; with two one-off
                                // purchases, only the first is reported and the second's product
                                // detail is not examined.
                                break;
                            } else {
                                DataManager.removeTransaction(mContext, purchase);
                            }
                        }
                    }

                } catch (Exception e) {
                    // On an exception the result becomes PARAMETER_INVALIDATE, but whatever
                    // realRemainList had collected is still passed on.
                    result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "requestpayment call fail");
                }
            } else {
                result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid productid");
            }

            // One report per detail response, with either the OK result or one of the failure
            // results set above.
            IAP.onGetRemainTransactions(result, realRemainList);
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            IAP.logIAP(TAG, "error has occurred on getProductDetails. : " + errorType);
            // Unlike the success path, a failure passes a null list rather than an empty one.
            IAP.onGetRemainTransactions(new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "error has occurred on getProductDetails"), null);
        }
    };


    //Purchase데이터 확인 리스너
    NIAPHelper.GetSinglePurchaseListener singlePurchaseListener = new NIAPHelper.GetSinglePurchaseListener() {
        // Middle step of consumeItems: receives the store's copy of the purchase found through the
        // local record.
        @Override
        public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
            try {
                // Nothing to consume without a store purchase, so the caller gets EXCEPTION_OCCURE
                // with no item.
                if(null == purchase) {
                    IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
                    return;
                }

                // Details are requested for this one product code, so at most one product is
                // expected back.
                List<String> pList = new ArrayList<String>();
                pList.add(purchase.getProductCode());

                // The product type decides whether the purchase is consumed, so its details are
                // fetched before consuming.
                getHelper().getProductDetailsAsync(pList, new NIAPHelper.GetProductDetailsListener() {
                    @Override
                    public void onSuccess(List<Product> psdList, List<InvalidProduct> invalidPsdList) {
                        IAPResult result = null;

                        if (0 < psdList.size()) {
                            try {
                                // Only the first entry is read, since exactly one code was
                                // requested.
                                Product p = psdList.get(0);
                                IAP.logIAP(TAG, "productCode : " + p.getProductCode());
                                IAP.logIAP(TAG, "productType : " + p.getProductType().name());

                                // Consumable types go on to consumeAsync; the return below leaves
                                // the report to consumeListener so the caller is not told twice.
                                if (p.getProductType() == Product.ProductType.ONE_OFF ||
                                    p.getProductType() == Product.ProductType.MANAGED) {
                                    //consume
                                    getHelper().consumeAsync(purchase, consumeListener);
                                    return;
                                } else {
                                    // Other product types are reported as OK without consuming and
                                    // without touching the local record.
                                    result = new IAPResult(IAPResponse.RESPONSE_OK);
                                }
                            } catch (Exception e) {
                                result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "getProductDetailsAsync call fail");
                            }
                        } else {
                            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid productid");
                        }

                        // Reports the non-consumed or failure outcome with no item attached.
                        IAP.onConsumeItems(result, null);
                    }

                    @Override
                    public void onFail(NIAPHelperErrorType errorType) {
                        IAP.logIAP(TAG, "error has occurred on getProductDetails. : " + errorType);
                        // A failed detail lookup is reported as PARAMETER_INVALIDATE with no item.
                        IAP.onConsumeItems(new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                                "error has occurred on getProductDetails"), null);
                    }
                });
            } catch(Exception e) {
                // Covers exceptions thrown while starting the detail lookup.
                IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            IAPResult result = null;
            // Every error below is reported as EXCEPTION_OCCURE; the branches differ only in the
            // log line and message text.
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                IAP.logIAP(TAG, "Purchase signature verification has been failed :" + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed");
            } else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
                IAP.logIAP(TAG, "getSinglePurchaseListener - Please login NAVER APPSTORE. : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "getSinglePurchaseListener - Please login NAVER APPSTORE.");
            } else if (errorType == NIAPHelperErrorType.NON_EXISTENT_PURCHASE) {
                IAP.logIAP(TAG, "There is no purchase informaion for that paymentSeq. : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "There is no purchase informaion for that paymentSeq.");
            } else if (errorType == NIAPHelperErrorType.ALREADY_CONSUMED) {
                IAP.logIAP(TAG, "Target purchase had been already consumed. : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Target purchase had been already consumed.");
            } else {
                IAP.logIAP(TAG, "getSinglePurchaseAsync fail : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
            }
            IAP.onConsumeItems(result, null);
        }
    };

    //remain transaction 받아오기 리스너
    NIAPHelper.GetPurchasesListener purchasesListener = new NIAPHelper.GetPurchasesListener() {
        @Override
        public void onSuccess(List<com.naver.android.appstore.iap.Purchase> purchaseList) {
            // Cleared so purchases from an earlier fetch are not matched against the new product
            // details.
            remainList.clear();

            // With no owned purchases the detail lookup is skipped and the caller gets OK with the
            // empty list.
            if((null == purchaseList) || (0 >= purchaseList.size())) {
                IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), remainList);
            } else {
                //remainlist에 담는다.
                List<String> pList = new ArrayList<String>();
                try {
                    for (com.naver.android.appstore.iap.Purchase p : purchaseList) {

                        String originalPaymentDataJsonText = p.getOriginalPurchaseAsJsonText();
                        // The payload is the decimal transaction id sent with requestPayment; a
                        // non-numeric payload throws and the catch below reports EXCEPTION_OCCURE,
                        // leaving remainList partly filled.
                        long developerPayload = Long.parseLong(p.getDeveloperPayload());
                        String signature = p.getSignature();
                        String productId = p.getProductCode();
                        String transactionId = p.getPaymentSeq();
                        // Stays empty when no context has been set yet.
                        String packageName = "";
                        if (null != mContext) {
                            packageName = mContext.getPackageName();
                        }

                        IAP.logIAP(TAG, "developerPayload : " + developerPayload);
                        // Each purchase is added to remainList and its product code to pList, so
                        // the detail lookup covers every owned purchase.
                        Purchase purchase = new PurchaseImpl(getStoreType(), packageName, developerPayload, productId,
                                transactionId, originalPaymentDataJsonText, signature);
                        remainList.add(purchase);
                        pList.add(productId);
                    }
                    //product정보를 받아서 consume여부를 판정합니다.
                    getHelper().getProductDetailsAsync(pList, productDetailsListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure report carries a null list rather than the partly filled
                    // remainList.
                    IAP.onGetRemainTransactions(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
                }
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            IAPResult result = null;
            // Each failure goes out as EXCEPTION_OCCURE with a null list; only the message differs
            // by error type.
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                IAP.logIAP(TAG, "Purchase signature verification has been failed : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed.");
            } else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
                IAP.logIAP(TAG, "getPurchasesListener - Please login NAVER APPSTORE. : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "getPurchasesListener - Please login NAVER APPSTORE.");
            } else {
                IAP.logIAP(TAG, "getPurchasesAsync failed : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "getPurchasesAsync failed.");
            }
            IAP.onGetRemainTransactions(result, null);
        }
    };

    //item consme 리스너
    NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {
        // Last step of consumeItems: the store confirmed the consume, so the matching local record
        // is deleted.
        @Override
        public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
            // DataManager.removeTransactions takes a list, so the single consumed purchase is
            // wrapped in one.
            List<Purchase> realRemainList = new ArrayList<Purchase>();

            String packageName = "";
            if (null != mContext) {
                packageName = mContext.getPackageName();
            }
            // Rebuilt from the store's purchase with the payload parsed back to the transaction
            // id; this constructor leaves out the JSON text and signature the other paths pass.
            Purchase purchaseData = new PurchaseImpl(getStoreType(), packageName,
                    Long.parseLong(purchase.getDeveloperPayload()), purchase.getProductCode(), purchase.getPaymentSeq());

            realRemainList.add(purchaseData);

            // The Purchase returned by removeTransactions is what the caller receives as the
            // consumed item.
            Purchase tran = DataManager.removeTransactions(mContext, realRemainList);
            IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), tran);
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            IAPResult result = null;
            // Only PRODUCT_NOT_OWNED gets its own message; both branches report EXCEPTION_OCCURE
            // with no item.
            if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
                IAP.logIAP(TAG, "Can not consume because user does not have product. : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Can not consume because user does not have product.");
            } else {
                IAP.logIAP(TAG, "If error occurred while consuming, logging it. : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse());
            }
            IAP.onConsumeItems(result, null);
        }
    };


    //purchase 리스너
    NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
        // Final step of a payment started from this Activity; every callback below reports once
        // through IAP.onPurchase and then closes the Activity.
        @Override
        public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
            IAPResult result = null;
            Purchase purchaseData = null;
            try {
                String originalPaymentDataJsonText = purchase.getOriginalPurchaseAsJsonText();
                // A payload that is not a number throws here, before purchaseData is built, so the
                // catch reports EXCEPTION_OCCURE with a null purchase.
                long developerPayload = Long.parseLong(purchase.getDeveloperPayload());
                String signature = purchase.getSignature();
                String productId = purchase.getProductCode();
                String transactionId = purchase.getPaymentSeq();

                // applicationId from the intent fills the slot that the other paths fill with the
                // package name.
                purchaseData = new PurchaseImpl(getStoreType(), applicationId, developerPayload, productId,
                        transactionId, originalPaymentDataJsonText, signature);

                // Saved before the product code check, so a mismatched purchase stays stored
                // locally even though the caller is given null.
                saveTransaction(purchaseData);

                // The local variable productId hides the field, so the qualified name is needed to
                // compare against the product that was requested.
                if (purchase.getProductCode().equals(NStoreIAP.this.productId)) {
                    result = new IAPResult(IAPResponse.RESPONSE_OK);
                } else {
                    result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Item Id missmatch!!");
                    purchaseData = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
            }
            IAP.onPurchase(result, purchaseData);
            // Closing the Activity ends the payment screen whether the result was OK, a mismatch
            // or an exception.
            onBackPressed();
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            IAPResult result = null;
            // Signature failures are reported as EXCEPTION_OCCURE; every other payment error is
            // reported as MARKET_ERROR, with its own message for three known cases.
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                IAP.logIAP(TAG, "Purchase signature verification has been failed : " + errorType);
                result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed");
            } else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
                result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "There is some problem on NAVER APPSTORE.");
                IAP.logIAP(TAG, "There is some problem on NAVER APPSTORE. : " + errorType);
            } else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
                result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "There is some network problem on purchasing. Please retry.");
                IAP.logIAP(TAG, "There is some network problem on purchasing. Please retry. : " + errorType);
            } else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
                result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "You already owned same product.");
                IAP.logIAP(TAG, "You already owned same product. : " + errorType);
            } else {
                result = new IAPResult(IAPResponse.MARKET_ERROR);
                IAP.logIAP(TAG, "requestPayment fail. : " + errorType);
            }
            IAP.onPurchase(result, null);
            onBackPressed();
        }

        @Override
        public void onCancel() {
            // A cancel by the user is its own result, PURCHASE_CANCELD, rather than a failure.
            IAP.logIAP(TAG, "Purchase has been canceled.");
            IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);
            onBackPressed();
        }
    };


    /**
     * Saves a purchase through DataManager, preferring the application context and falling back to
     * the static mContext.
     */
    private void saveTransaction(Purchase purchaseData) {
        Context context;
        try {
            // An instance created with new instead of started as an Activity has no base context,
            // so this call can throw NullPointerException; the catch covers that case.
            context = this.getApplicationContext();
            if (null == context) {
                context = mContext;
            }
        } catch (NullPointerException e) {
            context = mContext;
        }
        DataManager.saveTransaction(context, purchaseData);
    }

    /**
     * Scans remainList in order for a case-insensitive product id match; only the first match is
     * saved and returned, so later purchases with the same code are never found.
     */
    private Purchase getRemainDataByProductCode(String productCode) {
        for (Purchase purchase : remainList) {
            if (purchase.getProductId().equalsIgnoreCase(productCode)) {
                //local에 저장한다.
                saveTransaction(purchase);
                return purchase;
            }
        }
        return null;
    }

    /**
     * Copies the three extras into the fields and checks them in order; only the first failing
     * check is logged, and false makes onCreate report PARAMETER_INVALIDATE.
     */
    private boolean checkingIntentData(Bundle bundle) {
        boolean bCheck = false;

        applicationId   = bundle.getString("appid");
        // Bundle.getLong returns 0 for a missing key, so a missing transaction id fails the 0
        // check below.
        transactionId   = bundle.getLong("transactionId");
        productId       = bundle.getString("pid");

        if((null == applicationId) || (0 == applicationId.length())) {
            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
        } else if(0 == transactionId) {
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
        } else if((null == productId) || (0 == productId.length())) {
            IAP.logIAP(TAG, "Product ID is empty. Close this Activity.");
        } else  {
            bCheck = true;
        }

        return bCheck;
    }

    /**
     * Builds the helper from the static mContext on first use, so a context must already be set by
     * onCreate or getHelper(Context).
     */
    private NIAPHelper getHelper() {
        if (niapHelper == null) {
            niapHelper = new NIAPHelper(mContext,
                    BASE64_PUBLIC_KEY);
        }

        return niapHelper;
    }

    /**
     * Stores the given context only when none is set yet, so the first non-null context is kept
     * and later ones are ignored.
     */
    private NIAPHelper getHelper(Context context) {
        if (context != null && null == mContext) {
            mContext = context;
        }

        if (niapHelper == null) {
            niapHelper = new NIAPHelper(mContext,
                    BASE64_PUBLIC_KEY);
        }

        return niapHelper;
    }

    /**
     * Starts the payment once the helper is ready: when uninitialized it initializes and
     * initializeListener starts the payment; otherwise the payment starts here. Both routes end in
     * requestPaymentListener.
     */
    private void purchase() {
        try{
            // Exceptions from either route are caught below, reported as one onPurchase failure,
            // and close the Activity.
            if(!getHelper().isInitialized()) {
                getHelper().initialize(initializeListener);
            } else {
                IAP.logIAP(TAG, "start payment_0 : " + productId + ", " + transactionId);
                getHelper().requestPayment(this, productId, Long.toString(transactionId), NIAP_REQUEST_CODE, requestPaymentListener);
            }
        } catch(Exception e) {
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "initialize call fail"), null);
            onBackPressed();
        }
    }

    /**
     * Looks up the local transaction of the first item and consumes it on the store.
     */
    private void consume(Context context, List<Purchase> consumeItemList, OnConsumeItemsListener listener) {
        // Only the first item of the list is consumed; any further items are ignored.
        Purchase targetData = null;

        if ((null != consumeItemList) && (0 < consumeItemList.size())) {
            // The local record is found by the library's transaction id and supplies the store's
            // own id, which getSinglePurchaseAsync needs.
            targetData = DataManager.findTransaction(context, consumeItemList.get(0).getTransactionId());
            if (null == targetData) {
                // When no local record exists the caller gets the list back with EXCEPTION_OCCURE.
                IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Find local consume data fail"), consumeItemList);
            } else {
                getHelper(context).getSinglePurchaseAsync(targetData.getTransactionIdOnMarket(), singlePurchaseListener);
            }
        } else {
            // A null or empty list gives NO_DATA and no store call is made.
            IAP.onConsumeItems(new IAPResult(IAPResponse.NO_DATA), consumeItemList);
        }
    }

    /**
     * Checks input on the calling side and starts a new NStoreIAP Activity, which runs the payment
     * in its own onCreate.
     */
    @Override
    public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
        // Any of the three checks below sets the same PARAMETER_INVALIDATE result, so a later
        // check overwriting an earlier one changes nothing.
        IAPResult abnormalCode = null;

        if(0 == transactionId) {
            abnormalCode = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        //appid는 set을 하지 않은 경우 빈것을 보내 줄 수 있다.
        if((null == applicationId) || (0 >= applicationId.length())) {
            abnormalCode = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if((null == productId) || (0 == productId.length())) {
            abnormalCode = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if(null != abnormalCode) {
            IAP.onPurchase(abnormalCode, null);
        } else  {
            // The extra keys must match the ones checkingIntentData reads, or the new Activity
            // reports PARAMETER_INVALIDATE.
            Intent intent = new Intent(activity, NStoreIAP.class);
            intent.putExtra("appid", applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("pid", productId);
            activity.startActivity(intent);
        }
    }

    /**
     * Same flow as the other purchase method, but product id and, when not already set, the
     * application id come from JSON item data.
     */
    @Override
    public void purchase(Activity activity, String itemData, long transactionId, OnPurchaseListener listener) {
        ItemInfomation item;
        String mProductId;

        try {
            // Item data that is not valid JSON ends the call with PARAMETER_INVALIDATE.
            item = new ItemInfomation(itemData);
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        // The field is filled from the item only when empty, so once set it is kept for every
        // later call on this instance.
        if((null == applicationId) || (0 >= applicationId.length())) {
            applicationId = item.getApplicationId();
        }

        mProductId = item.getProductId();

        IAPResult abnormalCode = null;

        if(0 == transactionId) {
            abnormalCode = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        //appid는 iteminfo 정보에 있다.
        if((null == applicationId) || (0 >= applicationId.length())) {
            abnormalCode = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if((null == mProductId) || (0 == mProductId.length())) {
            abnormalCode = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if(null != abnormalCode) {
            IAP.onPurchase(abnormalCode, null);
        } else  {
            Intent intent = new Intent(activity, NStoreIAP.class);
            intent.putExtra("appid", applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("pid", mProductId);
            activity.startActivity(intent);
        }
    }

    @Override
    public String getStoreType() {
        // Also recorded in every PurchaseImpl built above, tagging purchases with this store.
        return StoreType.NStore.getType();
    }

    @Override
    public String getIapSdkVersion() {
        return NIAP_SDK_VERSION;
    }

    /** The NAVER store has no subscription change, so this always answers NO_SUPPORTED_API. */
    @Override
    public void replaceSubscription(Activity activity, String oldSkuId, String skuId, OnReplaceSubscriptionListener listener) {
        IAP.onReplaceSubscription(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
    }

    /**
     * Calls initialize on every request, then fetches owned purchases; purchasesListener and
     * productDetailsListener finish the work and send the report.
     */
    @Override
    public void getRemainTransactions(final Context context, final OnGetRemainTransactionsListener listener) {
        try{
            getHelper(context).initialize(new NIAPHelper.OnInitializeFinishedListener()
            {
                @Override
                public void onSuccess() {
                    // Runs only after a successful initialize, since the purchase query needs an
                    // initialized helper.
                    getHelper(context).getPurchasesAsync(purchasesListener);
                }

                @Override
                public void onFail(NIAPHelperErrorType errorType) {
                    IAPResult result = null;
                    if(errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                        result = new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version");
                    } else {
                        result = new IAPResult(IAPResponse.INITIALIZE_FAIL);
                    }
                    // Initialization failures pass a null list to the caller.
                    IAP.onGetRemainTransactions(result, null);
                }
            });
        } catch(Exception e) {
            IAP.onGetRemainTransactions(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
        }
    }

    /**
     * Initializes the helper first only when needed, then runs consume; both routes end in the
     * same consume call.
     */
    @Override
    public void consumeItems(final Context context, final List<Purchase> consumeItemList, final OnConsumeItemsListener listener) {

        try {
            if(!getHelper(context).isInitialized()) {
                getHelper(context).initialize(new NIAPHelper.OnInitializeFinishedListener() {
                    @Override
                    public void onSuccess() {
                        consume(context, consumeItemList, listener);
                    }

                    @Override
                    public void onFail(NIAPHelperErrorType errorType) {
                        // A missing or outdated store app gets its own message; any other init
                        // error is a plain INITIALIZE_FAIL, both returned with the given list.
                        IAP.onConsumeItems(errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE ?
                                new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version") :
                                new IAPResult(IAPResponse.INITIALIZE_FAIL), consumeItemList);
                    }
                });
            } else {
                consume(context, consumeItemList, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions while starting initialization are reported with the original list.
            IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE), consumeItemList);
        }

    }

    //-----------------------activity관련 override부분-----------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "NStoreIAP onCreate");
        super.onCreate(savedInstanceState);

        // Unlike getHelper(Context), this overwrites the static context unconditionally, so the
        // helper built afterwards uses this Activity.
        mContext = this;

        // Missing extras and invalid extras both end the same way: PARAMETER_INVALIDATE and the
        // Activity closes.
        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            if(true == checkingIntentData(bundle)) {
                purchase();
            } else {
                IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
                onBackPressed();
            }
        } else {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        // Terminating and clearing the helper here means the next getHelper call, from any
        // instance, builds and must initialize a fresh one.
        super.onDestroy();

        if (niapHelper != null) {
            IAP.logIAP(TAG, "release helper");
            niapHelper.terminate();
            niapHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the helper read the payment screen's result first; results it does not take are
        // passed to the default Activity handling.
        IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (getHelper() != null) {
            if(false == getHelper().handleActivityResult(requestCode, resultCode, data)) {
                IAP.logIAP(TAG, "NIAP Helper does not handle onActivityResult");
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                IAP.logIAP(TAG, "NIAP Helper handles onActivityResult");
            }
        }
    }
}
