/*
 * Connects an ad view's observable state to its controls. onAttach subscribes four listeners,
 * applies the current shutter and volume values once, and installs click handlers on the volume
 * toggle, the skip button and the whole view. onDetach removes those same listeners and clears the
 * handlers, so the two calls must come in pairs. Every UI change goes through CallbackRunner, so
 * it runs on the main thread whichever thread the observable fires on. Skip visibility comes from
 * the shared player's ad and position, and a tap sends the click-through either to the placement's
 * tracker or to the bus.
 */
package com.zalnenor.android.min;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalnenor.android.AdViewConfig;
import com.zalnenor.android.core.FeedAdManager;

/**
 * Drives the controls of an ad view from the shared state while it is attached: the shutter, the
 * skip button once the skip offset is reached, the volume toggle and a tap on the ad.
 */
public final class ComponentBehaviourDelegate<V extends AdContainer & ComponentBehaviourDelegate.ComponentBehaviour> {
    public final V view;
    public AdConfig2 configuration;
    /**
     * The listeners are kept in fields so that onDetach can remove the same instances that
     * onAttach added; writing the method reference again would create a different object.
     */
    private final Callback<Boolean> shutterListener = this::onShutter;
    private final Callback<ObservableProgress.PlaybackProgress> progressListener = this::onProgress;
    private final Callback<Volume.VolumeState> volumeListener = this::onVolume;
    private final Callback<Boolean> ownUiListener = this::onOwnUi;

    public ComponentBehaviourDelegate(V view) {
        this.view = view;
    }

    public final void onAttach() {
        view.getShutterState().addListener(shutterListener);
        view.getProgress().addListener(progressListener);
        view.getVolume().addListener(volumeListener);
        view.getAdHasOWnUI().addListener(ownUiListener);
        // Only shutter and volume are applied right away. The skip button keeps its current
        // visibility until the first progress or own-UI event.
        onShutter(view.getShutterState().getValue());
        onVolume(view.getVolume().getValue());
        // This switches between AUDIBLE and MUTED; any state other than AUDIBLE becomes AUDIBLE.
        view.getVolumeToggle().setOnClickListener(v -> view.getVolume().setState(
                Volume.VolumeState.AUDIBLE == view.getVolume().getValue() ? Volume.VolumeState.MUTED : Volume.VolumeState.AUDIBLE));
        // Skip finishes the shared player's playback with true, and the handler does not check
        // which ad that player holds.
        view.getBtnSkip().setOnClickListener(v -> FeedAdManager.getInstance().player.finishPlayback(true));
        view.setOnClickListener(v -> onTap());
    }

    public final void onDetach() {
        view.getShutterState().removeListener(shutterListener);
        view.getProgress().removeListener(progressListener);
        view.getVolume().removeListener(volumeListener);
        view.getAdHasOWnUI().removeListener(ownUiListener);
        view.getVolumeToggle().setOnClickListener(null);
        view.getBtnSkip().setOnClickListener(null);
        view.setOnClickListener(null);
    }

    public final void setDisplayConfiguration(AdConfig2 configuration) {
        this.configuration = configuration;
    }

    private void onShutter(Boolean shut) {
        CallbackRunner.run(() -> view.getShutter().setVisibility(Boolean.TRUE.equals(shut) ? View.VISIBLE : View.GONE));
    }

    private void onProgress(ObservableProgress.PlaybackProgress progress) {
        LoadedAd ad = FeedAdManager.getInstance().player == null ? null : FeedAdManager.getInstance().player.adItem;
        // The button is shown only when the player has an ad with a skip offset of 0 or more, the
        // position has reached that offset, and the ad has no own UI. Example: with an offset of
        // 5000, position 4999 hides the button and 5000 shows it; an offset of -1 always hides it.
        boolean skippable = ad != null && progress != null && ad.info.getSkipOffset() >= 0
                && progress.position >= ad.info.getSkipOffset() && !Boolean.TRUE.equals(view.getAdHasOWnUI().getValue());
        CallbackRunner.run(() -> view.getBtnSkip().setVisibility(skippable ? View.VISIBLE : View.GONE));
    }

    /**
     * A tap on the ad this view shows opens its click-through URL and posts the click: in-feed
     * through its placement's event factory, in the interstitial on the bus. No URL, no click.
     */
    private void onTap() {
        FeedAdManager manager = FeedAdManager.getInstance();
        // The tap counts only when this view is the manager's current view; otherwise ad stays
        // null and nothing happens.
        LoadedAd ad = manager.currentView.getValue() == view ? manager.player.adItem : null;
        String url = ad == null ? null : ad.info.getClickThrough();
        if (url == null) {
            return;
        }
        // In-feed views report through the delegate of their placement id. Other views report an
        // opened event and then a ClickthroughEvent with the current progress, which is 0/0 when
        // there is none.
        if (view instanceof AdComponentView) {
            manager.service.delegates.get(view.getPlacementId()).tracker.onClickthrough(url, ad.info, ad.getAd());
        } else {
            manager.onOpened(manager.player.adIdSupplier.get());
            ObservableProgress.PlaybackProgress progress = manager.player.progress.getOrDefault(new ObservableProgress.PlaybackProgress(0, 0));
            // The same event as ClickthroughEventFactory's, with the click URL in the ad id position.
            manager.bus.accept(new ClickthroughEvent(url, manager.player.key, ad.getAd(), ad.info, manager.player.creative,
                    progress.position, progress.duration));
        }
        // NEW_TASK is required because the view's context need not be an Activity.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void onVolume(Volume.VolumeState state) {
        // The label names the action: "Mute" while audible, "Sound" otherwise.
        CallbackRunner.run(() -> view.getVolumeToggle().setText(Volume.VolumeState.AUDIBLE == state ? "Mute" : "Sound"));
    }

    private void onOwnUi(Boolean ownUi) {
        CallbackRunner.run(() -> {
            boolean hide = Boolean.TRUE.equals(ownUi);
            // The skip button is hidden on every own-UI change, true or false, and the next
            // progress update decides its visibility again.
            view.getBtnSkip().setVisibility(View.GONE);
            // Force-hide can only be switched on here: true sets it, and false keeps the previous
            // value.
            view.setForceHideVolumeControl(hide || view.isForceHideVolumeControl());
        });
    }

    /**
     * What an ad view offers its delegates.
     */
    public interface ComponentBehaviour extends AdViewConfig {
        Observable<Boolean> getAdHasOWnUI();

        ObservableValue<AdConfigProvider> getAdState();

        Observable<FeedAdMediaPlayer.PlayerState> getPlayerState();

        Observable<ObservableProgress.PlaybackProgress> getProgress();

        Observable<Boolean> getShutterState();

        /**
         * FlagsCalculator treats 0.5 or more as visible, so this is a fraction of the view, not a
         * percentage out of 100.
         */
        float getVisibleAreaPercentage();

        Volume getVolume();

        String getPlacementId();

        void setDisplayConfiguration(AdConfig2 configuration);
    }
}
