/*
 * Holds the tracking state for one ad: tracking events grouped by event type, pending events,
 * error and tracking URLs, and media details. A new state starts active with no creative id, and
 * addEvent fills the event map as events are found.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class AdTrackingState {
    public final VastVersion                             owner;
    /**
     * Maps each event type to its tracking events in the order they were added; a type that was
     * never added has no key.
     */
    public final HashMap<AdEventType, Collection<TrackingEvent>> eventListeners;
    public final ArrayList<TrackingEvent>             pendingEvents;
    public final ArrayList<String>                   errorUrls;
    public long                                      durationMillis;
    public String                                    vastUrl;
    public String                                    mediaUrl;
    public String                                    mediaType;
    public String                                    creativeId;
    public boolean                                   active;
    public String                                    errorMessage;
    public final ArrayList<String>                       trackingUrls;

    public AdTrackingState(VastVersion owner) {
        this.owner          = owner;
        eventListeners = new HashMap<>();
        pendingEvents  = new ArrayList<>();
        errorUrls      = new ArrayList<>();
        creativeId     = null;
        active         = true;
        this.trackingUrls = new ArrayList<>();
    }

    public final void setMediaUrl(String url) {

        mediaUrl = url;
    }


    /**
     * Creates the list for a type the first time that type is added and appends after that, so
     * repeated URLs are all kept. For example, two start events give one key holding a list of
     * two.
     */
    public final void addEvent(AdEventType type, String url, String offset) {
        Collection<TrackingEvent> events = eventListeners.get(type);
        if (events == null) {
            events = new ArrayList<>();
            eventListeners.put(type, events);
        }
        events.add(new TrackingEvent(type, url, offset));
    }

}
