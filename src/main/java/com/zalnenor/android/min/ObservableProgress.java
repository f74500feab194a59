/*
 * Observable holder for playback progress that starts out as null. PlaybackProgress is an
 * immutable duration and position pair compared by value, so equal progress values count as the
 * same.
 */
package com.zalnenor.android.min;

/**
 * Observable playback progress.
 */
public class ObservableProgress extends ObservableValue<ObservableProgress.PlaybackProgress> {

    public ObservableProgress() {
        // No progress exists before playback, so the initial value is null rather than a zero
        // pair.
        super(null);
    }

    public static final class PlaybackProgress {
        public final int duration;
        public final int position;

        public PlaybackProgress(int duration, int position) {
            this.duration = duration;
            this.position = position;
        }

        public final int getDuration() {
            return duration;
        }

        @Override
        public final boolean equals(Object o) {
            if (!(o instanceof PlaybackProgress)) {
                return false;
            }
            PlaybackProgress other = (PlaybackProgress) o;
            return duration == other.duration && position == other.position;
        }

        @Override
        public final int hashCode() {
            // Matches equals on both fields; for example, duration 10000 and position 2500 give 31
            // × 10000 + 2500 = 312500.
            return 31 * duration + position;
        }
    }
}
