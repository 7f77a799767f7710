package net.zalvovan.crash.impl;

class HttpResponse2 {
    private int code;
    private String message;

    @Override
    public String toString() {
        return "Result{Code=" + Integer.toHexString(code) + ", Message=" + message + "}";
    }

    HttpResponse2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    int getStatusCode() {
        return code;
    }

    /**
     * Only code 0 counts as success. toString prints the code in hex.
     */
    boolean isSuccessful() {
        return this.code == 0;
    }
}
