package net.zalvovan.crash.impl;

import android.os.Looper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@link Error} class that captures the stack trace of one or more threads.
 * This makes it possible to get the stack traces of multiple threads in one
 * shot, using {@link #captureThreadsWithPrefix(String, boolean)} or {@link #captureMainThread()}.
 */
class ApplicationNotRespondingError extends Error {

    /**
     * Maps each captured thread to the stack trace it had at capture.
     */
    private final Map<Thread, StackTraceElement[]> threadStackTraces;

    private ApplicationNotRespondingError(ThreadSnapshot.SnapshotThrowable cause, Map<Thread, StackTraceElement[]> threadStackTraces) {
        super("Application Not Responding", cause);
        this.threadStackTraces = threadStackTraces;
    }

    public Map<Thread, StackTraceElement[]> getThreadStackTraces() {
        return threadStackTraces;
    }

    @Override
    public Throwable fillInStackTrace() {
        // We don't want this stack trace to contain all these Thread.dumpThreads()
        // method invocations...
        // Instead, it will be filled in in the constructor of SnapshotThrowable
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /**
     * Creates a new error, capturing the threads with name with the given
     * prefix. If {@code includeEmptyThreads} is {@code true}, all threads with
     * the given name prefix will be returned. If {@code includeEmptyThreads} is
     * {@code false}, only threads with a non-empty stack trace will be returned.
     * The main thread is always included.
     *
     * @param prefix Only threads whose names start with this string will be dumped.
     * @param includeEmptyThreads If {@code false}, only threads with a non-empty stack trace will be returned.
     * @return an error capturing the given threads
     */
    static ApplicationNotRespondingError captureThreadsWithPrefix(final String prefix, boolean includeEmptyThreads) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        ThreadSnapshot.SnapshotThrowable snapshots = null;

        // The main thread sorts last, and other threads sort by name in descending order. The loop
        // below wraps each snapshot around the previous one, so the outermost cause is the main
        // thread, followed by the others in ascending name order.
        Comparator<Thread> comparator = new Comparator<Thread>() {
            @Override public int compare(Thread t1, Thread t2) {
                if (t1 == t2) return 0;
                if (t1 == mainThread) return 1;
                if (t2 == mainThread) return -1;
                return t2.getName().compareTo(t1.getName());
            }
        };
        TreeMap<Thread, StackTraceElement[]> stackTraces = new TreeMap<Thread, StackTraceElement[]>(comparator);
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The main thread is kept even if its name lacks the prefix or its stack is empty. An
            // empty prefix matches every thread.
            if (e.getKey() == mainThread || (e.getKey().getName().startsWith(prefix) && (includeEmptyThreads || e.getValue().length > 0))) {
                stackTraces.put(e.getKey(), e.getValue());
            }
        }

        for (Map.Entry<Thread, StackTraceElement[]> e : stackTraces.entrySet()) {
            ThreadSnapshot ts = new ThreadSnapshot(e.getKey().getName(), e.getValue());
            snapshots = ts.new SnapshotThrowable(snapshots);
        }

        return new ApplicationNotRespondingError(snapshots, stackTraces);
    }

    /**
     * Creates a new error, capturing the main (UI) thread.
     *
     * @return an error capturing the main thread
     */
    static ApplicationNotRespondingError captureMainThread() {
        // Only the main thread is captured here.
        Thread mainThread = Looper.getMainLooper().getThread();
        StackTraceElement[] mainStackTrace = mainThread.getStackTrace();
        Map<Thread, StackTraceElement[]> stackTraces = new HashMap<Thread, StackTraceElement[]>(1);
        stackTraces.put(mainThread, mainStackTrace);
        ThreadSnapshot ts = new ThreadSnapshot(mainThread.getName(), mainStackTrace);
        return new ApplicationNotRespondingError(ts.new SnapshotThrowable(null), stackTraces);
    }

    private static class ThreadSnapshot {
        private final String threadName;
        private final StackTraceElement[] stackTrace;

        private ThreadSnapshot(String threadName, StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        /**
         * One throwable per captured thread. Its message is the thread name. fillInStackTrace,
         * which Throwable's constructor calls, installs that thread's captured trace instead of
         * the current one.
         */
        private class SnapshotThrowable extends Throwable {
            private SnapshotThrowable(SnapshotThrowable next) {
                super(threadName, next);
            }

            @Override public Throwable fillInStackTrace() {
                setStackTrace(stackTrace);
                return this;
            }
        }
    }

}
