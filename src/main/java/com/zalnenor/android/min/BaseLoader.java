/*
 * Abstract factory of ad request tasks that report a loaded ad or an error through the given
 * callbacks; it keeps the reporting event bus for subclasses.
 */
package com.zalnenor.android.min;

import android.content.Context;

/**
 * Makes ad loaders for one kind of ad request.
 */
public abstract class BaseLoader {
    public final EventBus reportingCallback;

    public BaseLoader(Context context, RequestClient requestClient, Provider requestOptions, BiMapper responseFactory, EventBus reportingCallback) {
        this.reportingCallback = reportingCallback;
    }

    public abstract AdRequestTask createLoader(Callback<LoadedAd> callback, Callback<NativeAdError> errorHandler);
}
