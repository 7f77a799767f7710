package com.zalvovan;

/**
 * The outcome of an SDK call: code 0 is success. Plain fields, since the bridges hand it to Gson.
 */
public class Result {
    private int code;
    private String domain;
    private String message;

    public Result(int code, String message) {
        this("ZalvovanS", code, message);
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }
}
