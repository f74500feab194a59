/*
 * Turns a clickthrough callback into a ClickthroughEvent. It first tells the global FeedAdManager
 * listener that the placement was opened, then snapshots the player's current creative and
 * playback progress and pushes the event into the event sink. The clicked URL fills the event's
 * adId argument and the ad request id fills its session id.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.core.FeedAdManager;
import com.zalnenor.proto.Tags;

public final class ClickthroughEventFactory extends AdEventFactory {
    public ClickthroughEventFactory(Provider placementId, ObservableValue sessionSource, SharedVolume volume, DefaultProgressState progressState, Callback<NativeAdError> errorSink, Callback eventSink, Provider currentView, FeedAdMediaPlayer player, Mapper mapper, String adRequestId) {
        super(placementId, sessionSource, volume, progressState, errorSink, eventSink, currentView, player, mapper, adRequestId);
    }

    @Override
    public final void onClickthrough(String url, AdInfo info, Tags.GetNativeTagResponse tag) {
        FeedAdManager.getInstance().listener.onOpened(this.placementId.get());
        AdAsset asset = this.player.creative;
        // Before any progress exists this falls back to a zero position and zero duration, so the
        // event still carries numbers.
        ObservableProgress.PlaybackProgress progress = this.progressTracker.getOrDefault(new ObservableProgress.PlaybackProgress(0, 0));
        this.eventSink.accept(new ClickthroughEvent(url, this.adRequestId, tag, info, asset, progress.position, progress.duration));
    }
}
