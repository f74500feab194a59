/*
 * Parses a VPAID event from JSON, requiring string type and payload and a boolean handlesSelf, and
 * accepts only six event types.
 */
package com.zalnenor.android.min;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerEvent {

  public final String type;
  public final boolean handlesSelf;
  public final String payload;

  public PlayerEvent(JSONObject source) {
    // A missing or ill-typed key becomes an IllegalArgumentException wrapping the JSONException.
    try {
      type = source.getString("type");
      handlesSelf = source.getBoolean("handlesSelf");
      payload = source.getString("payload");
    } catch (JSONException e) {
      throw new IllegalArgumentException("invalid VPAID event JSON", e);
    }

    List<String> validTypes = Arrays.asList(
      "AdInteraction",
      "AdUserAcceptInvitation",
      "AdUserMinimize",
      "AdUserClose",
      "AdLog",
      "AdClickThru");

    // Checked after parsing, e.g. "AdStarted" is rejected even when its JSON is well formed.
    if (!validTypes.contains(type)) {
      throw new IllegalArgumentException(StringUtils.concat("invalid VPAID event type ", type));
    }
  }

}
