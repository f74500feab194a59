/*
 * Fetches one native ad tag: get builds a GetNativeTagRequest from the session, device, placement
 * and request options, sends it through ProtoRequest to the "1/native/tags" endpoint and parses
 * the bytes into a GetNativeTagResponse. Unrecognized enum values in the response's tag config are
 * then replaced by defaults, and when the response asks for sampled reporting, a response event
 * and a headers event go to the event consumer. Session id and publisher id are fixed at
 * construction; session info, custom parameters and request options are read through providers on
 * each call.
 */
package com.zalnenor.android.min;

import android.location.Location;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.PlacementContext;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the raw Supplier, so get returns Object; the value is a GetNativeTagResponse.
 */
public final class NativeTagFetcher implements Supplier {

  public final RequestClient requestClient;
  public final Provider<SessionInfo> sessionProvider;
  public final String sessionId;
  public final boolean testMode;
  public final DeviceInfo deviceInfo;
  public final String placementId;
  public final String publisherId;
  public final Provider<Map<String, String>> customParams;
  public final Provider<RequestOptions> requestOptions;
  public final Callback<TrackingEvent2> eventConsumer;
  public final PlacementOptions placementOptions;
  public final EventContext context;
  public final FeedAdSdkOptions sdkOptions;


  public NativeTagFetcher(String sessionId,
                   String placementId,
                   Provider<SessionInfo> sessionProvider,
                   boolean testMode,
                   DeviceInfo deviceInfo,
                   ClientTokenParser clientTokenParser,
                   RequestClient requestClient,
                   Provider<Map<String, String>> customParams,
                   Provider<RequestOptions> requestOptions,
                   Callback<TrackingEvent2> eventConsumer,
                   FeedAdSdkOptions sdkOptions,
                   PlacementOptions placementOptions,
                   EventContext context) {

    // sessionId, sessionProvider, clientTokenParser and customParams are checked against null; the
    // other arguments are stored as given.
    this.sessionId = Checks.checkNotNull(sessionId);
    this.placementId = placementId;
    this.sessionProvider = Checks.checkNotNull(sessionProvider);
    // The publisher id is read from the client token once here, so a later token change does not
    // reach requests from this fetcher.
    this.publisherId = Checks.checkNotNull(clientTokenParser).getClientToken().getPublisherId();
    this.deviceInfo = deviceInfo;
    this.requestClient = requestClient;
    this.customParams = Checks.checkNotNull(customParams);
    this.requestOptions = requestOptions;
    this.testMode = testMode;
    this.placementOptions = placementOptions;
    this.eventConsumer = eventConsumer;
    this.context = context;
    this.sdkOptions = sdkOptions;
  }

