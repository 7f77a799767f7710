/*
 * Wraps an output stream so that every write goes through to the sink while also feeding the
 * calling thread's network breadcrumb. Each array write adds its byte count to the request volume,
 * and until a method has been recorded, each written chunk is parsed as an HTTP request line plus
 * headers. The breadcrumb is looked up once, at construction, by the current thread id, so the
 * stream only tracks a breadcrumb registered on the thread that creates it. An IOException from
 * the sink is reported to the breadcrumb and then rethrown unchanged. If parsing finds no method,
 * the breadcrumb is dropped and its registry entry removed.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BreadcrumbOutputStream extends OutputStream {

    private final OutputStream delegate;
    private NetworkBreadcrumb breadcrumb;

    /**
     * Used only to pull the host text out of a "Host:" header line.
     */
    private static Pattern URL_PATTERN = Patterns.WEB_URL;
    /**
     * Request-line tokens are matched against these names exactly and case-sensitively, so a
     * lowercase "get" is not recognized.
     */
    private static Set<String> HTTP_METHODS = new HashSet<>();

    static {
        HTTP_METHODS.add("GET");
        HTTP_METHODS.add("POST");
        HTTP_METHODS.add("HEAD");
        HTTP_METHODS.add("PUT");
        HTTP_METHODS.add("DELETE");
        HTTP_METHODS.add("TRACE");
        HTTP_METHODS.add("OPTIONS");
        HTTP_METHODS.add("CONNECT");
        HTTP_METHODS.add("PATCH");
    }

    public BreadcrumbOutputStream(OutputStream sink) {
        this.delegate = sink;
        // Null when nothing is registered for this thread; every method then just forwards to the
        // sink.
        this.breadcrumb = BreadcrumbRegistry.getInstance().find(Thread.currentThread().getId());
    }

    @Override
    public final void close() throws IOException {
        // The failure is reported before it is rethrown, so it is recorded even though the caller
        // still receives the same exception.
        try {
            this.delegate.close();
        } catch (IOException exception) {
            if (null != breadcrumb)
                breadcrumb.report(exception);
            throw exception;
        }
    }

    @Override
    public final void flush() throws IOException {
        try{
            this.delegate.flush();
        }catch (IOException exception) {
            if(null != breadcrumb)
                breadcrumb.report(exception);
            throw exception;
        }
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        try {
            this.delegate.write(buffer);
            if(null != breadcrumb) {
                // A breadcrumb that was already reported for an earlier request is reset first, so
                // a reused stream starts a fresh record before this chunk is counted.
                resetBreadcrumb(breadcrumb);
                this.breadcrumb.addRequestVolume((long) buffer.length);

                // Only chunks written before a method is found are parsed; once setMethod has run,
                // later body chunks are counted but not decoded.
                if (!breadcrumb.isMethodSet()) {
                    parseRequest(new String(buffer));
                }
            }
        } catch (IOException exception) {
            if(null != this.breadcrumb)
                breadcrumb.report(exception);
            throw exception;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        try {
            this.delegate.write(buffer, offset, count);

            if(null != breadcrumb) {
                resetBreadcrumb(breadcrumb);
                this.breadcrumb.addRequestVolume((long)count);
                if(!breadcrumb.isMethodSet()) {
                    // Only the written range offset..count is decoded as the request line.
                    parseRequest(new String(buffer, offset, count));
                }
            }
        } catch (IOException exception) {
            if(null != this.breadcrumb)
                breadcrumb.report(exception);
            throw exception;
        }
    }

    /**
     * Single-byte writes are forwarded and failures reported, but they neither add to the request
     * volume nor get parsed.
     */
    @Override
    public void write(int oneByte) throws IOException {
        try {
            this.delegate.write(oneByte);
        } catch (IOException exception) {
            if(null != this.breadcrumb)
                breadcrumb.report(exception);
            throw exception;
        }
    }

    /**
     * Splits the chunk on CRLF and tokenizes the first line on whitespace. For "GET /a?b=1
     * HTTP/1.1" followed by a Host line, the method becomes GET and token 1 gives path "/a" (the
     * query is dropped). Because the target is not absolute, the Host line is then searched for
     * the domain. The method check runs on every token, not only the first, so a method name
     * anywhere on the line is taken.
     */
    private void parseRequest(String request) {
        String[] lines = request.split("\\r\\n");
        String[] tokens = lines[0].split("\\s+");
        for(int i = 0 ; i < tokens.length ; i++){
            if (HTTP_METHODS.contains(tokens[i])) {
                breadcrumb.setMethod(tokens[i]);
                // CONNECT is the only case that sets the protocol here. For other methods, the
                // protocol is set only when parseUrl succeeds on an absolute target.
                if (breadcrumb.getMethod().equals("CONNECT")) {
                    breadcrumb.setProtocol("http");
                }
            }

            // Token 1 is the request target. An absolute URL goes through parseUrl, which sets
            // urlParsed. Any other target keeps only the text before the first '?' as the path.
            if(i == 1 && !breadcrumb.isUrlParsed()){
                if(tokens[i].toLowerCase().startsWith("http")) breadcrumb.parseUrl(tokens[i]);
                else {
                    String[] temp = tokens[i].split("\\?");
                    breadcrumb.setPath(temp[0]);
                }
            }
        }
        // The Host header is consulted only when no absolute URL was parsed. The first "host:"
        // line whose text matches the URL pattern sets the domain and ends the search.
        if(!this.breadcrumb.isUrlParsed()) {
            for (int i = 1 ; i < lines.length ; i++){
                if (lines[i].toLowerCase().startsWith("host:")) {
                    Matcher matched = URL_PATTERN.matcher(lines[i]);
                    if (matched.find()) {
                        breadcrumb.setDomain(matched.group());
                        break;
                    }
                }
            }
        }

        // With no method stored, the traffic is treated as non-HTTP. The registry entry is removed
        // and the field is nulled, so later writes on this stream only forward.
        if(TextUtils.isEmpty(breadcrumb.getMethod())) {
            BreadcrumbRegistry registry = BreadcrumbRegistry.getInstance();
            registry.unregister(Thread.currentThread().getId());
            breadcrumb = null;
        }
    }

    /**
     * Does nothing unless the breadcrumb has already been reported. It then clears the parse
     * flags, buffer and volumes, and restores response code 200. reset() must run before
     * setRequestTime, because setRequestTime only writes when requestTime is 0. Clearing reported
     * lets addResponseVolume count again.
     */
    private void resetBreadcrumb(NetworkBreadcrumb breadcrumb) {
        if(breadcrumb.isReported()){

            breadcrumb.setUrlParsed(false);
            breadcrumb.setMethodSet(false);
            breadcrumb.setHeaderSeen(false);
            breadcrumb.setBodyLogged(false);
            breadcrumb.clearBuffer();
            breadcrumb.setRequestVolume(0);
            breadcrumb.setResponseVolume(0);
            breadcrumb.setReported(false);
            breadcrumb.reset();
            breadcrumb.setResponseCode(200);
            breadcrumb.setRequestTime(System.currentTimeMillis());

        }
    }
}
