/* Stand-in of Play services' PendingResult: delivers its result on the main thread. */
package com.google.android.gms.common.api;

import standin.GoogleStandIn;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        GoogleStandIn.later(() -> callback.onResult(result));
    }
}
