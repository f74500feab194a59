/*
 * Is the ad container that plays video. It reports how much of itself is visible through a
 * visibility tracker and hands measuring to a resizing delegate. It hands display configuration
 * and attach and detach events to a behaviour delegate, and exposes the observables that delegate
 * reads. Attaching to a window starts the visibility tracking and detaching stops it. Surface
 * texture events from the texture view go to the surface listener passed in.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public final class VideoPlayerView extends AdContainer implements ComponentBehaviourDelegate.ComponentBehaviour {
    public final ComponentBehaviourDelegate<VideoPlayerView>      displayController;
    public final ViewVisibilityTracker                            visibleAreaTracker;
    public final ResizingDelegate<VideoPlayerView>                rendererLayout;
    public final BiCallback<VideoPlayerView, Float>               visibleAreaListener;
    public final Volume                                           volume;
    public final Observable<ObservableProgress.PlaybackProgress>       progress;
    public final Observable<FeedAdMediaPlayer.PlayerState>        playerState;
    public final ObservableValue<AdConfigProvider>                adState;
    public final Observable<Boolean>                              shutterState;
    public final String                                           placementId;
    /**
     * Starts false and is set only by setAsset.
     */
    public final ObservableValue<Boolean>                         adHasOwnUi = new ObservableValue<Boolean>(false);

    public VideoPlayerView(
            Context                                  context,
            BiCallback<VideoPlayerView, Float>       visibleAreaListener,
            Volume                                   volume,
            Observable<ObservableProgress.PlaybackProgress> progress,
            Observable<FeedAdMediaPlayer.PlayerState>  playerState,
            ObservableValue<AdConfigProvider>        adState,
            ObservableValue<Boolean>                 shutterState,
            String                                   placementId,
            Callback                                 surfaceListener) {
        super(context);
        this.visibleAreaListener   = visibleAreaListener;
        this.volume                = volume;
        this.progress              = progress;
        this.playerState           = playerState;
        this.adState               = adState;
        this.shutterState          = shutterState;
        this.placementId           = placementId;
        // The tracker reports changes through onVisibleAreaChanged, which passes this view and the
        // area to visibleAreaListener.
        this.visibleAreaTracker    = new ViewVisibilityTracker(this, this::onVisibleAreaChanged);
        this.rendererLayout        = new ResizingDelegate<>(this);
        this.displayController     = new ComponentBehaviourDelegate<>(this);
        final TextureView textureView = getTextureView();
        // Routes the texture view's surface events through an adapter to the given listener.
        textureView.setSurfaceTextureListener(new SurfaceTextureListenerAdapter(surfaceListener));
    }

    /**
     * Returns the tracker's last stored percentage and does not measure again.
     */
    @Override
    public float getVisibleAreaPercentage() {
        return visibleAreaTracker.visiblePercent;
    }

    /**
     * Calls super first, then attaches the delegate, then starts tracking. Detaching follows the
     * same order and stops tracking.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayController.onAttach();
        visibleAreaTracker.startTracking();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        displayController.onDetach();
        visibleAreaTracker.stopTracking();
    }

    /**
     * The resizing delegate gets the measure specs before the superclass measures.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rendererLayout.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void onVisibleAreaChanged(float visibleArea) {
        visibleAreaListener.accept(this, visibleArea);
    }

    /**
     * Rechecks visibility whenever any view's visibility changes, whether this view's or an
     * ancestor's.
     */
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visibleAreaTracker.updateVisibility();
    }

    /**
     * adHasOwnUi becomes true only when the API framework is exactly "VPAID", matched
     * case-sensitively. A null framework gives false.
     */
    public void setAsset(AdAsset asset) {
        rendererLayout.setAsset(asset);
        adHasOwnUi.setValue("VPAID".equals(asset.getApiFramework()));
    }

    @Override
    public void setDisplayConfiguration(AdConfig2 displayConfig) {
        displayController.setDisplayConfiguration(displayConfig);
    }

    /**
     * Returns the same observable that setAsset updates, so observers see each change.
     */
    @Override
    public Observable<Boolean> getAdHasOWnUI() {
        return adHasOwnUi;
    }

    @Override
    public ObservableValue<AdConfigProvider> getAdState() {
        return adState;
    }

    @Override
    public View getBtnSkip() {
        return super.getBtnSkip();
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public Observable<FeedAdMediaPlayer.PlayerState> getPlayerState() {
        return playerState;
    }

    @Override
    public Observable<ObservableProgress.PlaybackProgress> getProgress() {
        return progress;
    }

    @Override
    public Observable<Boolean> getShutterState() {
        return shutterState;
    }

    @Override
    public Volume getVolume() {
        return volume;
    }
}
