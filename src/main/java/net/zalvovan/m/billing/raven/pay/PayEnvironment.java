/*
 * Holds the proxy and front endpoints a payment flow uses and builds the versioned proxy paths
 * from them. Builder collects overrides, and build fills in a proxy domain when none was set,
 * first from the app's meta-data host key and then from a dev or production default chosen by
 * Utility.isDevZone. The built object is Serializable.
 */
package net.zalvovan.m.billing.raven.pay;

import android.content.Context;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.helper.Utility;

public class PayEnvironment implements Serializable {
    static final long serialVersionUID = 800119L;

    private String proxyDomain;
    private String frontUrl;
    private int proxyVersion;
    private boolean isClosable;

    public PayEnvironment(String domain, int version, String url, boolean closable) {
        proxyDomain = domain;
        frontUrl = url;
        proxyVersion = version;
        isClosable = closable;
    }

    public String getProxyDomain() { return proxyDomain; }
    public String getProxyRegistUrl() { return proxyDomain + "/v" + proxyVersion + "/regist"; }
    public String getProxyVerifyUrl() { return proxyDomain + "/v" +  proxyVersion + "/verify"; }
    public String getFrontUrl() { return frontUrl; }
    public boolean isClosable() { return isClosable; }

    public static class Builder {
        private String DEFAULT_PROXY_DOMAIN = "";
        private String DEFAULT_FRONT_URL = "http://front.example";
        private int DEFAULT_PROXY_VERSION = 1;
        private boolean DEFAULT_IS_CLOSABLE = false;

        public Builder() {}

        public PayEnvironment build(Context context) {
            // build writes the resolved domain back into the builder, so a second build on the
            // same Builder skips the meta-data lookup and reuses that domain.
            if (Utility.isEmpty(DEFAULT_PROXY_DOMAIN)) {
                final String META_DATA_PROXY_HOST_KEY = "net.zalvovan.m.billing.raven.proxy.host";
                String proxyHost = Utility.getMetaData(context, META_DATA_PROXY_HOST_KEY);

                if (!Utility.isEmpty(proxyHost))
                    DEFAULT_PROXY_DOMAIN = proxyHost;
                else {
                    if (Utility.isDevZone())
                        DEFAULT_PROXY_DOMAIN = "https://dev-pay-proxy.example";
                    else
                        DEFAULT_PROXY_DOMAIN = "https://pay-proxy.example";
                }
            }

            return new PayEnvironment(DEFAULT_PROXY_DOMAIN, DEFAULT_PROXY_VERSION, DEFAULT_FRONT_URL, DEFAULT_IS_CLOSABLE);
        }

        public Builder setProxyDomain(String domain) {
            DEFAULT_PROXY_DOMAIN = domain;
            return this;
        }

        public Builder setProxyVersion(int version) {
            DEFAULT_PROXY_VERSION = version;
            return this;
        }

        public Builder setFrontUrl(String url) {
            DEFAULT_FRONT_URL = url;
            return this;
        }

        public Builder setClosable(boolean closable) {
            DEFAULT_IS_CLOSABLE = closable;
            return this;
        }

        /**
         * Sets the same field as setProxyVersion, so whichever of the two is called last decides
         * the version.
         */
        public Builder setVersion(int version) {
            DEFAULT_PROXY_VERSION = version;
            return this;
        }
    }
}
