/*
 * Fetches one native tag for a placement with a NativeTagFetcher, runs it through the mapper and
 * then the response factory in doInBackground, and in onPostExecute hands the result's ad to
 * callback or its error to errorHandler. No exception escapes the background step. Each failure
 * becomes an AdResult holding an error keyed by placement id and the session id read at the start.
 * Most collaborators are passed straight on to the fetcher.
 */
package com.zalnenor.android.min;

import android.content.Context;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.proto.Tags;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Loads one ad: the tag from the ad server in the background, then what the response factory
 * makes of it (the VAST ad); the result goes to the callback or the error handler on the main
 * thread.
 */
public final class NativeAdLoader extends AdRequestTask {
    public final Context context;
    public final Callback<LoadedAd> callback;
    public final Callback<NativeAdError> errorHandler;
    public final BiMapper<Tags.GetNativeTagResponse, RequestParams, AdResult> responseFactory;
    public final Executor executor;
    public final IdentityStore sessionStore;
    public final RequestClient requestClient;
    public final Mapper<String, Map> queryParser;
    public final DeviceInfo deviceInfo;
    public final Provider<RequestOptions> requestOptions;
    public final EventBus reportingCallback;
    public final Provider<FeedAdSdkOptions> sdkOptions;
    public final Mapper<Tags.GetNativeTagResponse, Tags.GetNativeTagResponse> mapper;

    public NativeAdLoader(Context context, Callback<LoadedAd> callback, Callback<NativeAdError> errorHandler,
                          BiMapper<Tags.GetNativeTagResponse, RequestParams, AdResult> responseFactory,
                          Executor executor, IdentityStore sessionStore, RequestClient requestClient,
                          Mapper<String, Map> queryParser, DeviceInfo deviceInfo, Provider<RequestOptions> requestOptions,
                          EventBus reportingCallback, Provider<FeedAdSdkOptions> sdkOptions,
                          Mapper<Tags.GetNativeTagResponse, Tags.GetNativeTagResponse> mapper) {
        // Storing the application context keeps the loader from holding on to an activity for as
        // long as the request runs.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.errorHandler = errorHandler;
        this.responseFactory = responseFactory;
        this.executor = executor;
        this.sessionStore = sessionStore;
        this.requestClient = requestClient;
        this.queryParser = queryParser;
        this.deviceInfo = deviceInfo;
        this.requestOptions = requestOptions;
        this.reportingCallback = reportingCallback;
        this.sdkOptions = sdkOptions;
        this.mapper = mapper;
    }

    @Override
    protected final AdResult doInBackground(RequestParams... params) {
        // Only the first request is used; any further params are ignored.
        RequestParams request = params[0];
        // This id is read once for the error reports. The fetcher's SessionInfo provider reads the
        // store again each time it is asked.
        String sessionKey = sessionStore.get().getSessionId();
        try {
            NativeTagFetcher fetcher = new NativeTagFetcher(sessionKey, request.placementId,
                    () -> new SessionInfo(sessionStore.get().getSessionId(), deviceInfo.getInstallUuid()),
                    false, deviceInfo, reportingCallback.clientTokenParser, requestClient,
                    () -> reportingCallback.customParameters.getParametersForPlacement(request.placementId),
                    requestOptions, reportingCallback, sdkOptions.get(), null, null);
            // The fetched response goes through the mapper before the factory, so the factory only
            // ever sees the mapped tag.
            Tags.GetNativeTagResponse tag = mapper.apply((Tags.GetNativeTagResponse) fetcher.get());
            return responseFactory.apply(tag, request);
        } catch (RequestException e) {
            // A RequestException whose reason is no connectivity becomes a NoConnectivityError.
            // Any other request failure becomes a plain NativeAdError with code 900.
            return new AdResult(e.getErrorReason() == ErrorReason.ErrorReasonNoConnectivity
                    ? new NoConnectivityError(e, request.placementId, sessionKey)
                    : new NativeAdError("error requesting tag", e, request.placementId, sessionKey));
        } catch (Exception e) {
            // Every other exception is wrapped as well, so onPostExecute always receives a result.
            return new AdResult(new NativeAdError("error requesting tag", e, request.placementId, sessionKey));
        }
    }

    @Override
    protected final void onPostExecute(AdResult result) {
        // A result without an ad goes to the error handler with whatever error it carries.
        if (result.ad != null) {
            callback.accept(result.ad);
        } else {
            errorHandler.accept(result.error);
        }
    }
}
