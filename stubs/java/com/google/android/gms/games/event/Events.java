/* Stand-in of Play Games' Events (the GoogleApiClient form; see Games). */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Events {
    interface LoadEventsResult extends Result {
        EventBuffer getEvents();
    }

    PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload);

    void increment(GoogleApiClient client, String eventId, int incrementAmount);
}
