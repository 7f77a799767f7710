/*
 * Holds a result code and message. Success means code 0, not HTTP 200, and toString prints the
 * code in hexadecimal.
 */
package net.zalvovan.crash.impl;

class HttpResponse {
    private int code;
    private String message;

    @Override
    public String toString() {
        return "Result{Code=" + Integer.toHexString(code) + ", Message=" + message + "}";
    }

    HttpResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    int getStatusCode() {
        return code;
    }

    boolean isSuccessful() {
        return this.code == 0;
    }
}
