/*
 * Wraps an interstitial ad request and turns its standalone load callback into a presenter handed
 * to the app's listener. Cancelling sets a flag so a load that arrives later is dropped, and
 * errors reach the app through a guard that forwards them only while its gate is enabled. The
 * presenter reports its close through closePresenter, which may cancel the request before the
 * presenter is dismissed.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.view.View;

import com.zalnenor.android.AdViewConfig;
import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.InterstitialAd;
import com.zalnenor.android.InterstitialAdPresenter;
import com.zalnenor.android.InterstitialAdRequestListener;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.android.StandaloneAdViewFactory;

public final class InterstitialAdRequest2 implements InterstitialAd, StandaloneAdRequestListener {
    public final ListenerGuard listener;
    public final InterstitialAdRequest request;
    public boolean cancelled;
    public InterstitialPresenter<?> presenter;

    public InterstitialAdRequest2(Context context, String placementId, CooldownChecker cooldownChecker, InterstitialAdRequestListener interstitialListener, RequestOptions options, FeedAdSdkOptions feedAdSdkOptions) {
        // ListenerGuard ignores the int argument; both of its constructors end up the same.
        listener = new ListenerGuard(interstitialListener, 0);
        // The request gets this object as its listener, so its results come back through
        // onAdLoaded and onError below.
        request = new InterstitialAdRequest(context.getApplicationContext(), placementId, cooldownChecker, this, options, feedAdSdkOptions);
        cancelled = false;
        presenter = null;
    }

    /**
     * Called by the presenter when it closes. When instantly is true, the pending request is
     * cancelled before the presenter is dismissed.
     */
    public final void closePresenter(boolean instantly) {
        if (instantly) {
            // Cancelling first marks the request cancelled, so a load still in flight is ignored
            // instead of creating a new presenter.
            cancel();
        }
        // presenter stays null until an ad has loaded.
        Checks.ifPresent(InterstitialPresenter::dismiss, presenter);
    }

    @Override
    public final void cancel() {
        cancelled = true;
        request.cancel();
    }

    @Override
    public final <T extends View & AdViewConfig> void onAdLoaded(StandaloneAdViewFactory<T> viewFactory) {
        if (cancelled) {
            return;
        }
        // closePresenter receives the presenter's Boolean close flag as its instantly argument.
        final InterstitialPresenter<T> pres = new InterstitialPresenter<>(viewFactory, this::closePresenter);
        presenter = pres;
        listener.onAdLoaded(pres);
    }

    @Override
    public final void onError(FeedAdError error) {
        // The error is passed to the guard, which may drop it, before any existing presenter is
        // dismissed.
        listener.onError(error);
        if (presenter != null) {
            presenter.dismiss();
        }
    }

    public static final class ListenerGuard implements InterstitialAdRequestListener {
        /**
         * The gate created here decides whether errors are forwarded; onError reads it under this
         * object's monitor.
         */
        public final GatedConsumer lock = GatedConsumer.createOnce();
        public final InterstitialAdRequestListener listener;

        public ListenerGuard(InterstitialAdRequestListener subject, int i) {
            this(subject);
        }

        public ListenerGuard(InterstitialAdRequestListener subject) {
            this.listener = subject;
        }

        private void notifyError(FeedAdError error) {
            listener.onError(error);
        }

        @Override
        public final void onAdLoaded(InterstitialAdPresenter presenter) {
            // Loads are forwarded without consulting the gate.
            listener.onAdLoaded(presenter);
        }

        @Override
        public final void onError(FeedAdError error) {
            GatedConsumer lock = this.lock;
            Runnable runnable = () -> this.notifyError(error);
            // errors are only forwarded while the gate is still enabled
            synchronized (lock) {
                if (lock.gate.get().booleanValue()) {
                    runnable.run();
                }
            }
        }
    }
}
