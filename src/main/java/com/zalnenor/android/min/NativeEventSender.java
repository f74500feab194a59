/*
 * Delivers a tracking event in the background and reports whether every step succeeded. accept
 * starts this AsyncTask on the shared thread pool. doInBackground first posts a NativeEvent to the
 * native events endpoint and then requests each third-party tracking URL of the event.
 * onPostExecute hands the combined flag to the optional completion listener. When the event's tag
 * asks for sampled reporting, each tracker call is mirrored by verbose request, response or
 * failure events pushed into eventSink. Errors are caught and only turn the flag false, so one
 * failing step never stops the next.
 */
package com.zalnenor.android.min;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.proto.Events;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Background task that sends native events and calls the third party tracker URLs of the events.
 */
public final class NativeEventSender
        extends AsyncTask
        implements Callback {
    public final Provider<AuthState> authSupplier;
    public final DeviceInfo deviceInfo;
    public final BiMapper<String, TrackingEvent2, BaseRequest> trackerRequestFactory;
    public final Callback<Boolean> completionListener;
    public final Callback<TrackingEvent2> eventSink;
    public final Provider<FeedAdSdkOptions> optionsSupplier;

    /**
     * The auth supplier, device info and tracker request factory are required. The completion
     * listener, event sink and options supplier are stored without checks.
     */
    public NativeEventSender(Provider<AuthState> authSupplier, DeviceInfo deviceInfo, BiMapper<String, TrackingEvent2, BaseRequest> trackerRequestFactory, Callback<Boolean> completionListener, Callback<TrackingEvent2> eventSink, Provider<FeedAdSdkOptions> optionsSupplier) {
        this.authSupplier = Checks.checkNotNull(authSupplier);
        this.deviceInfo = Checks.checkNotNull(deviceInfo);
        this.trackerRequestFactory = Checks.checkNotNull(trackerRequestFactory);
        this.completionListener = completionListener;
        this.eventSink = eventSink;
        this.optionsSupplier = optionsSupplier;
    }

    public final void sendEvent(TrackingEvent2 event)
            throws RequestException, ResponseException, UnsupportedEncodingException, JSONException {
        Models.NativeEvent.Builder builder =
                Models.NativeEvent.newBuilder();
        // The auth token is read from the supplier at send time, so each event carries the token
        // current at that moment.
        builder.setToken(this.authSupplier.get().token);
        builder.setDevice(this.deviceInfo.getDevice());
        // Location fields are added only when the SDK options allow location data and the device
        // reports a location.
        if (this.optionsSupplier.get().allowLocationDataUsage) {
            Location location = this.deviceInfo.getLocation();
            Checks.ifPresent(
                    (loc) -> builder.setLocationAccuracy(loc.getAccuracy()).setLatitude(loc.getLatitude()).setLongitude(loc.getLongitude()),
                    location);
        }
        Checks.ifPresent(builder::setEventContext, event.getEventContext());
        // The event fills its own fields after the shared token, device, location and context are
        // set, so it can override any of them.
        event.fillEvent(builder);
        Events.CreateNativeEventRequest request =
                Events.CreateNativeEventRequest.newBuilder().setEvent(builder.build()).build();
        // The request goes to the "1/native/events" path resolved through ApiUrls.
        NativeEventRequest eventRequest = new NativeEventRequest(ApiUrls.resolve("1/native/events"));
        eventRequest.send(request);
    }

    @Override
    public final void accept(Object o) {
        TrackingEvent2 event = (TrackingEvent2) o;
        // An AsyncTask instance can only be executed once, so each instance sends a single event
        // through accept.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TrackingEvent2[]{event});
    }

    @Override
    public final Object doInBackground(Object[] params) {
        TrackingEvent2[] events = (TrackingEvent2[]) params;
        // Starts true and is cleared by any failure. For example, if the native event is sent but
        // one of two tracker calls fails, the result is false.
        boolean success = true;
        for (TrackingEvent2 event : events) {
            try {
                sendEvent(event);
            } catch (Throwable e) {
                Log.getStackTraceString(e);
                success = false;
            }
            // Trackers are called even when the native event send failed, because the two steps
            // sit in separate try blocks.
            try {
                success &= callTrackers(event);
            } catch (Throwable e) {
                Log.getStackTraceString(e);
                success = false;
            }
        }
        return success;
    }

    /**
     * Requests every tracking URL of the event and returns false if any request failed. A null URL
     * collection counts as success.
     */
    public final boolean callTrackers(TrackingEvent2 event) {
        boolean success = true;
        Collection<String> trackingUrls = event.getTrackingUrls();
        if (trackingUrls != null) {
            for (String trackingUrl : trackingUrls) {
                try {
                    BaseRequest trackerRequest = this.trackerRequestFactory.apply(trackingUrl, event);
                    // Verbose reporting needs the tag's reportingShouldSample flag, taken as false
                    // when there is no tag, plus a non-null ad id, session id and event type. The
                    // same test guards the response and failure reports.
                    if (Checks.mapOrDefault(event.getTag(), Tags.GetNativeTagResponse::getReportingShouldSample, Boolean.FALSE) && event.getAdId() != null && event.getSessionId() != null && event.getEventType() != null) {
                        Map<String, String> extraHeaders = event.getExtraHeaders();
                        // Missing extra headers are reported as an empty map rather than null.
                        Map<String, String> headers = new HashMap<>();
                        if (extraHeaders != null) {
                            headers = extraHeaders;
                        }
                        this.eventSink.accept(new VerboseErrorTrackerEvent(event.getAdId(), event.getSessionId(), event.getTag(), headers, trackerRequest.uri, trackingUrl, EventStateMapper.toEventName(event.getEventType())));
                    }
                    HttpResponse trackerResponse = trackerRequest.execute(null);
                    if (Checks.mapOrDefault(event.getTag(), Tags.GetNativeTagResponse::getReportingShouldSample, Boolean.FALSE) && event.getAdId() != null && event.getSessionId() != null && event.getEventType() != null) {
                        this.eventSink.accept(new VerboseVastTrackerResponseEvent(event.getAdId(), event.getSessionId(), event.getTag(), trackerResponse.headers, trackerResponse.url, trackingUrl, EventStateMapper.toEventName(event.getEventType()), trackerResponse.body, trackerResponse.statusCode));
                    }
                } catch (Throwable e) {
                    // A failure on one URL marks the result false, but the loop still goes on to
                    // the remaining URLs.
                    success = false;
                    if (Checks.mapOrDefault(event.getTag(), Tags.GetNativeTagResponse::getReportingShouldSample, Boolean.FALSE) && event.getAdId() != null && event.getSessionId() != null && event.getEventType() != null) {
                        // The reason is taken from an ErrorReasonException, and any other
                        // throwable is reported as ErrorReasonUnknown.
                        ErrorReason errorReason = e instanceof ErrorReasonException ? ((ErrorReasonException) e).getErrorReason() : ErrorReason.ErrorReasonUnknown;
                        this.eventSink.accept(new VerboseVastTrackerFailedEvent(event.getAdId(), event.getSessionId(), event.getTag(), e, errorReason, EventStateMapper.toEventName(event.getEventType()), trackingUrl));
                    }
                }
            }
        }
        return success;
    }

    /**
     * Called on UI Thread
     */
    @Override
    public final void onPostExecute(Object o) {
        // Runs on the UI thread with the value returned by doInBackground. With no completion
        // listener the result is dropped.
        Boolean success = (Boolean) o;
        Callback<Boolean> callback = this.completionListener;
        if (callback != null) {
            callback.accept(success);
        }
    }
}
