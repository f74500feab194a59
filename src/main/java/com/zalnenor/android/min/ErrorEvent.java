/*
 * Base for error events: it carries the failure and its reason, reports position and duration as
 * zero, and adds both to the outgoing event after the base fields through EventStateMapper.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

public abstract class ErrorEvent extends BaseAdEvent {
  public final ErrorReason errorInfo;
  public final Throwable error;

  public ErrorEvent(String placementId,
             String sessionKey,
             Tags.GetNativeTagResponse adRequest,
             AdAsset asset,
             Throwable error,
             ErrorReason errorInfo) {
    super(placementId, sessionKey, adRequest, asset, 0, 0);
    this.error = error;
    this.errorInfo = errorInfo;
  }

  @Override
  public void fillEvent(Models.NativeEvent.Builder event) {
    super.fillEvent(event);
    EventStateMapper.fill(event, error, errorInfo);
  }
}
