package net.zalvovan.crash.impl;

import java.io.PrintWriter;

/**
 * An exception from Unity's scripts, as CrashReportUnityPlugin gets it: the exception's title and
 * message, and its stack either as frames or as the text Unity prints.
 */
class ThrowableUnity extends Throwable {

    private final String title;
    private final String stackText;

    /**
     * Frame i is classes[i].methods[i] at files[i]:lineNumbers[i]; a missing entry stays blank.
     */
    ThrowableUnity(String title, String message, String[] classes, String[] methods, String[] files, int[] lineNumbers) {
        super(message);
        this.title = title;
        this.stackText = null;
        StackTraceElement[] frames = new StackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++) {
            frames[i] = new StackTraceElement(String.valueOf(classes[i]),
                    null != methods && i < methods.length ? String.valueOf(methods[i]) : "",
                    null != files && i < files.length ? files[i] : null,
                    null != lineNumbers && i < lineNumbers.length ? lineNumbers[i] : -1);
        }
        setStackTrace(frames);
    }

    /**
     * The frames stay those of this call, so the report does not take the stack for empty;
     * printing gives Unity's text.
     */
    ThrowableUnity(String title, String message, String stacktrace) {
        super(message);
        this.title = title;
        this.stackText = stacktrace;
    }

    @Override
    public String toString() {
        return title + ": " + getMessage();
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        if (null == stackText) {
            super.printStackTrace(writer);
        } else {
            writer.println(this);
            writer.println(stackText);
        }
    }
}
