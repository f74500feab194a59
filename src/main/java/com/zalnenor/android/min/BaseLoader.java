package com.zalnenor.android.min;

import android.content.Context;

/**
 * Makes ad loaders for one kind of ad request.
 */
public abstract class BaseLoader {
    public final ResponseListener reportingCallback;

    public BaseLoader(Context context, RequestClient requestClient, Provider requestOptions, ResponseFactory responseFactory, ResponseListener reportingCallback) {
        this.reportingCallback = reportingCallback;
    }

    public abstract AdRequestTask createLoader(Callback<AdClickHandler> callback, Callback<NativeAdError> errorHandler);
}
