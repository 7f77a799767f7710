/* Stand-in of Play services' Task: a finished task; its success listeners run on the main thread. */
package com.google.android.gms.tasks;

import standin.GoogleStandIn;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            GoogleStandIn.later(() -> listener.onSuccess(result));
        }
        return this;
    }
}
