/*
 * Builds NativeAdLoader request tasks. The context, request client, response factory, tag-response
 * mapper and option providers are fixed at construction. Each createLoader call combines them with
 * the executor, session store, query parser and device info read from the FeedAdManager singleton
 * at that moment, so every loader is a fresh object wired to the current shared services.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.core.FeedAdManager;
import com.zalnenor.proto.Tags;


public final class NativeAdLoaderFactory extends BaseLoader {
    public final BiMapper<Tags.GetNativeTagResponse, AdRequestTask.RequestParams, AdResult> responseFactory;
    public final Mapper<Tags.GetNativeTagResponse, Tags.GetNativeTagResponse> mapper;
    public final RequestClient requestClient;
    public final Context context;
    public final Provider<RequestOptions> requestOptions;
    public final Provider<FeedAdSdkOptions> sdkOptions;

    /**
     * The BiMapper, Mapper and Provider parameters are raw, so assigning them to the generic
     * fields is unchecked. A wrong type argument only shows up as a ClassCastException when the
     * value is used.
     */
    public NativeAdLoaderFactory(Context context,
                          RequestClient requestClient,
                          BiMapper responseFactory,
                          Mapper mapper,
                          Provider requestOptions,
                          EventBus reportingCallback,
                          Provider sdkOptions) {
        // The base class receives the shared collaborators too; the fields here keep the same
        // references for createLoader.
        super(context, requestClient, requestOptions, responseFactory, reportingCallback);
        this.context = context;
        this.requestClient = requestClient;
        this.responseFactory = responseFactory;
        this.mapper = mapper;
        this.requestOptions = requestOptions;
        this.sdkOptions = sdkOptions;
    }

    @Override
    public final AdRequestTask createLoader(
            Callback<LoadedAd> callback,
            Callback<NativeAdError> errorHandler
    ) {
        // The singleton is looked up anew for each argument. The query parser is passed as a
        // method reference bound to the parser instance present at this call.
        return new NativeAdLoader(
                context,
                callback,
                errorHandler,
                responseFactory,
                FeedAdManager.getInstance().executor,
                FeedAdManager.getInstance().sessionStore,
                requestClient,
                FeedAdManager.getInstance().queryParser::parse,
                FeedAdManager.getInstance().deviceInfo,
                requestOptions,
                reportingCallback,
                sdkOptions,
                mapper
        );
    }
}
