package com.zalnenor.android.min;

/**
 * VAST event types; the constant names are the lower-case VAST names.
 */
public enum AdEventType {
    /**
     * Tracking parsing matches the VAST event attribute against these names exactly, case
     * included.
     */
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    resume,
    skip,
    close,
    acceptInvitation,
    collapse,
    otherAdInteraction,
    click,
    error,
    impression,
    loaded,
    viewable,
    notViewable
}
