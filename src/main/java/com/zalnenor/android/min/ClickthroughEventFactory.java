package com.zalnenor.android.min;

import com.zalnenor.android.core.FeedAdManager;
import com.zalnenor.proto.Tags;

public final class ClickthroughEventFactory extends AdEventFactory {
    public ClickthroughEventFactory(Provider adSession, ObservableValue volumeStateProvider, SessionHolder sessionHolder, DefaultProgressState progressState, Provider requestIdSupplier, Callback eventSink, Provider bannerAdSupplier, FeedAdMediaPlayer videoAdSupplier, Mapper adContentProvider, String adRequestId) {
        super(adSession, volumeStateProvider, sessionHolder, progressState, requestIdSupplier, eventSink, bannerAdSupplier, videoAdSupplier, adContentProvider, adRequestId);
    }

    @Override
    public final void onClickthrough(String url, ViewabilityTrackers vpaidContent, Tags.GetNativeTagResponse tag) {
        // The open listener is notified before the event is queued.
        FeedAdManager.getInstance().openListener.onOpened(url);
        AdAsset asset = this.sessionHolder.currentAsset;
        // Without recorded progress, position 0 and duration 0 are reported.
        PlaybackProgressTracker.Progress progress = this.progressTracker.getProgress(new PlaybackProgressTracker.Progress(0, 0));
        // The click URL is passed in the ad id argument position.
        this.eventSink.accept(new ClickthroughEvent(url, this.adRequestId, tag, vpaidContent, asset, progress.position, progress.duration));
    }
}
