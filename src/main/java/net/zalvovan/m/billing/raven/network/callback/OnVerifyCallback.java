package net.zalvovan.m.billing.raven.network.callback;

/** Result of a verify request: the server resCode (-999 when no answer could be read) and the raw answer. */
public interface OnVerifyCallback {
    void onVerify(int resCode, String data);
}
