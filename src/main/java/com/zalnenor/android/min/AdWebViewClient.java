/*
 * WebViewClient that reports page load, load errors and link clicks back through listener fields
 * on the AdWebView2. When the page finishes, the view is marked loaded. If a player listener is
 * set, a new AdPage built from the loaded ad and the callbacks is stored on the view and handed to
 * that listener. Navigation after loading opens in an outside activity.
 */
package com.zalnenor.android.min;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

public final class AdWebViewClient extends WebViewClient {
    public final AdWebView2 adView;
    public final LoadedAd loadedAd;
    public final Callback pageCallback;
    /**
     * Fixed value passed to every AdPage this client creates.
     */
    public final int progressStepMs = 77;
    public final Runnable onComplete;

    public AdWebViewClient(AdWebView2 adView, LoadedAd loadedAd, Callback pageCallback, Runnable onComplete) {
        this.loadedAd = loadedAd;
        this.adView = adView;
        this.pageCallback = pageCallback;
        this.onComplete = onComplete;
    }

    @Override
    public final void onPageFinished(WebView view, final String url) {
        // The view is marked loaded even without a player listener, so later navigation is treated
        // as a click in both cases.
        adView.loaded = true;
        if (adView.playerListener != null) {
            adView.loader = new AdPage(loadedAd, pageCallback, progressStepMs, onComplete);
            adView.playerListener.accept(adView.loader);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (adView.errorListener != null) {
            adView.errorListener.accept(new IOException(description + ": " + errorCode));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Before loading finishes, returning false lets the WebView navigate itself. After
        // loading, the click listener runs and the url opens in a new task. If anything throws,
        // false is returned and the WebView loads the url instead.
        if ( adView.loaded ) {
            try {
                if (adView.clickListener != null) {
                    adView.clickListener.run();
                }

                adView.getContext().startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );
                return true;
            } catch (Exception ignore) {}
            return false;
        } else {
            return false;
        }
    }
}
