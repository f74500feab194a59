/*
 * Presents a web-rendered ad creative. prepare builds a VPAID or a plain ad web view for the
 * asset, wires its callbacks, sizes it with an AspectRatioMeasurer bounded by the screen, loads
 * it, and attaches it if a container is already known. Load and error callbacks go through the
 * generation token passed to prepare. A load stores the VideoPlayer that backs play, pause, stop,
 * volume, duration and position. An error releases the view and the player, is wrapped as a
 * NativeAdError when needed, and is reported for sampled responses before it reaches the caller.
 * prepare and setContainer both attach through attachWebView, which moves the view out of any old
 * parent.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.min.CancelTokenFactory.GenerationToken;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class WebViewAdPresenter extends BaseAdPresenter {
    public final Volume volumeController;
    public final Runnable onComplete;
    public final Callback<TrackingEvent2> trackingListener;
    public final Runnable clickOutHandler;
    public final Observable<AdContainer> containerProvider;
    public final Callback<Boolean> muteListener;
    public final Runnable onPlaybackStarted;
    public AdWebView webView;
    /**
     * Null until the web view reports it loaded, and set back to null by release; readers copy it
     * to a local first.
     */
    public VideoPlayer player;

    public WebViewAdPresenter(Context context,
                       AdAsset resource,
                       Volume volumeController,
                       LoadedAd adInfo,
                       Observable containerProvider,
                       Callback errorListener,
                       Callback loadListener,
                       Callback finishListener,
                       Callback trackingListener,
                       Callback muteListener,
                       Provider idProvider,
                       Runnable clickOutHandler,
                       Runnable onComplete,
                       Runnable onPlaybackStarted,
                       String requestId) {
        super(context, adInfo, resource, idProvider, requestId, errorListener, loadListener, finishListener);
        this.containerProvider = containerProvider;
        this.trackingListener = trackingListener;
        this.clickOutHandler = clickOutHandler;
        this.onComplete = onComplete;
        this.volumeController = volumeController;
        this.muteListener = muteListener;
        this.onPlaybackStarted = onPlaybackStarted;
    }

    @Override
    public final void prepare(CancelTokenFactory.GenerationToken tokenCreator, Runnable loadedRunnable, Callback errorConsumer) {
        // Captured before the view is built so error reports carry the tag URL.
        final String tagUrl = asset.getOriginalUrl();
        // Matches the exact string VPAID only; any other framework value, including null, gets
        // AdWebView2.
        if ("VPAID".equals(asset.getApiFramework())) {
            webView = new VpaidWebView(context, loadedAd, errorSink, adIdSupplier, creativeId, onComplete, volumeController, muteListener);
        } else {
            webView = new AdWebView2(context, loadedAd, errorSink, onComplete);
        }
        // Errors and loads only act through the token's runIfActive.
        webView.setOnErrorListener(error -> dispatchError(tokenCreator, tagUrl, errorConsumer, error));
        webView.setOnLoadedListener(loaded -> dispatchLoaded(tokenCreator, loadedRunnable, loaded));
        webView.setOnClickOutListener(clickOutHandler);
        webView.setOnVastEventListener(this::reportEvent);
        // Playing flags from the web view go straight to the base class's playingSink.
        webView.flagListener = playingSink;
        final Map<String, String> headerOverrideList = loadedAd.getAd().getTag().getConfig().getHeaderOverridesMap();

        // The load event is sent only when the response is sampled for reporting.
        if (loadedAd.getAd().getReportingShouldSample()) {
            trackingListener.accept(new AdLoadEvent(adIdSupplier.get(), creativeId, loadedAd.getAd(), headerOverrideList, asset));
        }

        webView.asset = asset;
        // Asset width and height are in dp and are converted to pixels with the system display
        // metrics, truncated by the int cast; e.g. 320 dp at density 2.0 gives 640 px. Scalable
        // maps to expandToFill, and the screen's pixel size caps both axes.
        final Resources resources = Resources.getSystem();
        // the screen size is the upper bound for the measured size
        webView.measurer = new AspectRatioMeasurer(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        asset.getWidth(), resources.getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        asset.getHeight(), resources.getDisplayMetrics()),
                asset.isScalable(), asset.isMaintainAspectRatio(),
                resources.getDisplayMetrics().widthPixels,
                resources.getDisplayMetrics().heightPixels);
        // Loading starts only after every listener and the measurer are set, so callbacks fired
        // during loading already find them.
        webView.load(asset);

        // If no container exists yet, setContainer adds the web view later.
        final AdContainer container = containerProvider.getValue();
        // With no container yet the view stays unattached until setContainer is called.
        if (container != null) {
            ViewGroup rendererContainer = container.getRendererContainer();
            attachWebView(rendererContainer);
        }
    }

    private void dispatchError(final GenerationToken token,
                               final String url,
                               final Callback errorConsumer,
                               final Exception error) {
        token.runIfActive(() -> handleError(error, url, errorConsumer));
    }

    private void handleError(Exception error, String url, Callback errorConsumer) {
        // The web view and player are released before the error is wrapped or reported.
        release();
        final NativeAdError exceptionToReport;
        if (!(error instanceof NativeAdError)) {
            // Any other exception is wrapped together with the tag URL, the ids, the ad, the URLs
            // of its error tracking entries and a fixed code of 405. Checks.mapOrDefault applies
            // toUrls to those entries and falls back to an empty list.
            exceptionToReport = new WrappedVastError(
                    error,
                    url,
                    adIdSupplier.get(),
                    creativeId,
                    loadedAd.getAd(),
                    Checks.mapOrDefault((List) loadedAd.info.getEventUrls().get(AdEventType.error),
                            WebViewAdPresenter::toUrls, Collections.emptyList()),
                    405);
        } else {
            // A NativeAdError is passed on unchanged.
            exceptionToReport = (NativeAdError) error;
        }
        if (loadedAd.getAd().getReportingShouldSample()) {
            // if eligible for remote reporting, send encountered error back to reporting backend
            trackingListener.accept(new AdErrorEvent(adIdSupplier.get(), creativeId, loadedAd.getAd(), asset, exceptionToReport, exceptionToReport.getReason()));
        }
        // The caller receives the error whether or not it was reported.
        errorConsumer.accept(exceptionToReport);
    }

    // maps the tracking entries to their urls
    public static List toUrls(List list) {
        // Maps each entry through getUrl and returns the items of the filtered list.
        return FilteredList.of(list).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
    }

    private void dispatchLoaded(final GenerationToken token, final Runnable loadConsumer, final VideoPlayer player) {
        token.runIfActive(() -> onPlayerReady(player, loadConsumer));
    }

    private void onPlayerReady(VideoPlayer data, Runnable loadConsumer) {
        // Stored before the loading flag is cleared and the consumer runs, so code run by
        // loadConsumer can already play.
        player = data;
        loadingSink.accept(false);
        loadConsumer.run();
    }

    private void reportEvent(final AdEventType eventType) {
        // Duration and position are read at the moment of the event; before a load they fall back
        // to the ad info's duration and 0.
        trackingListener.accept(new AdEventMessage(adIdSupplier.get(), creativeId, loadedAd.getAd(), eventType, loadedAd.info, asset, getDuration(), getPosition(), false));
    }

    /**
     * Ignored: the ad renders inside the web view.
     */
    @Override
    public final void setSurface(SurfaceHolder holder) {
    }

    @Override
    public final void pause() {
        Checks.ifPresent(VideoPlayer::pause, player);
    }

    @Override
    public final void play() {
        Checks.ifPresent(VideoPlayer::start, player);
        // Runs even when no player has loaded yet.
        onPlaybackStarted.run();
    }

    @Override
    public final void stop() {
        Checks.ifPresent(VideoPlayer::stop, player);
    }

    @Override
    public final void release() {
        // The view is detached and released first; the player is then released and cleared, so
        // later commands and getters fall back.
        Checks.ifPresent(this::detachWebView, webView);

        Checks.ifPresent(VideoPlayer::release, player);
        player = null;
    }

    @Override
    public final void setVolume(Volume.VolumeState newState) {
        // Read once, so a release between the check and the call cannot turn it into null.
        VideoPlayer vp = player;
        if (vp != null) {
            vp.onVolumeChanged(newState);
        }
    }

    @Override
    public final void setContainer(AdContainer container) {
        // The container's volume control is always hidden for this presenter.
        container.setForceHideVolumeControl(true);

        final ViewGroup rendererContainer = container.getRendererContainer();
        attachWebView(rendererContainer);
    }

    private void attachWebView(ViewGroup rendererContainer) {
        if (webView != null) {
            boolean add = true;
            final ViewParent parent = webView.getParent();
            // Only ViewGroup parents can be detached here; with no parent the view is added
            // directly.
            if (parent instanceof ViewGroup) {
                try {
                    ((ViewGroup) parent).removeView(webView);
                } catch (Throwable t) {
                    // Android's addView throws for a view that still has a parent, so a failed
                    // removal that leaves it attached is reported and the add is skipped.
                    if (webView.getParent() != null) {
                        // still attached to the old parent, so it can't be added here
                        errorSink.accept(new DetachError("could not detach webview from parent", t, adIdSupplier.get(), creativeId));
                        add = false;
                    }
                }
            }
            if (add) {
                rendererContainer.addView(webView);

                // center the web view in the container
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                // addView without params gives the view its container's default params, so
                // centering applies only inside a FrameLayout.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
                    flp.gravity = Gravity.CENTER;
                    webView.setLayoutParams(flp);
                }

                // Puts the web view above any sibling views in the container.
                webView.bringToFront();
            }
        }
    }

    private void detachWebView(AdWebView webView) {
        final ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            try {
                ((ViewGroup) parent).removeView(webView);
            } catch (Throwable t) {
                // A failed removal is reported only if the view is still attached; the web view is
                // released either way.
                if (webView.getParent() != null) {
                    errorSink.accept(new DetachError("could not detach webview from parent", t, adIdSupplier.get(), creativeId));
                }
            }
        }
        webView.release();
    }

    @Override
    public final int getDuration() {
        final VideoPlayer player = this.player;
        if (player != null) {
            return player.getDuration();
        }
        // Before a load the ad info's duration is used, truncated to int.
        return (int) loadedAd.info.getDuration();
    }

    @Override
    public final int getPosition() {
        final VideoPlayer player = this.player;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }
}
