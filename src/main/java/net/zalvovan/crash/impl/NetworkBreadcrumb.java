/*
 * Collects one request's details as other code feeds them in: protocol, host, path, query, method,
 * DNS names, byte volumes, timing and response code. report() then hands them to the log handler
 * and writes a text summary to the crash log. The flags urlParsed, methodSet, headerSeen,
 * bodyLogged and reported let writers parse only the first chunk, and let the output stream
 * recycle the object after a report. An exception is mapped to a numeric response code by its
 * class name. After a successful report, the reported flag makes further report calls return early
 * until the object is reset.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class NetworkBreadcrumb {
    private CrashReportComponent config = null;
    private LogHandlerComponent logHandler = null;

    private String protocol;
    private String method;
    private String domain;
    private String path;
    private String query;
    private String networkKind;
    private String dnsCName = "";
    private String dnsARecord = "";
    private String responseMessage;
    /**
     * Starts at 200 and is replaced only by the exception mapping in report, by setResponseCode,
     * or by a reset.
     */
    private int responseCode = 200;
    private int latency;

    private long requestTime;
    private long responseTime;
    private long requestVolume = 0;
    private long responseVolume = 0;

    private StringBuilder logBuffer = new StringBuilder();

    private boolean urlParsed = false;
    private boolean methodSet = false;
    private boolean headerSeen = false;
    private boolean bodyLogged = false;
    private boolean reported = false;
    private boolean recording = false;

    /**
     * One formatter is shared by all instances and fixed to GMT, producing timestamps with
     * milliseconds and a numeric zone offset.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    private String loggingTime = "";

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    NetworkBreadcrumb(CrashReportComponent config, LogHandlerComponent logHandler) {
        this.config = config;
        this.logHandler = logHandler;
    }

    /**
     * Clears only timing. Because the time setters write only when their field is 0, this is what
     * allows new times to be stored.
     */
    void reset() {
        requestTime = 0;
        responseTime = 0;
        latency = 0;
    }

    /**
     * First write wins: once a request time is stored, later calls are ignored until reset().
     */
    void setRequestTime(long requestTime) {
        if(this.requestTime == 0) {
            this.requestTime = requestTime;
        }
    }

    /**
     * Latency is computed once, from the argument rather than the stored response time, when a
     * request time exists and latency is still 0. For example, a request at 1000 and a response at
     * 1250 give 250; later calls change neither value.
     */
    void setResponseTime(long responseTime) {
        if(this.responseTime == 0){
            this.responseTime = responseTime;
        }
        if(this.requestTime != 0 && this.latency == 0) {
            this.latency = (int)(responseTime - this.requestTime);
        }
    }

    /**
     * On a malformed URL, the error is logged and every field, including urlParsed, is left
     * unchanged, so the caller falls back to the Host header. The query may come back null.
     */
    void parseUrl(String input){
        try {
            URL url = new URL(input);
            this.protocol = url.getProtocol();
            this.domain = url.getHost();
            this.path = url.getPath();
            this.query = url.getQuery();
            this.urlParsed = true;
        }catch(MalformedURLException exception){
            CrashLog.error(exception.getMessage());
        }
    }

    void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    String getMethod() {
        return method;
    }

    /**
     * Also sets methodSet, which is what stops the output stream from parsing further chunks.
     */
    void setMethod(String method) {
        this.method = method;
        this.methodSet = true;
    }

    void setDomain(String domain) {
        this.domain = domain;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setRequestVolume(long requestVolume) {
        this.requestVolume = requestVolume;
    }

    void addRequestVolume(long added) {
        this.requestVolume += added;
    }

    /**
     * Negative values are ignored; passing -1 keeps the previous volume.
     */
    void setResponseVolume(long responseVolume) {
        if(0 <= responseVolume)
            this.responseVolume = responseVolume;
    }

    /**
     * After a report, additions are dropped until reset clears the reported flag.
     */
    void addResponseVolume(long added) {
        if(!this.reported)
            this.responseVolume += added;
    }

    String getDnsCName() {
        return dnsCName;
    }

    void setDnsCName(String dnsCName) {
        this.dnsCName = dnsCName;
    }

    void setDnsARecord(String dnsARecord) {
        this.dnsARecord = dnsARecord;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    void setNetworkKind(String networkKind) {
        this.networkKind = networkKind;
    }

    boolean isUrlParsed(){
        return urlParsed;
    }

    void setUrlParsed(boolean urlParsed) {
        this.urlParsed = urlParsed;
    }

    boolean isMethodSet() {
        return methodSet;
    }

    void setMethodSet(boolean methodSet) {
        this.methodSet = methodSet;
    }

    boolean isHeaderSeen() {
        return headerSeen;
    }

    void setHeaderSeen(boolean headerSeen) {
        this.headerSeen = headerSeen;
    }

    boolean isBodyLogged() {
        return bodyLogged;
    }

    void setBodyLogged(boolean bodyLogged) {
        this.bodyLogged = bodyLogged;
    }

    boolean isReported() {
        return reported;
    }

    void setReported(boolean reported) {
        this.reported = reported;
    }

    void stampLoggingTime() {
        this.loggingTime = dateFormat.format(new Date());
    }

    boolean isRecording() {
        return recording;
    }

    void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Empty chunks are skipped, and nothing is appended once bodyLogged is true.
     */
    void appendBody(String body) {
        if(TextUtils.isEmpty(body) || bodyLogged) {
            return;
        }
        this.logBuffer.append(body);
    }

    void clearBuffer() {
        this.logBuffer.setLength(0);
    }

    String getBufferText() {
        return this.logBuffer.toString();
    }

    /**
     * Returns true only when the config is valid, its latency URL is non-empty and parses, and
     * that URL's host equals the given host exactly. An empty host or latency URL, or a malformed
     * URL, yields false.
     */
    private boolean isLatencyHost(String host) {

        if(TextUtils.isEmpty(host)){
            return false;
        }

        String latencyUrl = "";

        if(ArgumentValidator.isValid(config))
            latencyUrl = config.getLatencyUrl();

        if(TextUtils.isEmpty(latencyUrl)){
            CrashLog.error("Invalid LatencyURL. Do nothing.");
            return false;
        }

        boolean isValid = false;

        try {
            URL parsedUrl = new URL(latencyUrl);
            isValid = parsedUrl.getHost().equals(host);
        } catch (MalformedURLException e) {
            CrashLog.error("Error message : " + e.getMessage());
            isValid = false;
        }

        return isValid;
    }

    /**
     * Lookup is by exact canonical class name, so an exception subclass that is not listed gets
     * code 1 rather than its parent's code.
     */
    static Map<String, Integer> errorCodeMap = new HashMap<>();

    static {
        errorCodeMap.put("java.lang.Exception", 2);
        errorCodeMap.put("java.io.IOException", 3);
        errorCodeMap.put("java.net.HttpRetryException", 4);
        errorCodeMap.put("java.io.InterruptedIOException", 5);
        errorCodeMap.put("java.net.SocketTimeoutException", 6);
        errorCodeMap.put("java.net.MalformedURLException", 7);
        errorCodeMap.put("java.net.ProtocolException", 8);
        errorCodeMap.put("java.net.SocketException", 9);
        errorCodeMap.put("java.net.BindException", 10);
        errorCodeMap.put("java.net.ConnectException", 11);
        errorCodeMap.put("java.net.NoRouteToHostException", 12);
        errorCodeMap.put("java.net.PortUnreachableException", 13);
        errorCodeMap.put("java.net.UnknownHostException", 14);
        errorCodeMap.put("java.net.UnknownServiceException", 15);
        errorCodeMap.put("java.net.URISyntaxException", 16);
        errorCodeMap.put("javax.net.ssl.SSLException", 17);
        errorCodeMap.put("javax.net.ssl.SSLHandshakeException", 18);
        errorCodeMap.put("javax.net.ssl.SSLKeyException", 19);
        errorCodeMap.put("javax.net.ssl.SSLPeerUnverifiedException", 20);
        errorCodeMap.put("javax.net.ssl.SSLProtocolException", 21);
        errorCodeMap.put("java.security.GeneralSecurityException", 22);
        errorCodeMap.put("java.security.DigestException", 23);
        errorCodeMap.put("java.security.InvalidAlgorithmParameterException", 24);
        errorCodeMap.put("java.security.KeyException", 25);
        errorCodeMap.put("java.security.InvalidKeyException", 26);
        errorCodeMap.put("java.security.KeyManagementException", 27);
        errorCodeMap.put("java.security.KeyStoreException", 28);
        errorCodeMap.put("java.security.NoSuchAlgorithmException", 29);
        errorCodeMap.put("java.security.NoSuchProviderException", 30);
        errorCodeMap.put("java.security.SignatureException", 31);
        errorCodeMap.put("java.security.UnrecoverableEntryException", 32);
        errorCodeMap.put("java.security.UnrecoverableKeyException", 33);
        errorCodeMap.put("java.security.cert.CertificateEncodingException", 34);
        errorCodeMap.put("java.security.cert.CertificateException", 35);
        errorCodeMap.put("java.security.cert.CertificateExpiredException", 36);
        errorCodeMap.put("java.security.cert.CertificateNotYetValidException", 37);
        errorCodeMap.put("java.security.cert.CertificateParsingException", 38);
        errorCodeMap.put("java.security.cert.CertificateRevokedException", 39);
        errorCodeMap.put("java.security.cert.CertPathBuilderException", 40);
        errorCodeMap.put("java.security.cert.CertPathValidatorException", 41);
        errorCodeMap.put("java.security.cert.CertStoreException", 42);
        errorCodeMap.put("java.security.cert.CRLException", 43);
    }

    void report(Exception exception) {
        // The logging time is stamped before the reported check, so even an ignored call updates
        // it.
        stampLoggingTime();
        // already consumed, ignored
        if(reported) {
            return;
        }
        // network breadcrumb logging is disabled at latency's host
        if(isLatencyHost(domain)) {
            return;
        }

        // If any of these four fields is empty, the method returns without logging and reported
        // stays false, so a later call can still report once they are filled.
        if(TextUtils.isEmpty(protocol) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(path) || TextUtils.isEmpty(method)) {
            return;
        }

        // A failed request's code comes from the exception type, and its latency is zeroed so no
        // timing is logged for it.
        if(null != exception) {
            String exceptionName = exception.getClass().getCanonicalName();
            Integer errorCode = errorCodeMap.get(exceptionName);
            if(null != errorCode) {
                this.responseCode = errorCode;
            }else {
                this.responseCode = 1; // exception type not in the map
            }
            this.latency = 0;
        }

        // The network type is fetched only when no caller has set one.
        if(TextUtils.isEmpty(networkKind))
            networkKind = CrashReportComponent.getNetworkType();

        if(ArgumentValidator.isValid(logHandler))
            logHandler.recordNetworkEvent(protocol,
                    domain,
                    path,
                    query,
                    method,
                    responseCode,
                    latency,
                    requestVolume,
                    responseVolume,
                    exception,dnsCName,dnsARecord,networkKind);
        else
            CrashLog.debug("Cannot save networkData! Because that LogHandleComponent is NULL or not initialized.");


        // This removes the entry for the calling thread's id, whichever breadcrumb that entry
        // holds.
        BreadcrumbRegistry registry = BreadcrumbRegistry.getInstance();
        registry.unregister(Thread.currentThread().getId());

        final String NEW_LINE = "\n";
        String protocolLog = "request protocol : "+protocol+NEW_LINE;
        String domainLog = "request domain : "+domain+NEW_LINE;
        String pathLog = "request path param : "+path+NEW_LINE;
        String methodLog = "request method : "+method+NEW_LINE;
        String dnsCNameLog = "DNS CName : "+dnsCName+NEW_LINE;
        String dnsARecordLog = "DNS ARecord : "+dnsARecord+NEW_LINE;
        String responseCodeLog = "response code : "+responseCode+NEW_LINE;
        String responseMessageLog = "response message : "+responseMessage+NEW_LINE;
        String latencyLog = "latency value : "+latency+NEW_LINE;
        String requestVolumeLog =  "request Volume : "+requestVolume +NEW_LINE;
        String responseVolumeLog = "response Volume : "+responseVolume +NEW_LINE;
        String networkKindLog = "network kind : "+networkKind +NEW_LINE;
        String loggingTimeLog = "logging time : "+loggingTime +NEW_LINE;
        CrashLog.info("========================NETWORK BREADCRUMB START========================\n"
                +protocolLog+domainLog+pathLog+methodLog+dnsCNameLog+dnsARecordLog+responseCodeLog+responseMessageLog+latencyLog
                +requestVolumeLog+responseVolumeLog+networkKindLog+loggingTimeLog+
                "========================NETWORK BREADCRUMB END========================");

        // Set only after the event has been recorded or skipped and the summary logged; every
        // early return above leaves it false.
        this.reported = true;
    }

}
