/*
 * Watches the main thread from a background thread. Each round posts a runnable that bumps a
 * shared counter on the main looper, then sleeps for the timeout; an unchanged counter is treated
 * as a hang. On a hang it captures thread stacks into an ApplicationNotRespondingError, hands it
 * to the ANR listener and ends, so one instance reports at most one hang. An interrupt during the
 * sleep goes to the interrupt listener and also ends the thread. Call start() to begin watching.
 */
package net.zalvovan.crash.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class AnrWatchdog extends Thread {

    /**
     * The default rethrows on the watchdog thread, so the error ends this thread and reaches its
     * uncaught-exception handler.
     */
    private final static AnrListener defaultAnrListener = new AnrListener() {
        public void onAnr(ApplicationNotRespondingError error) {
            throw error;
        } };

    private final static InterruptListener defaultInterruptListener = new InterruptListener() {
        public void onInterrupted(InterruptedException exception) {
            Log.w("ANRWatchdog", "Interrupted: " + exception.getMessage()); } };

    interface InterruptListener {
        public void onInterrupted(InterruptedException exception);
    }

    interface AnrListener {
        public void onAnr(ApplicationNotRespondingError error);
    }

    private AnrListener anrListener = defaultAnrListener;
    private InterruptListener interruptListener = defaultInterruptListener;

    private final int timeoutMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String threadNamePrefix = "";

    private boolean includeEmptyStacks = false;
    /**
     * Written on the main thread by tickRunnable and read on the watchdog thread, hence volatile.
     */
    private volatile int tickCounter = 0;

    public AnrWatchdog(int timeoutMs) { this.timeoutMs = timeoutMs; }
    /**
     * Defaults to a timeout of 10,000 ms.
     */
    public AnrWatchdog() { this(10 * 1000); }

    public AnrWatchdog setAnrListener(AnrListener listener) {
        // Null restores the default listener, and returning this allows chained setup calls.
        if (listener == null) anrListener = defaultAnrListener;
        else anrListener = listener;
        return this;
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            tickCounter = (tickCounter + 1) % 10; // Any value will do, we just need it to change
        }
    };

    @Override public void run() {
        this.setName("|ANR-WatchDog|");

        while (!isInterrupted()) {
            final int tick = tickCounter;
            mainHandler.post(tickRunnable);

            try { Thread.sleep(timeoutMs); }
            catch (InterruptedException e) { interruptListener.onInterrupted(e); return; }

            // The main thread did not run the tick during the timeout, so it is blocked
            if (tickCounter == tick) {
                // threadNamePrefix is the empty string, which every name starts with, so this
                // captures each thread with a non-empty stack plus the main thread.
                final ApplicationNotRespondingError error =
                        (threadNamePrefix != null)
                                ? ApplicationNotRespondingError.captureThreadsWithPrefix(threadNamePrefix, includeEmptyStacks)
                                : ApplicationNotRespondingError.captureMainThread();
                anrListener.onAnr(error);
                return;
            }
        }
    }
}
