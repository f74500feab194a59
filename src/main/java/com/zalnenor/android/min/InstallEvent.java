/*
 * Tracking event for an app install or update with no ad behind it: fillEvent writes only the type
 * and, if present, the context, and the other getters return null, empty collections or fixed
 * defaults. The timestamp is taken at construction.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class InstallEvent implements TrackingEvent2 {

  public enum EventKind {
    INSTALL,
    UPDATE
  }

  public final EventKind kind;
  public final EventContext context;
  public final long timestamp;

  public InstallEvent(EventKind kind, EventContext context) {
    this.kind = kind;
    this.context = context;
    timestamp = System.currentTimeMillis();
  }

  @Override
  public final void fillEvent(Models.NativeEvent.Builder event) {

    // Anything other than INSTALL, including a null kind, maps to "install_update".
    event.setType(kind == EventKind.INSTALL ? "install" : "install_update");
    if (context != null) {
      event.setContextType(context.getType());
      event.setContextInfo(context.getInfo());
    }
  }

  @Override
  public final String getMessage() {
    return null;
  }

  @Override
  public final String getAdType() {
    return null;
  }

  @Override
  public final String getCacheKey() {
    return null;
  }

  @Override
  public final EventContext getEventContext() {
    return context;
  }

  @Override
  public final Tags.GetNativeTagResponse getTag() {
    return null;
  }

  @Override
  public final Collection<TrackingKey> getAssets() {
    return Collections.emptyList();
  }

  @Override
  public final AdEventType getEventType() {
    // No ad event type applies, so null is returned instead of an AdEventType.
    return null;
  }

  @Override
  public final PlacementContextType getPlacementContext() {
    return PlacementContextType.PlacementContextUnknown;
  }

  @Override
  public final MacroMode getEncodingMode() {
    return MacroMode.ENCODE;
  }

  @Override
  public final int getRetryCount() {
    return 0;
  }

  @Override
  public final long getTimestamp() {
    return timestamp;
  }

  @Override
  public final int getErrorCode() {
    // Fixed code 900, the same value InvalidXPathException reports.
    return 900;
  }

  @Override
  public final Map<String, String> getExtraHeaders() {
    return null;
  }

  @Override
  public final URI getAssetUri() {
    return null;
  }

  @Override
  public final Collection<String> getTrackingUrls() {
    return Collections.emptyList();
  }
}
