/*
 * Records one asset request made while loading an ad: the constructor copies the asset's original
 * URL, its URI and the request headers, and fillEvent adds them on top of the fields the base
 * event fills.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class AdLoadEvent extends BaseAdEvent {

  public final Map<String, String> headers;
  public final String assetUrl;
  public final URI assetUri;

  /**
   * assetInfo is dereferenced here, so it must not be null; the base event gets zero for both
   * trailing numeric arguments.
   */
  public AdLoadEvent(String sessionId, String placementId, Tags.GetNativeTagResponse tagResponse, Map<String, String> headers, AdAsset assetInfo) {
    super(sessionId, placementId, tagResponse, assetInfo, 0, 0);
    this.headers = headers;
    assetUrl = assetInfo.getOriginalUrl();
    assetUri = assetInfo.getUri();
  }

  @Override
  public final void fillEvent(Models.NativeEvent.Builder event) {
    super.fillEvent(event);
    event.setType("verbose_vast_asset_request");
    event.setAssetUrl(assetUrl);
    // assetUri must be non-null, since toString is called on it.
    event.setAssetUri(assetUri.toString());
    event.putAllHeaders(HeaderMapper.toProtoHeadersFromMap(headers));

  }

  @Override
  public final Collection<String> getTrackingUrls() {
    return Collections.emptyList();
  }

}
