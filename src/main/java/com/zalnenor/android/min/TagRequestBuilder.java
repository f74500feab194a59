package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

/**
 * Mutable holder where only id is fixed. The other fields are set after construction and may stay
 * null.
 */
public final class TagRequestBuilder {

  public final String id;
  public ViewabilityTrackers tagConfig;
  public AdOptions options;
  public Tags$GetNativeTagResponse tagResponse;
  public String adUnitId;
  public EventContext context;

  public TagRequestBuilder(String id) {
    this.id = id;
  }


  public final void setTagResponse(Tags$GetNativeTagResponse tagResponse) {
    this.tagResponse = tagResponse;
  }

  public final void setTagConfig(ViewabilityTrackers tagConfig) {
    this.tagConfig = tagConfig;
  }

  /**
   * Copies everything from a cached ad, using its cache key as the id.
   */
  public TagRequestBuilder(CachedAd cachedAd) {
    this(cachedAd.getCacheKey());
    setTagResponse(cachedAd.getTagResponse());
    setTagConfig(cachedAd.getTrackers());
    setOptions(cachedAd.getOptions());
    setAdUnitId(cachedAd.getAdUnitId());
    setContext(cachedAd.getContext());
  }

  public final void setOptions(AdOptions options) {
    this.options = options;
  }

  public final void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public final void setContext(EventContext context) {
    this.context = context;
  }

}
