/*
 * WebView that hosts a VPAID ad in two phases. The constructor registers a JavaScript interface
 * named FAVpaidApi and loads the VPAID bridge page, and the first bridge event marks the bridge as
 * ready. initVpaidSession needs both a ready bridge and an attached asset, so whichever of the two
 * arrives last starts it. It then swaps in a WebViewClient that reports load errors and opens
 * links outside the view, and loads the ad through ScriptBridge. Later bridge states either end
 * the ad, report an error, or on status "ready" create a VpaidAdPlayer, which then receives every
 * further state.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.Locale;

public final class VpaidWebView extends AdWebView {
    /**
     * Handed to VpaidAdPlayer as its progress step in milliseconds.
     */
    public final int progressStepMs = 77;
    public final Provider<String> idSupplier;
    public final String tagUrl;
    public final Runnable onComplete;
    public final Volume volume;
    public final Callback<Boolean> muteListener;
    /**
     * Bound to the main looper and shared with the JavaScript callbacks. release removes
     * everything still queued on it.
     */
    public final Handler mainHandler;
    /**
     * Set only by onBridgeLoaded and checked by initVpaidSession.
     */
    public boolean bridgeReady = false;
    public AdCallbacks jsBridge;
    public AdAsset asset;
    public VpaidAdPlayer player;

    public VpaidWebView(Context context, LoadedAd adContext, Callback errorListener, Provider idSupplier, String tagUrl, Runnable onComplete, Volume volume, Callback muteListener) {
        super(context, adContext, errorListener);
        this.idSupplier = idSupplier;
        this.tagUrl = tagUrl;
        this.onComplete = onComplete;
        this.volume = volume;
        this.muteListener = muteListener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Called last because setupBridge's error path reads idSupplier and tagUrl, which must
        // already be assigned.
        setupBridge();
    }

    @Override
    public final void attachSession(AdAsset asset) {
        this.asset = asset;
        initVpaidSession();
    }

    public final void initVpaidSession() {
        // Both attachSession and onBridgeLoaded call this. The first of the two returns here, and
        // the second one proceeds.
        if (!this.bridgeReady || this.asset == null) {
            return;
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Callback<Exception> errorListener = VpaidWebView.this.errorListener;
                if (errorListener != null) {
                    errorListener.accept(new VpaidError(description, VpaidWebView.this.idSupplier.get(), VpaidWebView.this.tagUrl, VpaidWebView.this.adContext.getAd()));
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Runnable clickListener = VpaidWebView.this.clickListener;
                if (clickListener != null) {
                    clickListener.run();
                }
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an
                    // activity. A failure to open the link is ignored.
                    VpaidWebView.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ignored) {
                }
                return true;
            }
        });
        final AdCallbacks callbacks = this.jsBridge;
        // Without a JavaScript bridge object no session callbacks can arrive, so an error is
        // reported when a listener exists and setup stops.
        if (callbacks == null) {
            Callback<Exception> errorListener = this.errorListener;
            if (errorListener != null) {
                errorListener.accept(new NativeAdError("no jsToNative bridge", null, this.idSupplier.get(), this.tagUrl));
                return;
            }
            return;
        }
        final ScriptBridge bridge = new ScriptBridge(this);
        // Rewires the bridge from the one-shot load handler to the session handler, sharing this
        // view's error listener.
        callbacks.errorListener = this.errorListener;
        callbacks.onBridgeEvent = state -> VpaidWebView.this.handleBridgeEvent(callbacks, bridge, state);
        String adParameters = adContext.info.getAdParameters();
        String content = this.asset.getUri().toString();
        // Missing ad parameters are passed as an empty string so the load call always gets a
        // value.
        if (adParameters == null) {
            adParameters = "";
        }
        // Loads the asset URI with the VPAID timeout taken from the ad's tag.
        bridge.loadEncodedHtml(content, this.adContext.getAd().getTag().getVpaidTimeout(), adParameters);
    }

    public final void setupBridge() {
        this.jsBridge = new AdCallbacks(this.mainHandler);
        // The bridge page's JavaScript reaches jsBridge through the global name FAVpaidApi.
        addJavascriptInterface(this.jsBridge, "FAVpaidApi");
        // This client only reports errors while loading the bridge page. initVpaidSession later
        // replaces it.
        setWebViewClient(new WebViewClient() {
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Callback<Exception> errorListener = VpaidWebView.this.errorListener;
                if (errorListener != null) {
                    errorListener.accept(new IOException(String.format(Locale.getDefault(), "Failed loading VPAID Bridge: %s (%d) (%s)", description, errorCode, failingUrl)));
                }
            }
        });
        String vpaidBridgeUrl = adContext.getAd().getVpaidBridgeUrl();
        // Without a bridge URL nothing is loaded and bridgeReady stays false, so initVpaidSession
        // never gets past its guard.
        if (vpaidBridgeUrl == null) {
            Callback<Exception> errorListener = this.errorListener;
            if (errorListener != null) {
                errorListener.accept(new NativeAdError("no VPAID Bridge set for VPAID tag", null, this.idSupplier.get(), this.tagUrl));
                return;
            }
            return;
        }
        // One-shot handler. The first bridge event marks the bridge loaded.
        this.jsBridge.onBridgeEvent = state -> VpaidWebView.this.onBridgeLoaded(state);
        loadUrl(vpaidBridgeUrl);
    }

    private void onBridgeLoaded(PlaybackState state) {
        // Clears the load handler before marking the bridge ready. initVpaidSession then installs
        // the session handler.
        this.jsBridge.onBridgeEvent = null;
        this.bridgeReady = true;
        initVpaidSession();
    }

    private void handleBridgeEvent(AdCallbacks callbacks, ScriptBridge bridge, PlaybackState state) {
        // Once the player exists, the bridge states are its own.
        if (this.player != null) {
            this.player.applyState(state);
            return;
        }
        Callback<Boolean> listener = this.flagListener;
        boolean finishHandled = false;
        // The ad counts as ended when position reaches a positive duration or the state is
        // stopped. For example, duration 30 and position 30 with no error sends state.playing to
        // the flag listener.
        if (((state.duration > 0 && state.position >= state.duration) || state.stopped) && TextUtils.isEmpty(state.error)) {
            listener.accept(state.playing);
            finishHandled = true;
        }
        Callback<String> reportErrorCallback = s -> VpaidWebView.this.reportError(s);
        boolean errorHandled = false;
        // Same end condition, but with an error text, which is reported as a VpaidError.
        if (((state.duration > 0 && state.position >= state.duration) || state.stopped) && !TextUtils.isEmpty(state.error)) {
            reportErrorCallback.accept(state.error);
            errorHandled = true;
        }
        // A player is created only for status "ready" when neither end case applied, and it starts
        // from that state. From then on the check at the top routes every state to it.
        if (!finishHandled && !errorHandled && "ready".equals(state.status)) {
            VpaidAdPlayer vpaidAdPlayer = this.player = new VpaidAdPlayer(getContext(), callbacks, bridge, this.adContext, this.progressStepMs, this.idSupplier, this.tagUrl, this.errorListener, this.flagListener, this.clickListener, this.onComplete, this.volume, this.muteListener, this::onAdEvent, state);
            Callback<VideoPlayer> playerCallback = this.playerListener;
            if (playerCallback != null) {
                playerCallback.accept(vpaidAdPlayer);
            }
        }
    }

    /**
     * Maps the VPAID user event names to AdEventType values. Unknown names are ignored, and
     * nothing is sent when there is no event listener.
     */
    public final void onAdEvent(String event) {
        if (eventListener == null) {
            return;
        }
        switch (event) {
            case "AdUserClose":
                eventListener.accept(AdEventType.close);
                return;
            case "AdUserAcceptInvitation":
                eventListener.accept(AdEventType.acceptInvitation);
                return;
            case "AdUserMinimize":
                eventListener.accept(AdEventType.collapse);
                return;
            case "AdInteraction":
                eventListener.accept(AdEventType.otherAdInteraction);
                return;
            default:
                return;
        }
    }

    private void reportError(String msg) {
        Callback<Exception> errorListener = this.errorListener;
        if (errorListener != null) {
            errorListener.accept(new VpaidError(msg, this.idSupplier.get(), this.tagUrl, this.adContext.getAd()));
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without hardware acceleration an error is reported, but the view stays attached.
        if (!isHardwareAccelerated()) {
            Callback<Exception> errorListener = this.errorListener;
            if (errorListener != null) {
                errorListener.accept(new VpaidError("VPAID cannot play without hardware acceleration", this.idSupplier.get(), this.tagUrl, this.adContext.getAd()));
            }
        }
    }

    @Override
    public final void release() {
        // Detaches every listener from the JavaScript callbacks so that late calls from the page
        // reach nothing, then drops queued main-thread work. destroy comes last, and after it the
        // WebView can no longer be used.
        AdCallbacks callbacks = this.jsBridge;
        if (callbacks != null) {
            callbacks.onBridgeEvent = null;
            callbacks.eventListener = null;
            callbacks.errorListener = null;
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        destroy();
    }
}
