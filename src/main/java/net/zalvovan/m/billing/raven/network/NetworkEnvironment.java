package net.zalvovan.m.billing.raven.network;

/** Where and how one request goes: its URL, its method ("GET" or "POST") and its timeouts. */
public class NetworkEnvironment {
    private final String url;
    private final String method;
    private final int timeoutMillis = 15000;

    public NetworkEnvironment(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() { return url; }
    public String getMethod() { return method; }
    public int getTimeoutMillis() { return timeoutMillis; }
}
