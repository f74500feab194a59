/*
 * Forwards the SDK's tracking events to Open Measurement. trackEvent maps each AdEventType to one
 * of the on* hooks, and each hook calls the AdEvents or MediaEvents object given at construction.
 * The hooks are not final, so subclasses can add their own work around them. The bound view is
 * only stored between bindView and reset.
 */
package com.zalnenor.android.min;

import android.view.View;

import com.iab.omid.library.feedad.adsession.AdEvents;
import com.iab.omid.library.feedad.adsession.media.InteractionType;
import com.iab.omid.library.feedad.adsession.media.MediaEvents;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

/**
 * Hands the ad's events to Open Measurement.
 */
public abstract class MediaEventTracker implements EventTracker {
    public final AdEvents adEvents;
    public final MediaEvents mediaEvents;
    /**
     * Set by bindView and cleared by reset; none of the methods here read it.
     */
    public View view;

    public MediaEventTracker(AdEvents adEvents, MediaEvents mediaEvents) {
        this.adEvents = adEvents;
        this.mediaEvents = mediaEvents;
    }

    public void onLoaded(VastProperties properties) {
        adEvents.loaded(properties);
    }

    public void onImpression() {
        adEvents.impressionOccurred();
    }

    public void onStart(float duration, float volume) {
        mediaEvents.start(duration, volume);
    }

    public void onFirstQuartile() {
        mediaEvents.firstQuartile();
    }

    public void onMidpoint() {
        mediaEvents.midpoint();
    }

    public void onThirdQuartile() {
        mediaEvents.thirdQuartile();
    }

    public void onComplete() {
        mediaEvents.complete();
    }

    public void onPause() {
        mediaEvents.pause();
    }

    public void onResume() {
        mediaEvents.resume();
    }

    public void onSkipped() {
        mediaEvents.skipped();
    }

    public void onVolumeChange(boolean muted, float volume) {
        // Only the volume reaches Open Measurement; the muted flag is part of the signature for
        // overriding hooks.
        mediaEvents.volumeChange(volume);
    }

    public void onUserInteraction(InteractionType interactionType) {
        mediaEvents.adUserInteraction(interactionType);
    }

    @Override
    public void bindView(View view) {
        this.view = view;
    }

    @Override
    public void trackEvent(TrackingEvent2 event) {
        AdEventType type = event.getEventType();
        // the tracker's own reports come back through the bus
        if (type == null || event instanceof TrackingEventMessage) {
            return;
        }
        switch (type) {
            case impression:
                onImpression();
                break;
            case start:
                // Only a BaseAdEvent carries a duration, so any other event starts with duration
                // 0; volume is always reported as 1.
                onStart(event instanceof BaseAdEvent ? ((BaseAdEvent) event).duration : 0, 1f);
                break;
            case firstQuartile:
                onFirstQuartile();
                break;
            case midpoint:
                onMidpoint();
                break;
            case thirdQuartile:
                onThirdQuartile();
                break;
            case complete:
                onComplete();
                break;
            case pause:
                onPause();
                break;
            case resume:
                onResume();
                break;
            case skip:
                onSkipped();
                break;
            case mute:
                // Mute and unmute are sent as volume changes to 0 and 1, with no level in between.
                onVolumeChange(true, 0f);
                break;
            case unmute:
                onVolumeChange(false, 1f);
                break;
            case click:
                onUserInteraction(InteractionType.CLICK);
                break;
            // Every other event type is ignored.
            default:
                break;
        }
    }

    @Override
    public void reset() {
        // Only the view is dropped; the Open Measurement event objects stay in place for further
        // events.
        view = null;
    }
}
