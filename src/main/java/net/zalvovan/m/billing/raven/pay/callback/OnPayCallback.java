package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/** Outcome of a pay or remain flow: the result, the IAPResponse code it stems from and extra data. */
public interface OnPayCallback {
    void onPay(IAPResult result, int originCode, String originData);
}
