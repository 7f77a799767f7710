package net.zalvovan.m.billing.raven.network.callback;

/** Result of a SKU list request: type 0 when the answer arrived, and its text (a JSON array of rows). */
public interface OnSkuListCallback {
    void onSkuList(int type, String content);
}
