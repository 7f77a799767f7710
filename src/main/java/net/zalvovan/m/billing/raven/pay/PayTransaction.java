/*
 * Drives one payment or pending-purchase recovery flow through to a single OnPayCallback answer.
 * The pay flow registers with the proxy, buys through IAP.purchase, verifies with the proxy and
 * consumes what verify returns; the remain flow fetches unfinished store purchases, filters them
 * by prefix, verifies and consumes them. Each step is a listener that starts the next one, and all
 * read the state the start methods store on the instance, so an instance carries one flow at a
 * time. A static flag keeps remain lookups from overlapping.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;
import net.zalvovan.m.billing.raven.refer.RemainData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTransaction {
    private static final String TAG = "PayTransaction";

    /**
     * Lock and flag are static, so the guard spans every PayTransaction in the process, not just
     * this one.
     */
    private static final Object locked = new Object();
    private static boolean isWorked = false;
    private PayEnvironment mEnvironment = null;
    private Network mNetwork = null;
    private Activity mActivity = null;
    private TransactionData mTransactionData = null;
    /**
     * Set just before each sendVerify and read by verifyCallback to pick the acceptance rule and
     * how ConsumeData is parsed.
     */
    private VerifyType mVerifyType = null;
    private char mRemainPrefix = '0';       // '0': all, otherwise the required first digit of the transaction id
    /**
     * Remain flow only: true accepts any verify code but -999 and uses the consume list
     * ConsumeData parses; false accepts only 0 and consumes just results 0, 2, 4 and 5.
     */
    private boolean mIsErrConsumed = true;
    private OnPayCallback payCallback = null;
    /**
     * How many purchases the last verify handed to consume, reported as the extra value so a
     * remain flow tells how many pending purchases it settled.
     */
    private String mConsumeCount = null;

    private enum VerifyType {
        Purchase,
        Remain
    }

    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult iapResult, Purchase purchase) {
            try {
                if (iapResult.isSuccess() && purchase != null) {
                    IAP.logIAP(TAG, "Server verify purchases data : " + purchase.toJSONString());

                    mVerifyType = VerifyType.Purchase;

                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(purchase);
                    // The single purchase is sent as a one-element JSON array, the same shape the
                    // remain flow sends.
                    String playformToJson = getPurchasesData(purchases);

                    mNetwork.sendVerify(mEnvironment.getProxyVerifyUrl(), purchase.getApplicationId(), mTransactionData, playformToJson, verifyCallback);
                }
                else {
                    // A failed or empty purchase is reported with the purchase listener's own
                    // result and response code, and nothing is verified.
                    if (payCallback != null)
                        payCallback.onPay(iapResult, iapResult.getResponse(), null);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                if (payCallback != null)
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
            }
        }
    };

    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
        @Override
        public void onConsumeItems(IAPResult iapResult) {
            // Reports success whatever result consumeItems gave, with the count verify queued as
            // the extra value, e.g. "2" after two purchases were consumed.
            if (payCallback != null)
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), mConsumeCount);
        }
    };

    private OnRegistCallback registCallback = new OnRegistCallback() {
        @Override
        public void onRegist(int resCode, String data) {
            if (resCode == 0) {
                try {
                    // Code 0 means the proxy accepted the registration; its reply body is parsed
                    // into PurchaseData for the store step.
                    final PurchaseData purchaseData = new PurchaseData(mTransactionData.getPlatformId(), mTransactionData.getPlatformCode(), data);

                    if (purchaseData.getResult() == 0) {
                        // A provide type of PUP skips the store purchase and hands the game the
                        // transaction data as JSON under GAME_CALLBACK.
                        if (purchaseData.getProvideTypeCd().equalsIgnoreCase("PUP")) {
                            PurchaseStartData purchaseStartData = new PurchaseStartData(mTransactionData);
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.GAME_CALLBACK), IAPResult.IAPResponse.GAME_CALLBACK.getResponse(), purchaseStartData.toJSONString());
                        }
                        else {
                            IAP.purchase(mActivity, purchaseData, purchaseListener);
                        }
                    }
                    else {
                        if (payCallback != null)
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR), IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (payCallback != null)
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                }
            } else if (resCode >= 300 && resCode < 310) {
                // Codes 300 to 309, e.g. 305, end the flow as RESPONSE_OK with no data and no
                // store purchase.
                if (payCallback != null)
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), IAPResult.IAPResponse.RESPONSE_OK.getMessage()), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), null);
            } else {
                // Any other code, e.g. 500, is kept as the result's number alongside the regist
                // error message.
                if (payCallback != null)
                    payCallback.onPay(new IAPResult(resCode, IAPResult.IAPResponse.BILL_REGIST_ERROR.getMessage()), IAPResult.IAPResponse.BILL_REGIST_ERROR.getResponse(), null);
            }
        }
    };

    private OnVerifyCallback verifyCallback = new OnVerifyCallback() {
        @Override
        public void onVerify(int resCode, String data) {
            // Worked cases: Purchase with 0 proceeds and with 1 fails; Remain with mIsErrConsumed
            // true proceeds on 0 or 1 and fails only on -999; Remain with it false proceeds only
            // on 0.
            if ((mVerifyType == VerifyType.Purchase && resCode == 0) || (mVerifyType == VerifyType.Remain && ((mIsErrConsumed && resCode != -999) || (!mIsErrConsumed && resCode == 0)))) {
                try {
                    final ConsumeData consumeData = new ConsumeData(mVerifyType == VerifyType.Purchase, data);

                    // In strict remain mode the consume list is rebuilt from the per-transaction
                    // results, each kept one becoming a bare PurchaseImpl that carries only its
                    // transaction id.
                    if (mVerifyType == VerifyType.Remain && !mIsErrConsumed && resCode == 0) {
                        List<Purchase> purchases = new ArrayList<Purchase>();
                        for (ConsumeData.Result result : consumeData.getResults()) {
                            switch(result.result) {
                                case 0: case 2:
                                case 4: case 5:
                                    PurchaseImpl purchase = new PurchaseImpl();
                                    purchase.setTransactionId(result.transactionId);        // Set a transaction id for consume
                                    purchases.add(purchase);
                                    break;
                            }
                        }
                        consumeData.setConsumeData(purchases);
                    }

                    if (consumeData.getConsumeData().size() > 0) {
                        mConsumeCount = Integer.toString(consumeData.getConsumeData().size());
                        // consumeItems is posted to the activity's UI thread rather than run on
                        // the thread that delivered the verify result.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IAP.consumeItems(mActivity, consumeData, consumeListener);
                            }
                        });
                    }
                    else {
                        // With nothing to consume, a purchase verify reports the first
                        // per-transaction result code, e.g. results 3 then 0 give 3; a remain
                        // verify or an empty result list keeps BILL_VERIFY_ERROR's own code.
                        int iapResponse = IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse();
                        if (mVerifyType == VerifyType.Purchase) {
                            List<ConsumeData.Result> results = consumeData.getResults();
                            if (results != null && results.size() > 0)
                                iapResponse = results.get(0).result;
                        }

                        if (payCallback != null)
                            payCallback.onPay(new IAPResult(iapResponse, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (payCallback != null)
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                }
            } else {
                // A rejected verify keeps the server code as the result number together with the
                // verify error message.
                if (payCallback != null)
                    payCallback.onPay(new IAPResult(resCode, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), null);
            }
        }
    };

    public PayTransaction(PayEnvironment env) {
        mEnvironment = env;
        mNetwork = new Network();
    }

    @Override
    public void finalize() { IAP.logIAP(TAG, "calling finalize()"); }

    public void startPayFlow(Activity activity, TransactionData data, OnPayCallback cb) {
        // A missing activity or data ends the flow at once with PARAMETER_INVALIDATE and leaves
        // the instance state untouched.
        if (activity == null || data == null) {
            if (cb != null)
                cb.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
            return ;
        }

        // These fields are overwritten on each start, so a second start before the first flow's
        // callbacks finish points those callbacks at the new state.
        mActivity = activity;
        mTransactionData = data;
        payCallback = cb;

        purchase();
    }

    public void startRemainFlow(Activity activity, TransactionData data, char remainPrefix, OnPayCallback cb) {
        // The four-argument form always passes true for isErrConsumed.
        startRemainFlow(activity, data, remainPrefix, true, cb);
    }

    public void startRemainFlow(Activity activity, TransactionData data, char remainPrefix, boolean isErrConsumed, OnPayCallback cb) {
        if (activity == null || data == null) {
            if (cb != null)
                cb.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
            return ;
        }

        mActivity = activity;
        mTransactionData = data;
        mRemainPrefix = remainPrefix;
        mIsErrConsumed = isErrConsumed;
        payCallback = cb;

        getRemainTransactions();
    }

    private boolean createIAP() {
        // The store is set up for the transaction's store type, in dev mode when IAP.getZone()
        // equals dev ignoring case.
        return IAP.createIAP(mTransactionData.getStoreType(), IAP.getZone().equalsIgnoreCase("dev"));
    }

    private void purchase() {
        try {
            if (!createIAP()) {
                if (payCallback != null)
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
                return;
            }

            IAP.logIAP(TAG, "REGIST URL : " + mEnvironment.getProxyRegistUrl());

            mNetwork.sendRegist(mEnvironment.getProxyRegistUrl(), mTransactionData, registCallback);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (payCallback != null)
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
        }
    }

    // Returns true when the worked flag is switched: acquired with false, released with true.
    private boolean checkGetRemainTransactions(boolean isForceWorked) {
        synchronized (locked) {
            // Example: flag false with argument false returns true and sets it; a second acquire
            // then returns false and changes nothing; argument true on a set flag returns true and
            // clears it.
            boolean isSwitched = (isWorked == isForceWorked);

            if (!isWorked && !isForceWorked) {
                isWorked = true;
            }
            else if(isWorked && isForceWorked) {
                isWorked = false;
            }

            return isSwitched;
        }
    }

    private void getRemainTransactions() {
        // A lookup already running in any instance, or a store that fails to initialise, ends this
        // flow with INITIALIZE_FAIL.
        if (checkGetRemainTransactions(false) && createIAP()) {
            IAP.getRemainTransactions(mActivity, new OnGetRemainTransactionsListener() {
                @Override
                public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) {
                    try {
                        IAP.logIAP(TAG, "onGetRemainTransactions: " + iapResult.getResponse());
                        IAP.logIAP(TAG, "message: " + iapResult.getMessage());

                        // The flag is cleared as soon as the store answers and before anything
                        // below can throw, so an exception still frees it for the next lookup.
                        checkGetRemainTransactions(true);

                        if (iapResult.isSuccess() && purchases != null && purchases.size() > 0) {
                            RemainData remainData = new RemainData(mActivity, purchases);
                            List<Purchase> remainPurchases = remainData.getRemainData();

                            if (remainPurchases != null && remainPurchases.size() > 0) {
                                List<Purchase> passPurchases = new ArrayList<Purchase>();
                                for (Purchase purchase : remainPurchases) {
                                    // Example: prefix '3' passes a purchase with transaction id
                                    // 31005 and drops one with 2200.
                                    if (mRemainPrefix == '0') {
                                        passPurchases.add(purchase);
                                        continue;
                                    }

                                    String transactionId = Long.toString(purchase.getTransactionId());
                                    if (transactionId.charAt(0) == mRemainPrefix) {
                                        passPurchases.add(purchase);
                                    }
                                }

                                // Verify goes out only when at least one purchase passed the
                                // prefix filter, and the return skips the fallback report below.
                                if (passPurchases.size() > 0) {
                                    String playformToJson = getPurchasesData(remainPurchases);

                                    mVerifyType = VerifyType.Remain;

                                    mNetwork.sendVerify(mEnvironment.getProxyVerifyUrl(), passPurchases.get(0).getApplicationId(), mTransactionData, playformToJson, verifyCallback);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every path that started no verify ends here: a failed lookup, no remaining
                    // purchases, none passing the prefix, or an exception; the lookup's result is
                    // passed on with "0" as the count.
                    if (payCallback != null)
                        payCallback.onPay(iapResult, iapResult.getResponse(), "0");
                }
            });
        }
        else {
            if (payCallback != null)
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
        }
    }

    private String getPurchasesData(List<Purchase> purchaseList) {
        JSONArray jsonArray = new JSONArray();
        // A purchase whose JSON fails to parse is left out, so the array can be shorter than the
        // list; an empty list gives [].
        for(int i = 0; i < purchaseList.size(); i++){
            try {
                jsonArray.put(new JSONObject(purchaseList.get(i).toJSONString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    public static PayTransaction newInstance(PayEnvironment env) { return new PayTransaction(env); }
}
