/*
 * Models an ad click as a tracking event. Its fill step first lets BaseAdEvent write the shared
 * ad, session, tag, asset and progress fields, then sets the click event name as the type. The
 * tracker URLs come from the click entry of the ad content's event URL map, each TrackingEvent
 * reduced to its URL.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ClickthroughEvent extends BaseAdEvent {
    public final AdInfo adContent;

    public ClickthroughEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, AdInfo adContent, AdAsset asset, int progressSec, int durationSec) {
        super(adId, sessionId, tag, asset, progressSec, durationSec);
        this.adContent = adContent;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder builder) {
        // Runs before the type is set so that the click type written next is the final value, even
        // if the base fill writes a type.
        super.fillEvent(builder);
        builder.setType(EventStateMapper.toEventName(AdEventType.click));
    }

    @Override
    public final AdEventType getEventType() {
        return AdEventType.click;
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // Looks up the click list in the ad content's event URL map and converts it with
        // extractUrls, with an empty list as the given fallback.
        return Checks.mapOrDefault((List) this.adContent.getEventUrls().get(AdEventType.click), ClickthroughEvent::extractUrls, Collections.emptyList());
    }

    @Override
    public final String toString() {
        return ClickthroughEvent.class.getSimpleName() + " clickthrough: " + this.adId;
    }

    public static List extractUrls(List events) {
        // Keeps only the URL of each TrackingEvent, turning a list of tracking events into a list
        // of URL strings.
        return FilteredList.of(events).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
    }
}
