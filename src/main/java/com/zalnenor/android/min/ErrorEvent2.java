/*
 * Describes a failed ad operation for tracking: it keeps the reason, error, message, cache key,
 * tag response, URLs and asset, and at construction enriches them from the ad cached under that
 * key. fillEvent copies these into a NativeEvent, writing tag, asset, cache-key and context fields
 * only when each is present, and the getters return null or defaults when the tag response or
 * asset is missing.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class ErrorEvent2 implements TrackingEvent2 {

  public final ErrorReason source;
  public final String message;
  public final String cacheKey;
  public final Tags.GetNativeTagResponse tagResponse;
  public final Collection<String> urls;
  public final AdAsset assetInfo;
  public final int retryCount;
  public final Collection<TrackingKey> assets;
  public final Throwable error;
  public final int errorCode;
  public final String adType;
  public final long timestamp;
  /**
   * The only non-final field; it is set from the cached ad in the constructor.
   */
  public EventContext context;

  public ErrorEvent2(ErrorReason source, Throwable error, String message, String cacheKey, Tags.GetNativeTagResponse tagResponse, Collection<String> urls, int errorCode, AdAsset assetInfo, int retryCount) {
    this.source = source;
    this.error = error;
    this.message = message;
    this.cacheKey = cacheKey;
    this.tagResponse = tagResponse;
    this.urls = urls;
    this.errorCode = errorCode;
    this.assetInfo = assetInfo;
    this.retryCount = retryCount;

    // The cache is read once here, so later changes to the cached ad are not reflected. If no ad
    // is cached, adType and context are null and assets is empty; if the ad exists but has no
    // trackers, context is still taken from it.
    CachedAd cached = CachedAdStore.getInstance().get(cacheKey);
    if (cached != null) {
      AdInfo trackers = cached.getTrackers();
      adType = trackers != null ? trackers.getAdType() : null;
      assets = trackers == null ? Collections.emptyList() : trackers.getEvents();
      context = cached.getContext();

    } else {
      adType = null;
      assets = Collections.emptyList();
      context = null;
    }
    // Milliseconds since the epoch, taken when the event is constructed.
    timestamp = System.currentTimeMillis();
  }

  /**
   * Unpacks a NativeAdError, which also becomes the stored Throwable, so fillEvent passes it to
   * EventStateMapper together with its reason.
   */
  public ErrorEvent2(NativeAdError error, AdAsset assetInfo, int retryCount) {
    this(error.getReason(), error, error.getErrorMessage(), error.getCacheKey(), error.getTagResponse(), error.getUrls(), error.getErrorCode(), assetInfo, retryCount);
  }

  @Override
  public final void fillEvent(Models.NativeEvent.Builder event) {
    // The type string comes from the error event type, whatever the failure reason is.
    event.setType(EventStateMapper.toEventName(AdEventType.error));

    EventStateMapper.fill(event, error, source);
    if (message != null) {
      event.setMessage(message);
    }
    if (tagResponse != null) {
      // All five tag-derived fields come from the same response, so they are written together or
      // not at all.
      event.setTagId(tagResponse.getTag().getId());
      event.setTagRequestId(tagResponse.getTagRequestId());
      event.setPlacementGroupId(tagResponse.getPlacementGroupId());
      event.setAdType(tagResponse.getTag().getAdType());
      event.setReportingShouldSample(tagResponse.getReportingShouldSample());
    }
    if (assetInfo != null) {
      // The asset's original URL, not its resolved URI, is reported as the asset id.
      event.setAssetId(assetInfo.getOriginalUrl());
    }
    if (cacheKey != null) {
      event.setCacheKey(cacheKey);
    }
    if (context != null) {
      event.setContextType(context.getType());
      event.setContextInfo(context.getInfo());
    }
  }

  @Override
  public final EventContext getEventContext() {
    return context;
  }

  @Override
  public final String getMessage() {
    return message;
  }

  @Override
  public final String getAdType() {
    return adType;
  }

  @Override
  public final String getCacheKey() {
    return cacheKey;
  }

  @Override
  public final int getErrorCode() {
    return errorCode;
  }

  @Override
  public final Tags.GetNativeTagResponse getTag() {
    return tagResponse;
  }

  @Override
  public final Collection<TrackingKey> getAssets() {
    return assets;
  }

  @Override
  public final AdEventType getEventType() {
    return AdEventType.error;
  }

  @Override
  public final Map<String, String> getExtraHeaders() {
    // Without a tag response there are no header overrides and null is returned rather than an
    // empty map.
    return tagResponse == null ? null : tagResponse.getTag().getConfig().getHeaderOverridesMap();
  }

  @Override
  public final MacroMode getEncodingMode() {
    // Without a tag response macros are encoded; otherwise the tag config's unknown-macros setting
    // picks the mode.
    return tagResponse == null ? MacroMode.ENCODE : MacroMode.fromValue(tagResponse.getTag().getConfig().getUnknownMacros());
  }

  @Override
  public final int getRetryCount() {
    return retryCount;
  }

  @Override
  public final long getTimestamp() {
    return timestamp;
  }

  @Override
  public final URI getAssetUri() {
    return assetInfo == null ? null : assetInfo.getUri();
  }

  @Override
  public final Collection<String> getTrackingUrls() {
    return urls;
  }

  @Override
  public final PlacementContextType getPlacementContext() {

    // Unknown when there is no tag response; otherwise the tracking config's placement context.
    return tagResponse == null ? PlacementContextType.PlacementContextUnknown
        : tagResponse.getTrackingConfig().getPlacementContext();
  }

  @Override
  public final String toString() {

    return ErrorEvent2.class.getSimpleName() + " " + source + ": " + message;
  }

}
