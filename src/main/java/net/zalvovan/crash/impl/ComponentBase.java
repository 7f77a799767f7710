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
    protected Context context;

    /**
     * Set once, when ComponentBase is first initialized, as epoch seconds in text. Every component
     * returns this same value.
     */
    static final String processStartTime = computeStartTime();

    ComponentBase() {
        this.enabled = new AtomicBoolean( false );
    }

    public boolean isEnabled() {
        return this.enabled.get();
    }

    private static String computeStartTime() {
        return Long.toString( Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) ).getTimeInMillis() / 1000 );
    }

    static String getStartTime() { return processStartTime; }
}
