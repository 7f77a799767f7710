package net.zalvovan.m.billing.raven.network;

/**
 * Answer of one request, on the network thread. statusCode is 0 when the server answered with a
 * 2xx status, the HTTP status otherwise, and -999 when no answer arrived.
 */
public interface NetworkCallback {
    void onReceive(int statusCode, String data);
}
