/* Stand-in of Play services' Result: what a PendingResult delivers. */
package com.google.android.gms.common.api;

public interface Result {
    /** The stand-ins deliver only results that succeeded. */
    default Status getStatus() {
        return Status.RESULT_SUCCESS;
    }
}
