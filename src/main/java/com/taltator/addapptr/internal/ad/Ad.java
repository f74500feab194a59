/*
 * Gives every network adapter a shared load protocol: load records the activity and targeting,
 * marks the adapter as loading and hands over to the subclass's startLoading. Subclasses report
 * results and user interactions through the protected notifiers, each of which posts to a
 * main-thread Handler, so listeners run on the main thread. Load answers pass only while the
 * loading flag is set, so the first answer wins. Interaction notices pass only while an
 * InteractionListener is set.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taltator.addapptr.AATKitNetworkImpression;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.internal.AdCollapsableBannerLoader;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.TargetingInformation;

/**
 * Base of every network adapter. The loader sets the config, then calls load; the adapter answers
 * through the notifiers, which post to the main thread.
 */
public abstract class Ad {

    /**
     * Receives what happens after a load, such as clicks, shows, rewards and impressions; unload
     * drops it unless a subclass keeps it.
     */
    public interface InteractionListener {
        void onAdClicked(Ad ad);

        void onIncentiveEarned(AATKitReward reward);

        void onAdShown(Ad ad);

        void onAdNetworkImpression(Ad ad, AATKitNetworkImpression impression);

        void onAdViewableImpression(Ad ad);

        void onPauseForAd();

        void fallbackOnAdDismissed();

        void onEmptyAdShown();
    }

    public interface ExpirationListener {
        void onAdExpired();
    }

    /**
     * Receives the single answer to a load; AdLoader implements it.
     */
    public interface LoadListener {
        void onAdLoaded(Ad ad);

        void onAdFailedToLoad(Ad ad, String reason);
    }

    /**
     * Static, so one setting applies to every adapter; subclasses read it through isMuteVideoAds.
     */
    private static boolean muteVideoAds;

    /**
     * Bound to the main looper, so posted notices run on the main thread whatever thread the
     * network SDK calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdConfig config;
    private Activity activity;
    private TargetingInformation targetingInformation;
    private LoadListener loadListener;
    private InteractionListener interactionListener;
    /**
     * True from load until the first posted load answer runs, a refused load, or unload.
     */
    private boolean loading;

    public static void setMuteVideoAds(boolean mute) {
        muteVideoAds = mute;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Returns whether the load was started. On false, answers this call already posted are
     * dropped.
     */
    public final boolean load(Activity activity, BannerSize size, TargetingInformation targeting,
                              AdCollapsableBannerLoader.CollapsiblePosition position) {
        // Stored before startLoading so that subclasses can read them through getActivity and
        // getTargetingInformation while starting.
        this.activity = activity;
        this.targetingInformation = targeting;
        loading = true;
        // setConfig must have run before load, since the ad id is read from config here.
        boolean started = startLoading(activity, config.getAdId(), size, position);
        if (!started) {
            loading = false;
        }
        return started;
    }

    abstract boolean startLoading(Activity activity, String adId, BannerSize size,
                                  AdCollapsableBannerLoader.CollapsiblePosition position);

    public final void unload() {
        // The hook is asked before unloadInternal runs, so its answer reflects the adapter's state
        // before teardown.
        boolean clearListener = shouldClearInteractionListener();
        loading = false;
        unloadInternal();
        // Interaction notices already posted but not yet run then find no listener and are
        // dropped.
        if (clearListener) {
            interactionListener = null;
        }
    }

    protected boolean shouldClearInteractionListener() {
        return true;
    }

    protected abstract void unloadInternal();

    /**
     * Does nothing here; adapters may override it.
     */
    public void pause() {
    }

    public void resume(Activity activity) {
        // Keeps the new activity for later getActivity calls.
        this.activity = activity;
    }

    /**
     * No adapter in this build reports a bid price.
     */
    public double getPrice() {
        return 0;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected TargetingInformation getTargetingInformation() {
        return targetingInformation;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected boolean isMuteVideoAds() {
        return muteVideoAds;
    }

    protected void notifyListenerThatAdWasLoaded() {
        // The flag is checked when the post runs, not when it is made, so a second answer, or one
        // that arrives after unload, is discarded.
        handler.post(() -> {
            if (loading) {
                loading = false;
                if (loadListener != null) {
                    loadListener.onAdLoaded(this);
                }
            }
        });
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        handler.post(() -> {
            if (loading) {
                loading = false;
                if (loadListener != null) {
                    loadListener.onAdFailedToLoad(this, reason);
                }
            }
        });
    }

    /**
     * Interaction notices ignore the loading flag; they depend only on whether a listener is set
     * when the post runs.
     */
    protected void notifyListenerThatAdWasClicked() {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(this);
            }
        });
    }

    protected void notifyListenerThatAdIsShown() {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdShown(this);
            }
        });
    }

    protected void notifyListenerPauseForAd() {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onPauseForAd();
            }
        });
    }

    protected void notifyListenerThatUserEarnedIncentive(AATKitReward reward) {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onIncentiveEarned(reward);
            }
        });
    }

    protected void notifyListenerNetworkImpression(AATKitNetworkImpression impression) {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdNetworkImpression(this, impression);
            }
        });
    }

    protected void fallbackNotifyListenerThatAdWasDismissed() {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.fallbackOnAdDismissed();
            }
        });
    }
}
