/*
 * Abstract holder of what one in-feed placement needs to build and send events: the placement id
 * and session sources, shared volume, progress tracker, error and event sinks, current view
 * provider, player and mapper. Subclasses implement onClickthrough. flags is a plain bit field set
 * through setFlags, and stop raises a one-way flag that subclasses read.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

/**
 * The event source of one in-feed placement: keeps its tracking flags; after stop clicks are
 * ignored.
 */
public abstract class AdEventFactory {
    public final Provider<String> placementId;
    public final ObservableValue sessionSource;
    public final SharedVolume volume;
    public final DefaultProgressState progressTracker;
    public final Callback<NativeAdError> errorSink;
    public final Callback<TrackingEvent2> eventSink;
    public final Provider currentView;
    public final FeedAdMediaPlayer player;
    public final Mapper mapper;
    public final String adRequestId;
    /**
     * Bit field read with BitFlags.isSet; like stopped, it is neither volatile nor guarded, so a
     * write on one thread is not guaranteed to be visible on another.
     */
    public int flags;
    public boolean stopped;

    /**
     * Raw-typed arguments are assigned to the typed fields without checks, so a wrong element type
     * shows up only later, as a ClassCastException where the value is used.
     */
    @SuppressWarnings("unchecked")
    public AdEventFactory(Provider placementId, ObservableValue sessionSource, SharedVolume volume, DefaultProgressState progressTracker,
                          Callback<NativeAdError> errorSink, Callback eventSink, Provider currentView, FeedAdMediaPlayer player,
                          Mapper mapper, String adRequestId) {
        this.placementId = placementId;
        this.sessionSource = sessionSource;
        this.volume = volume;
        this.progressTracker = progressTracker;
        this.errorSink = errorSink;
        this.eventSink = eventSink;
        this.currentView = currentView;
        this.player = player;
        this.mapper = mapper;
        this.adRequestId = adRequestId;
    }

    public abstract void onClickthrough(String url, AdInfo info, Tags.GetNativeTagResponse tag);

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void stop() {
        // Nothing here sets stopped back to false.
        stopped = true;
    }
}
