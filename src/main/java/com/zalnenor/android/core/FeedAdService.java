/*
 * Drives in-feed ad views: each view reports its visible area, which on the first report for a
 * placement id creates that placement's RequestDelegate and starts its ad request on the manager's
 * executor. After each report the view with the largest ratio becomes the main view and the
 * manager's currentView, and play decides whether the shared player loads, resumes or pauses for
 * the reporting placement. State is the delegate map, the weakly held ratios and the delegate last
 * loaded into the player.
 */
package com.zalnenor.android.core;

import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.min.AdComponentView;
import com.zalnenor.android.min.AdRequestTask;
import com.zalnenor.android.min.AdSession;
import com.zalnenor.android.min.BiMapper;
import com.zalnenor.android.min.Callback;
import com.zalnenor.android.min.DefaultProgressState;
import com.zalnenor.android.min.FeedAdMediaPlayer;
import com.zalnenor.android.min.FlagsCalculator;
import com.zalnenor.android.min.ImmutableSessionState;
import com.zalnenor.android.min.LoadedAd;
import com.zalnenor.android.min.NativeAdError;
import com.zalnenor.android.min.NativeAdLoaderFactory;
import com.zalnenor.android.min.ObservableValue;
import com.zalnenor.android.min.OmSessionStarter;
import com.zalnenor.android.min.PlayerState;
import com.zalnenor.android.min.RequestClient;
import com.zalnenor.android.min.RequestDelegate;
import com.zalnenor.android.min.SessionRegistry;
import com.zalnenor.android.min.SharedVolume;
import com.zalnenor.android.min.VastResolver;
import com.zalnenor.android.min.ViewRegistry;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Runs the in-feed placements: one request per placement id, made when its first view shows up;
 * the most visible view plays the ad while it is visible.
 */
public final class FeedAdService {
    /**
     * Set by start, which FeedAdManager.init calls last.
     */
    public boolean started;
    public final FeedAdManager manager;
    public final Map<String, RequestDelegate> delegates = new HashMap<>();
    /**
     * Weak keys let views that are gone drop out of the ranking without explicit removal.
     */
    public final Map<AdComponentView, Float> visibleAreas = new WeakHashMap<>();
    /**
     * Delegate whose ad was last loaded into the shared player; compared by identity in play.
     */
    private RequestDelegate playing;

    public FeedAdService(FeedAdManager manager) {
        this.manager = manager;
    }

    public void start() {
        started = true;
        // The pending view is taken once and cleared, so a later start does not replay it.
        AdComponentView pending = manager.pendingComponent == null ? null : manager.pendingComponent.get();
        manager.pendingComponent = null;
        if (pending != null) {
            updateVisibleArea(pending, pending.getVisibleAreaPercentage());
        }
    }

    @SuppressWarnings("unchecked")
    public void updateVisibleArea(AdComponentView view, float ratio) {
        // Recorded first so the new ratio takes part in this call's ranking.
        visibleAreas.put(view, ratio);
        String placementId = view.getPlacementId();
        RequestDelegate delegate = delegates.get(placementId);
        // First report for this placement: register a session in REQUESTING state and start its
        // request; later views with the same id share this delegate and its request.
        if (delegate == null) {
            String sessionKey = UUID.randomUUID().toString();
            SessionRegistry.getInstance().sessions.put(sessionKey,
                    new ImmutableSessionState(sessionKey, placementId, null, null, PlayerState.REQUESTING, new HashMap<>()));
            NativeAdLoaderFactory factory = new NativeAdLoaderFactory(manager.context, RequestClient.AdTypeUnknown,
                    new VastResolver(manager.bus, manager.queryParser::parse), response -> response, RequestOptions::new,
                    manager.bus, () -> manager.options);
            Callback<NativeAdError> onError = error -> manager.listener.onError(placementId, error);
            delegate = new RequestDelegate(new ObservableValue<>(new AdSession()), placementId, sessionKey, manager.player,
                    manager.bus, onError, (BiMapper<Callback<LoadedAd>, Callback<NativeAdError>, AdRequestTask>) factory::createLoader,
                    SharedVolume.getInstance(), new OmSessionStarter(), DefaultProgressState.getInstance(), new FlagsCalculator(),
                    tag -> (url, context) -> new URI(url), 0, view);
            delegates.put(placementId, delegate);
            manager.listener.reset();
            delegate.pipeline.executeOnExecutor(manager.executor, new AdRequestTask.RequestParams(placementId));
        }
        // Each report, new placement or not, is forwarded to the delegate.
        delegate.onViewUpdated(view);
        AdComponentView main = null;
        float best = 0f;
        // Only a strictly larger ratio wins, so ratios of 0 or less never do and main can stay
        // null; ties keep the first entry in the map's order, e.g. ratios 0.3, 0.8 and 0.8 select
        // whichever 0.8 comes first.
        for (Map.Entry<AdComponentView, Float> entry : visibleAreas.entrySet()) {
            if (entry.getKey() != null && entry.getValue() > best) {
                main = entry.getKey();
                best = entry.getValue();
            }
        }
        // Only a change of main view updates the registry and currentView and calls
        // onBecomeMainView, so repeated reports from the same main view do nothing here.
        if (main != null && ViewRegistry.getInstance().current.get() != main) {
            ViewRegistry.getInstance().current.set(main);
            manager.currentView.setValue(main);
            main.onBecomeMainView();
        }
        // Run for the reporting view's delegate, not the main view's.
        play(delegate);
    }

    public void play(RequestDelegate delegate) {
        FeedAdMediaPlayer player = manager.player;
        LoadedAd ad = delegate.getAdResponse();
        Object state = player.getState().getValue();
        // Nothing happens until the delegate has an ad response.
        if (ad == null) {
            return;
        }
        // A visible delegate's ad is loaded only if the player is idle in INITIALIZED, COMPLETED
        // or STOPPED and is not already on this delegate; other states leave the player alone.
        if (delegate.visible && playing != delegate && (state == FeedAdMediaPlayer.PlayerState.INITIALIZED
                || state == FeedAdMediaPlayer.PlayerState.COMPLETED || state == FeedAdMediaPlayer.PlayerState.STOPPED)) {
            playing = delegate;
            player.load(delegate.placementId::get, ad, delegate.sessionKey, () -> player.finishPlayback(false));
        } else if (delegate.visible && playing == delegate && state == FeedAdMediaPlayer.PlayerState.PAUSED) {
            player.start();
        } else if (!delegate.visible && playing == delegate && state == FeedAdMediaPlayer.PlayerState.PLAYING) {
            player.pause();
        }
    }
}
