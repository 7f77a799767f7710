package net.zalvovan.crash.impl;

/**
 * An immutable value holder. Null strings become "" and numeric fields default to -1 only through
 * the caller, so -1 marks an unset value.
 */
class CrashDetail {
    private String name = "";
    private String detail = "";
    private String stackTrace = "";
    private String filePath = "";
    private int errorCode = -1;
    private String tag = "";
    private int type = -1;
    private long time = -1;
    private long duration = -1;
    private String summary = "";
    private long size = -1;
    private String extra = "";
    private String note = "";

    CrashDetail(String name, String detail, String stackTrace, String filePath,
                int errorCode, String tag, int type, long time, long duration,
                String summary, long size, String extra, String note
    ) {
        // Null strings are stored as "" so the getters never return null.
        this.name = name != null ? name : "";
        this.detail = detail != null ? detail : "";
        this.stackTrace = stackTrace != null ? stackTrace : "";
        this.filePath = filePath != null ? filePath : "";
        this.errorCode = errorCode;
        this.tag = tag != null ? tag : "";
        this.type = type;
        this.time = time;
        this.duration = duration;
        this.summary = summary != null ? summary : "";
        this.size = size;
        this.extra = extra != null ? extra : "";
        this.note = note != null ? note : "";
    }

    String getName() {
        return name;
    }

    String getDetail() {
        return detail;
    }

    String getStackTrace() {
        return stackTrace;
    }

    String getFilePath() {
        return filePath;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getTag() {
        return tag;
    }

    int getType() {
        return type;
    }

    long getTime() {
        return time;
    }

    long getDuration() {
        return duration;
    }

    String getSummary() {
        return summary;
    }

    long getSize() {
        return size;
    }

    String getExtra() {
        return extra;
    }

    String getNote() {
        return note;
    }
}
