package com.zalnenor.android.min;

import android.view.View;

/**
 * Follows the events of an ad and the view it shows in.
 */
public interface EventTracker {
    void bindView(View view);

    void trackEvent(TrackingEvent2 event);

    void reset();
}
