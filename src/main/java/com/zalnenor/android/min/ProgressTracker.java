/*
 * Turns progress updates into start, quartile and complete events. Each type is sent at most once,
 * with the URLs of the ad's trackers for that type. accept checks the thresholds, and finish sends
 * complete using the last accepted progress.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Sends start, the quartiles and complete once each, with the ad's trackers of that type.
 */
public final class ProgressTracker implements Tracker {
    public final AdInfo info;
    public final Callback<ProgressEvent> listener;
    /**
     * Holds the types already sent; send uses it to skip repeats.
     */
    private final Set<AdEventType> sent = EnumSet.noneOf(AdEventType.class);
    private ObservableProgress.PlaybackProgress last = new ObservableProgress.PlaybackProgress(0, 0);

    public ProgressTracker(AdInfo info, Callback<ProgressEvent> listener) {
        this.info = info;
        this.listener = listener;
    }

    @Override
    public final void accept(ObservableProgress.PlaybackProgress progress) {
        // Progress with no positive duration is ignored entirely and does not replace last.
        if (progress == null || progress.duration <= 0) {
            return;
        }
        last = progress;
        if (progress.position > 0) {
            send(AdEventType.start, progress);
        }
        // Comparing position × 4 against multiples of the duration avoids division, and using long
        // avoids overflow. For example, duration 1000 and position 500 give 2000, which reaches
        // the first quartile and the midpoint but not the third quartile.
        long position = progress.position * 4L;
        if (position >= progress.duration) {
            send(AdEventType.firstQuartile, progress);
        }
        if (position >= progress.duration * 2L) {
            send(AdEventType.midpoint, progress);
        }
        if (position >= progress.duration * 3L) {
            send(AdEventType.thirdQuartile, progress);
        }
    }

    @Override
    public final void finish() {
        // If no valid progress ever arrived, complete is sent with the initial zero pair.
        send(AdEventType.complete, last);
    }

    private void send(AdEventType type, ObservableProgress.PlaybackProgress progress) {
        // add returns false when the type is already present, so duplicates are dropped.
        if (sent.add(type)) {
            List<TrackingEvent> trackers = info.getEventUrls().get(type);
            // A type with no trackers sends an empty URL list but still notifies the listener.
            Collection<String> urls = trackers == null ? Collections.emptyList()
                    : FilteredList.of(trackers).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
            listener.accept(new ProgressEvent(type, urls, progress.position, progress.duration));
        }
    }

    public static final class ProgressEvent {
        public final AdEventType type;
        public final Collection<String> urls;
        public final int position;
        public final int duration;

        public ProgressEvent(AdEventType type, Collection<String> urls, int position, int duration) {
            this.type = type;
            this.urls = urls;
            this.position = position;
            this.duration = duration;
        }
    }
}
