/*
 * Media event tracker that sends each playback event to an event consumer as a
 * TrackingEventMessage, then passes the event on through the superclass or directly to
 * mediaEvents. Each message carries the placement id read at send time, the session key, the tag
 * response, a serving instruction version, the event type and optional JSON details. Loaded and
 * impression use version 1; every other event uses version 2. Pause, resume, volume change and
 * user interaction call mediaEvents directly, while the other overrides call the superclass.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;
import com.iab.omid.library.feedad.adsession.AdEvents;
import com.iab.omid.library.feedad.adsession.media.InteractionType;
import com.iab.omid.library.feedad.adsession.media.MediaEvents;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportingMediaEventTracker extends MediaEventTracker {

    public final Provider<String> placementId;
    public final String sessionKey;
    public final Tags.GetNativeTagResponse response;
    public final Callback<TrackingEvent2> eventConsumer;

    public ReportingMediaEventTracker(
            AdEvents adEvents,
            MediaEvents mediaEvents,
            Provider<String> placementId,
            String sessionKey,
            Tags.GetNativeTagResponse response,
            Callback<TrackingEvent2> eventConsumer) {
        super(adEvents, mediaEvents);
        this.placementId = placementId;
        this.sessionKey = sessionKey;
        this.response = response;
        this.eventConsumer = eventConsumer;
    }


    /**
     * Each call reads the placement id afresh, so every message carries the current one.
     */
    public final void sendEvent(
            int servingInstructionVersion,
            AdEventType type,
            JSONObject details) {
        // Every override calls this first, so the consumer receives an event before mediaEvents or
        // the superclass handles it. If the consumer throws, that later call is skipped.
        eventConsumer.accept(new TrackingEventMessage(placementId.get(), sessionKey, response, servingInstructionVersion, type, details));
    }

    @Override
    public final void onLoaded(VastProperties properties) {
        JSONObject details = new JSONObject();
        try {
            // skipOffset is optional, is added only when present, and is stored as a float.
            // Position is always written in its string form, and autoPlay as 1 or 0.
            if (properties.getSkipOffset() != null) {
                details.put("skipOffset", properties.getSkipOffset().floatValue());
            }
            details.put("position", properties.getPosition().toString());
            details.put("autoPlay", properties.isAutoPlay() ? 1 : 0);
        } catch (JSONException e) { }

        // A JSONException stops filling details, but the event is still sent with whatever fields
        // were already set.
        sendEvent(1, AdEventType.loaded, details);
        super.onLoaded(properties);
    }

    @Override
    public final void onImpression() {
        sendEvent(1, AdEventType.impression, null);
        super.onImpression();
    }

    @Override
    public final void onMidpoint() {
        sendEvent(2, AdEventType.midpoint, null);
        super.onMidpoint();
    }

    @Override
    public final void onPause() {
        sendEvent(2, AdEventType.pause, null);
        mediaEvents.pause();
    }

    @Override
    public final void onResume() {
        sendEvent(2, AdEventType.resume, null);
        mediaEvents.resume();
    }

    @Override
    public final void onSkipped() {
        sendEvent(2, AdEventType.skip, null);
        super.onSkipped();
    }

    @Override
    public final void onThirdQuartile() {
        sendEvent(2, AdEventType.thirdQuartile, null);
        super.onThirdQuartile();
    }

    @Override
    public final void onComplete() {
        sendEvent(2, AdEventType.complete, null);
        super.onComplete();
    }

    @Override
    public final void onVolumeChange(boolean muted, float volume) {
        JSONObject details = new JSONObject();
        try {
            details.put("volumeChangeTo", volume);
        } catch (JSONException e) { }
        // The muted flag chooses between mute and unmute. For example, muted false with volume 0.5
        // sends unmute with volumeChangeTo 0.5. mediaEvents receives only the volume, not the
        // muted flag.
        sendEvent(2, muted ? AdEventType.mute : AdEventType.unmute, details);
        mediaEvents.volumeChange(volume);
    }

    @Override
    public final void onUserInteraction(InteractionType interactionType) {
        // Every interaction type is reported as a click, while the actual type still goes on to
        // mediaEvents.
        sendEvent(2, AdEventType.click, null);
        mediaEvents.adUserInteraction(interactionType);
    }

    @Override
    public final void onStart(float duration, float playerVolume) {
        JSONObject details = new JSONObject();
        try {
            details.put("duration", duration);
            details.put("mediaPlayerVolume", playerVolume);
        } catch (JSONException e) {}
        // Duration and player volume go both into the details and to the superclass.
        sendEvent(2, AdEventType.start, details);
        super.onStart(duration, playerVolume);
    }

    @Override
    public final void onFirstQuartile() {
        sendEvent(2, AdEventType.firstQuartile, null);
        super.onFirstQuartile();
    }
}
