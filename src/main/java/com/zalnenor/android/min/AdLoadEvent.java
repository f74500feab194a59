package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeEvent;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Verbose event for a VAST asset request. It records the headers sent and the asset URL and URI.
 */
public final class AdLoadEvent extends BaseVastAd {

  public final Map<String, String> headers;
  public final String assetUrl;
  public final URI assetUri;

  public AdLoadEvent(String sessionId, String placementId, Tags$GetNativeTagResponse tagResponse, Map<String, String> headers, AdAsset assetInfo) {
    super(sessionId, placementId, tagResponse, assetInfo, 0, 0);
    this.headers = headers;
    assetUrl = assetInfo.getUrl();
    // assetInfo and its URI must be non-null, since populate calls toString on the URI.
    assetUri = assetInfo.getUri();
  }

  @Override
  public final void populate(Models$NativeEvent.Builder event) {
    // Base fields go first, so the values set below override any the base class set.
    super.populate(event);
    event.setType("verbose_vast_asset_request");
    event.setAssetUrl(assetUrl);
    event.setAssetUri(assetUri.toString());
    event.setHeaders(HeaderMapper.toProtoHeaders(headers));

  }

  @Override
  public final Collection<String> getUrls() {
    return Collections.emptyList();
  }

}