  @Override
  public final Object get() throws NetworkException, ParseException, UnsupportedEncodingException, JSONException {

    // Read once per call, so the session key and client id in one request come from the same
    // SessionInfo.
    SessionInfo sessionInfo = sessionProvider.get();

    Tags.GetNativeTagRequest.Builder request = Tags.GetNativeTagRequest.newBuilder();
    request.setClient(requestClient);
    request.setSessionKey(sessionInfo.sessionKey);
    request.setTestMode(testMode);
    // Always sent; DeviceInfo's default version code is zero.
    request.setAppVersionCode(deviceInfo.getAppVersionCode());

    // the location is only sent when the SDK options allow it
    if (sdkOptions.allowLocationDataUsage) {
      Location location = deviceInfo.getLocation();
      // A null location sends no coordinates even when location use is allowed.
      if (location != null) {
        request.setLocationAccuracy(location.getAccuracy());
        request.setLatitude(location.getLatitude());
        request.setLongitude(location.getLongitude());
      }
    }
    request.setSessionId(sessionId);
    // Name, category and value are set together, only when placement options exist.
    if (placementOptions != null) {
      request.setPlacementName(placementOptions.name);
      request.setPlacementCategory(placementOptions.category);
      request.setPlacementValue(placementOptions.value);
    }
    request.setPublisherId(publisherId);
    request.setClientId(sessionInfo.clientId);
    // The provider is asked on each call, so custom parameters can differ between fetches.
    request.putAllCustomParams(customParams.get());
    request.setPlacementId(placementId);
    request.setConnectionType(deviceInfo.getConnectionType());
    PlacementContextType placementContext;
    // Maps the public PlacementContext to the proto enum, e.g. MID_ROLL becomes
    // PlacementContextMidRoll; null and any value not listed map to PlacementContextUnknown.
    PlacementContext context = this.requestOptions.get().getPlacementContext();
    if (context != null) {
      switch (context) {
        case PRE_ROLL:
          placementContext = PlacementContextType.PlacementContextPreRoll;
          break;

        case MID_ROLL:
          placementContext = PlacementContextType.PlacementContextMidRoll;
          break;

        case POST_ROLL:
          placementContext = PlacementContextType.PlacementContextPostRoll;
          break;

        case STANDALONE:
          placementContext = PlacementContextType.PlacementContextStandalone;
          break;

        default:
          placementContext = PlacementContextType.PlacementContextUnknown;
      }
    } else {
      placementContext = PlacementContextType.PlacementContextUnknown;
    }
    request.setPlacementContext(placementContext);
    // Refers to the field, since the local variable context above shadows it.
    if (this.context != null) {
      request.setContextType(this.context.getType());
      request.setContextInfo(this.context.getInfo());
    }
    // Optional strings are set only when non-null.
    String carrier = deviceInfo.getCarrier();
    if (carrier != null) {
      request.setCarrier(carrier);
    }
    // The provider is read once for the check and again for the value.
    if (this.requestOptions.get().getWebContentURL() != null) {
      request.setWebContentUrl(this.requestOptions.get().getWebContentURL());
    }

    Tags.GetNativeTagRequest req = request.build();

    ProtoRequest nativeTagRequest = createNativeTagRequest();
    // Exceptions from the request propagate to the caller of get; nothing is caught here.
    ProtoRequest.Response response = nativeTagRequest.parse(req);
    Tags.GetNativeTagResponse nativeTagResponse = (Tags.GetNativeTagResponse) response.value;


    // unrecognized enum values in the tag config are replaced by defaults
    Models.Tag tag = nativeTagResponse.getTag();
    Models.TagConfig config = tag.getConfig();
    // Only fields equal to UNRECOGNIZED change, e.g. an unknown audio mode becomes AudioModeMuted
    // while a known one is kept; all other config fields are copied by newBuilder(config).
    Models.TagConfig.Builder configBuilder = Models.TagConfig.newBuilder(config).setAudibilityTrackingMode(
      config.getAudibilityTrackingMode() == AudibilityTrackingMode.UNRECOGNIZED ? AudibilityTrackingMode.AudibilityTrackingModeOff : config.getAudibilityTrackingMode())
      .setAudioMode(config.getAudioMode() == AudioMode.UNRECOGNIZED ? AudioMode.AudioModeMuted : config.getAudioMode())
      .setAudioResetMode(config.getAudioResetMode() == AudioResetMode.UNRECOGNIZED ? AudioResetMode.AudioResetModeRetain : config.getAudioResetMode())
      .setBackgroundMode(config.getBackgroundMode() == BackgroundMode.UNRECOGNIZED ? BackgroundMode.BackgroundModePause : config.getBackgroundMode())
      .setPrimaryClickAction(config.getPrimaryClickAction() == PrimaryClickAction.UNRECOGNIZED ? PrimaryClickAction.PrimaryClickActionClickThrough : config.getPrimaryClickAction())
      .setSkippableMode(config.getSkippableMode() == SkippableMode.UNRECOGNIZED ? SkippableMode.SkippableModeAutomatic : config.getSkippableMode());
    Models.Tag.Builder tagBuilder = Models.Tag.newBuilder(tag).setConfig(configBuilder);
    // The rebuilt response replaces the parsed one, so the events below and the caller see the
    // normalized config.
    nativeTagResponse = Tags.GetNativeTagResponse.newBuilder(nativeTagResponse).setTag(tagBuilder).build();


    // The flag comes from the response itself; when it is false no events are emitted.
    boolean shouldReport = nativeTagResponse.getReportingShouldSample();

    if (shouldReport) {

      // Carries the request URL, the elapsed time and the serialized request bytes.
      TagResponseEvent tagResponseEvent = new TagResponseEvent(
        sessionId,
        placementId,
        nativeTagResponse,
        response.raw.url,
        response.raw.elapsedTime,
        req.toByteArray());

      TagResponseHeadersEvent headersEvent =
        new TagResponseHeadersEvent(sessionId, placementId, nativeTagResponse, response.raw.headers, response.raw.reason, response.raw.statusCode);

      // The response event is delivered before the headers event.
      eventConsumer.accept(tagResponseEvent);
      eventConsumer.accept(headersEvent);
    }

    return nativeTagResponse;
  }

  public static ProtoRequest createNativeTagRequest() {
    // ApiUrls resolves the relative path and the method reference parses the response bytes; a new
    // ProtoRequest is created on each call.
    return new ProtoRequest<>(ApiUrls.resolve("1/native/tags"),
      (ThrowingMapper<byte[], Tags.GetNativeTagResponse>) Tags.GetNativeTagResponse::parseFrom);
  }

}
