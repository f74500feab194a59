/*
 * Shared base of an ad's tracking events. It keeps the ad id, session, tag response, asset,
 * position and duration, and writes them into a native event proto builder. Subclasses supply
 * getEventType and getTrackingUrls. Some override fillEvent, call this one and then set a fixed
 * type.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

/**
 * Base of the events of one ad: fills the fields they share.
 */
public abstract class BaseAdEvent implements TrackingEvent2 {
    public final String adId;
    public final String sessionId;
    public final Tags.GetNativeTagResponse tag;
    public final AdAsset asset;
    public final int position;
    public final int duration;

    public BaseAdEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, AdAsset asset, int position, int duration) {
        this.adId = adId;
        this.sessionId = sessionId;
        this.tag = tag;
        this.asset = asset;
        this.position = position;
        this.duration = duration;
    }

    /**
     * Strings are set only when present, since proto setters reject null.
     */
    @Override
    public void fillEvent(Models.NativeEvent.Builder event) {
        Checks.ifPresent(event::setPlacementId, adId);
        Checks.ifPresent(event::setSessionKey, sessionId);
        // Tag fields are copied only when a tag exists, and asset fields only with an asset, as in
        // request events, which have none.
        if (tag != null) {
            event.setTagId(tag.getTag().getId());
            event.setTagRequestId(tag.getTagRequestId());
            event.setPlacementGroupId(tag.getPlacementGroupId());
            event.setAdType(tag.getTag().getAdType());
            event.setReportingShouldSample(tag.getReportingShouldSample());
        }
        if (asset != null) {
            Checks.ifPresent(event::setAssetUrl, asset.getOriginalUrl());
            // The URI is written as text only when getUri returns one.
            if (asset.getUri() != null) {
                event.setAssetUri(asset.getUri().toString());
            }
        }
        // Position and duration are always written, zeros included.
        event.setPosition(position);
        event.setDuration(duration);
        AdEventType type = getEventType();
        // With a null type the builder's type stays unset here, which leaves subclasses free to
        // set one after this call.
        if (type != null) {
            event.setType(EventStateMapper.toEventName(type));
        }
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public Tags.GetNativeTagResponse getTag() {
        return tag;
    }
}
