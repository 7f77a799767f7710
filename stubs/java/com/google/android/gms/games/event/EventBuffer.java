/* Stand-in of Play Games' EventBuffer: the events loaded. */
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.List;

public final class EventBuffer {
    private List<Event> events;

    public EventBuffer(List<Event> events) {
        this.events = new ArrayList<>(events);
    }

    public int getCount() {
        return events.size();
    }

    public Event get(int i) {
        return events.get(i);
    }

    public void close() {
        events = new ArrayList<>();
    }
}
