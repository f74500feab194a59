/*
 * Ad event that records whether an ad became viewable or not viewable. The visible flag picks the
 * event type. That type then chooses the event state written into the native event and the
 * tracking urls looked up in the trackers' per-type map.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ViewabilityEvent extends BaseAdEvent {

    public AdInfo trackers;
    public boolean visible;

    public ViewabilityEvent(boolean visible, String sessionId, String adId, Tags.GetNativeTagResponse response, AdInfo trackers, AdAsset asset, int position, int duration) {
        super(adId, sessionId, response, asset, position, duration);
        this.visible = visible;
        this.trackers = trackers;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder eventBuilder) {
        super.fillEvent(eventBuilder);
        eventBuilder.setEventState(EventStateMapper.map(getEventType()));
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // A type with no entry gives an empty list instead of null, so the result is always a
        // collection. Each TrackingEvent is then mapped to its url.
        List<TrackingEvent> urlTrackers = trackers.getEventUrls().get(getEventType());
        if (urlTrackers == null) {
            urlTrackers = Collections.emptyList();
        }

        return FilteredList.of(urlTrackers).map(new Mapper<TrackingEvent, String>() {
            @Override
            public String apply(TrackingEvent item) {
                return item.getUrl();
            }
        }).items;
    }

    @Override
    public final AdEventType getEventType() {
        return visible ? AdEventType.viewable : AdEventType.notViewable;
    }

    @Override
    public final String toString() {
        // Locale.ENGLISH keeps the output the same on every device locale. For example, it prints
        // "ViewabilityEvent: [visible: true] " followed by the ad id.
        return String.format(Locale.ENGLISH, "%s: [visible: %s] %s", ViewabilityEvent.class.getSimpleName(), String.valueOf(visible), adId);
    }
}
