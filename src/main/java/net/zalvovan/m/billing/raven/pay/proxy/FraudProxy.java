/*
 * Opens the refund screen for a transaction through PayView.startSelfPay, marking the transaction
 * with mode flag "FR" and type '5', and passes the outcome to an OnFraudListener. Transactions
 * missing a game code, platform id, platform code or store type are refused with
 * PARAMETER_INVALIDATE and no screen is shown. The screen's front URL comes from manifest
 * meta-data, with a built-in fallback chosen by the dev-zone flag.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class FraudProxy {

    private final static String TAG = "FraudProxy";

    /**
     * 결제 정보로 환불(fraud) 화면을 띄우고 결과를 OnFraudListener로 전달
     */
    public void launchFraudView(final Activity activity, TransactionData transactionData, final OnFraudListener listener) {
        if (!checkTransactionData(transactionData)) {
            // On invalid data no screen opens and no anti-fraud log is sent.
            if (listener != null) listener.onFraud(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
        } else {
            // Sets the flag on the caller's own TransactionData object.
            transactionData.setModeFlag("FR");
            PayView.startSelfPay(activity, getEnvironmentConfig(activity), transactionData, '5', new OnPayCallback() {
                @Override
                public void onPay(IAPResult iapResult, int i, String s) {
                    if (listener != null) listener.onFraud(iapResult);
                }
            });
            // Sent as soon as startSelfPay returns, without waiting for the refund result.
            LogManager.sendAntiFraudLog(activity, transactionData);
        }
    }

    private boolean checkTransactionData(TransactionData data) {
        return data != null && !Utility.isEmpty(data.getGameCode()) && !Utility.isEmpty(data.getPlatformId()) && !Utility.isEmpty(data.getPlatformCode()) && !Utility.isEmpty(data.getStoreType());
    }


    private PayEnvironment getEnvironmentConfig(Context context) {
        // The manifest meta-data value overrides both built-in hosts.
        String host = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.fraud.host");
        if (Utility.isEmpty(host)) {
            // 메타데이터가 없으면 개발존 여부에 따라 기본 호스트 사용
            if (Utility.isDevZone()) {
                host = "https://dev-refund.example/refund/main";
            } else {
                host = "https://refund.example/refund/main";
            }
        }
        return new PayEnvironment.Builder().setFrontUrl(host).build(context);
    }


    public static FraudProxy newInstance() {
        // Each call returns a new instance; the class holds no state between launches.
        return new FraudProxy();
    }

}
