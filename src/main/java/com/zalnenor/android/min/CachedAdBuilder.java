/*
 * Mutable builder that collects a cached ad's parts through setters and turns them into a CachedAd
 * on build; the copy constructor fills every part from an existing ad except the playback
 * snapshot, which is set separately.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

public final class CachedAdBuilder {

  public final String id;
  public AdInfo tagConfig;
  public AdOptions options;
  public Tags.GetNativeTagResponse tagResponse;
  public String adUnitId;
  public EventContext context;
  public PlaybackSnapshot playbackSnapshot;

  public CachedAdBuilder(String id) {
    this.id = id;
  }


  public final void setTagResponse(Tags.GetNativeTagResponse tagResponse) {
    this.tagResponse = tagResponse;
  }

  public final void setTagConfig(AdInfo tagConfig) {
    this.tagConfig = tagConfig;
  }

  /**
   * Copies the cache key, tag response, trackers, options, ad unit id and context;
   * playbackSnapshot stays null unless setPlaybackSnapshot is called.
   */
  public CachedAdBuilder(CachedAd cachedAd) {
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

  /**
   * Unlike the other setters this one returns the builder, so it can be chained before build.
   */
  public final CachedAdBuilder setPlaybackSnapshot(PlaybackSnapshot playbackSnapshot) {
    this.playbackSnapshot = playbackSnapshot;
    return this;
  }

  public final CachedAd build() {
    // Fields that were never set are passed as null.
    return new CachedAd(id, tagResponse, tagConfig, options, adUnitId, context, playbackSnapshot);
  }
}
