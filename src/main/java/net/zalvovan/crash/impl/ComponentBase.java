package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>All components extend this class. All components have 'enable' flag and 'context' reference.</p>
 */
abstract class ComponentBase {

    protected AtomicBoolean enabled;
    /**
     * The same flag as enabled, under the names some components use for it.
     */
    protected AtomicBoolean initialized;
    protected AtomicBoolean started;
    protected Context context;

    /**
     * Set once, when ComponentBase is first initialized, as epoch seconds in text. Every component
     * returns this same value.
     */
    static final String processStartTime = computeStartTime();

    /**
     * The session is the process: its id is the start time, and breadcrumb file names carry it.
     */
    final String sessionId = processStartTime;

    ComponentBase() {
        this.enabled = new AtomicBoolean( false );
        this.initialized = this.enabled;
        this.started = this.enabled;
    }

    public boolean isEnabled() {
        return this.enabled.get();
    }

    boolean isStarted() {
        return this.started.get();
    }

    void initialize() throws Exception {
    }

    void enable() {
    }

    void start() {
    }

    void disable() {
        enabled.set(false);
    }

    void stop() {
        enabled.set(false);
    }

    private static String computeStartTime() {
        return Long.toString( Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) ).getTimeInMillis() / 1000 );
    }

    static String getSessionStamp() { return processStartTime; }
}
