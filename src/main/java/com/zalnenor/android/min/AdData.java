/*
 * Holds one parsed ad behind the AdInfo interface: tracking URLs grouped by event type, media
 * files, overlays, identifiers, timing in milliseconds, and the click and parameter strings. Each
 * getter returns the stored reference as it is, so callers share the maps and lists the
 * constructor received. The nested Builder starts from any AdInfo by passing its getter values,
 * apart from the ad parameters, through its setters into public mutable fields that callers can
 * then overwrite.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class AdData implements AdInfo {

    public final Map<AdEventType, List<TrackingEvent>> eventUrls;
    public final List<VastMediaFile> mediaFiles;

    public final List<TagGroup> overlays;
    public final String adId;
    public final long durationMs;
    public final long skipOffsetMs;
    /**
     * clickThrough and adParameters are the only non-final fields; the constructor never sets
     * adParameters, so it stays null until someone assigns the public field directly.
     */
    public String clickThrough;
    public String adParameters;
    public final Collection<TrackingKey> events;
    public final String videoUrl;

    /**
     * Stores every argument as given, with no null checks; getDuration and getSkipOffset later
     * read durationMs and skipOffsetMs back in milliseconds.
     */
    public AdData(Map<AdEventType, List<TrackingEvent>> eventUrls,
                     List<VastMediaFile> mediaFiles,
                     List<TagGroup> overlays,
                     String adId,
                     long durationMs,
                     long skipOffsetMs,
                     String clickThrough,
                     Collection<TrackingKey> events,
                     String videoUrl) {
        this.eventUrls = eventUrls;
        this.mediaFiles = mediaFiles;
        this.overlays = overlays;
        this.adId = adId;
        this.durationMs = durationMs;
        this.skipOffsetMs = skipOffsetMs;
        this.clickThrough = clickThrough;
        this.events = events;
        this.videoUrl = videoUrl;
    }

    @Override
    public final Map<AdEventType, List<TrackingEvent>> getEventUrls() {
        return eventUrls;
    }

    @Override
    public final List<VastMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Override
    public final String getClickThrough() {
        return clickThrough;
    }

    @Override
    public final String getAdId() {
        return adId;
    }

    @Override
    public final long getSkipOffset() {
        return skipOffsetMs;
    }

    @Override
    public final Collection<TrackingKey> getEvents() {
        return events;
    }

    @Override
    public final List<TagGroup> getOverlays() {
        return overlays;
    }

    @Override
    public final long getDuration() {
        return durationMs;
    }

    @Override
    public final String getAdParameters() {
        // Returns null unless the public field was assigned after construction, because no
        // constructor argument feeds it.
        return adParameters;
    }

    @Override
    public final String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Mutable staging copy of an AdInfo whose fields are all public and non-final, so setter calls
     * and direct field writes have the same effect.
     */
    public static final class Builder {

        public Map<AdEventType, List<TrackingEvent>> eventUrls;
        public List<VastMediaFile> mediaFiles;
        public List<TagGroup> overlays;
        public String adId;
        public long durationMs;
        public long skipOffsetMs;
        public String clickThrough;
    public String adParameters;
        public Collection<TrackingKey> events;
        public String videoUrl;

        /**
         * Seeds the fields from the given AdInfo through the setters, so they start out equal to
         * the source's getter results; adParameters is not copied and stays null even when the
         * source has a value.
         */
        public Builder(final AdInfo adInfo) {

            setEventUrls(adInfo.getEventUrls());
            setMediaFiles(adInfo.getMediaFiles());
            setOverlays(adInfo.getOverlays());
            setAdId(adInfo.getAdId());
            setDuration(adInfo.getDuration());
            setSkipOffset(adInfo.getSkipOffset());
            setClickThrough(adInfo.getClickThrough());
            setEvents(adInfo.getEvents());
            setVideoUrl(adInfo.getVideoUrl());
        }

        public final void setEventUrls(Map<AdEventType, List<TrackingEvent>> eventUrls) {
            this.eventUrls = eventUrls;
        }

        public final void setMediaFiles(List<VastMediaFile> mediaFiles) {
            this.mediaFiles = mediaFiles;
        }

        /**
         * @param overlays list of overlays
         */
        public final void setOverlays(List<TagGroup> overlays) {

            this.overlays = overlays;
        }

        public final void setSkipOffset(long skipOffsetMs) {

            this.skipOffsetMs = skipOffsetMs;
        }

        public final void setDuration(long durationMs) {

            this.durationMs = durationMs;
        }

        /**
         * @param clickThrough clickthrough destination
         */
        public final void setClickThrough(String clickThrough) {

            this.clickThrough = clickThrough;
        }

        public final void setEvents(Collection<TrackingKey> events) {
            this.events = events;
        }

        public final void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public final void setAdId(String adId) {
            this.adId = adId;
        }

    }
}
