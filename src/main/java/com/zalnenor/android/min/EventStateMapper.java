package com.zalnenor.android.min;

import com.zalnenor.proto.Models;

/**
 * Maps event types to the names and states that events report.
 */
public final class EventStateMapper {

    public static String toEventName(AdEventType type) {
        // The enum constant's name, so renaming a constant changes the reported name.
        return type.name();
    }

    /**
     * Sets the error message and reason of an event.
     */
    public static void fill(Models.NativeEvent.Builder event, Throwable error, ErrorReason reason) {
        // A null error, a null message or a null reason leaves that field of the builder as it
        // was.
        if (error != null && error.getMessage() != null) {
            event.setMessage(error.getMessage());
        }
        if (reason != null) {
            event.setErrorReason(reason);
        }
    }

    public static EventState map(AdEventType type) {
        if (type == AdEventType.viewable) {
            return EventState.EventStateViewable;
        }
        if (type == AdEventType.notViewable) {
            return EventState.EventStateNotViewable;
        }
        // Every type except viewable and notViewable maps to unknown.
        return EventState.EventStateUnknown;
    }
}
