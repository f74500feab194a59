/*
 * Abstract web view for a creative, with JavaScript enabled. load stores the asset and hands it to
 * the subclass's attachSession, and results flow out through the public listener fields that the
 * setters fill. When an AspectRatioMeasurer is set, it decides the measured size instead of
 * WebView's own measuring.
 */
package com.zalnenor.android.min;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that shows a creative and reports through its listeners.
 */
@SuppressLint("ViewConstructor")
public abstract class AdWebView extends WebView {
    public final LoadedAd adContext;
    public Callback<Exception> errorListener;
    public Runnable clickListener;
    public Callback<VideoPlayer> playerListener;
    public Callback<Boolean> flagListener;
    public Callback<AdEventType> eventListener;
    public String pageUrl = null;
    public AdAsset asset;
    public AspectRatioMeasurer measurer;
    /**
     * Reused output for the measurer, with the width at index 0 and the height at index 1, so no
     * array is allocated on each measure pass.
     */
    private final int[] size = new int[2];

    @SuppressWarnings("unchecked")
    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, LoadedAd adContext, Callback errorListener) {
        super(context);
        this.adContext = adContext;
        this.errorListener = errorListener;
        getSettings().setJavaScriptEnabled(true);
    }

    public final void load(AdAsset asset) {
        // Stored before attachSession, so the subclass can read this.asset while attaching.
        this.asset = asset;
        attachSession(asset);
    }

    public abstract void attachSession(AdAsset asset);

    public abstract void release();

    public final void setOnErrorListener(Callback<Exception> listener) {
        this.errorListener = listener;
    }

    public final void setOnLoadedListener(Callback<VideoPlayer> listener) {
        this.playerListener = listener;
    }

    public final void setOnClickOutListener(Runnable listener) {
        this.clickListener = listener;
    }

    public final void setOnVastEventListener(Callback<AdEventType> listener) {
        this.eventListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measurer == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measurer.measure(widthMeasureSpec, heightMeasureSpec, size);
        // onMeasure must end with setMeasuredDimension, here with the size the measurer wrote.
        setMeasuredDimension(size[0], size[1]);
    }
}
