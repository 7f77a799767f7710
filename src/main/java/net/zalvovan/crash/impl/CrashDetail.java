/*
 * Holds the details of one network request: protocol, host, path, method, error code, tag,
 * latency, bytes sent and read, network type, a numeric IP address and two name-record strings.
 * There are no setters, so every value is fixed once the constructor runs. The package-private
 * getters return the stored values unchanged.
 */
package net.zalvovan.crash.impl;

class CrashDetail {
    private String protocol = "";
    private String host = "";
    private String path = "";
    private String method = "";
    private int errorCode = -1;
    private String tag = "";
    private int latency = -1;
    private long bytesSent = -1;
    private long bytesRead = -1;
    private String networkType = "";
    private long ipAddress = -1;
    private String cname = "";
    private String aRecord = "";

    /**
     * Each string argument goes through a null check, so a null becomes "" and no string getter
     * ever returns null. Numeric arguments are stored exactly as passed, so a caller's -1 or 0
     * reaches the getters as it is.
     */
    CrashDetail(String protocol, String host, String path, String method,
                int errorCode, String tag, int latency, long bytesSent, long bytesRead,
                String networkType, long ipAddress, String cname, String aRecord
    ) {
        this.protocol = protocol != null ? protocol : "";
        this.host = host != null ? host : "";
        this.path = path != null ? path : "";
        this.method = method != null ? method : "";
        this.errorCode = errorCode;
        this.tag = tag != null ? tag : "";
        this.latency = latency;
        this.bytesSent = bytesSent;
        this.bytesRead = bytesRead;
        this.networkType = networkType != null ? networkType : "";
        this.ipAddress = ipAddress;
        this.cname = cname != null ? cname : "";
        this.aRecord = aRecord != null ? aRecord : "";
    }

    String getProtocol() {
        return protocol;
    }

    String getHost() {
        return host;
    }

    String getPath() {
        return path;
    }

    String getMethod() {
        return method;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getTag() {
        return tag;
    }

    int getLatency() {
        return latency;
    }

    long getBytesSent() {
        return bytesSent;
    }

    long getBytesRead() {
        return bytesRead;
    }

    String getNetworkType() {
        return networkType;
    }

    long getIpAddress() {
        return ipAddress;
    }

    String getCname() {
        return cname;
    }

    String getARecord() {
        return aRecord;
    }
}
