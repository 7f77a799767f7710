package net.zalvovan.m.billing.raven.network.callback;

/** Result of a regist request: the server resCode (or the transport status) and the raw answer. */
public interface OnRegistCallback {
    void onRegist(int resCode, String data);
}
