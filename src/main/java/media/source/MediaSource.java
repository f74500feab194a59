package media.source;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;

import java.io.IOException;

import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

/** Provides a {@link Timeline} and {@link MediaPeriod} instances for a piece of media. */
public interface MediaSource {

  /** A listener for source info refresh. */
  interface SourceInfoListener {
    /**
     * Called when the timeline of a source changes.
     *
     * @param source The source whose timeline changed.
     * @param timeline The new timeline.
     */
    void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
  }

  /** Identifies a single media period. */
  final class PeriodId extends MediaPeriodId {
    /**
     * Each of these constructors passes its arguments unchanged to MediaPeriodId.
     */
    public PeriodId(Object periodUid) {
      super(periodUid);
    }

    public PeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
      super(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
    }

    public PeriodId(Object periodUid, long windowSequenceNumber) {
      super(periodUid, windowSequenceNumber);
    }

    public PeriodId(Object periodUid, long windowSequenceNumber, int index) {
      super(periodUid, windowSequenceNumber, index);
    }

    /**
     * Creates an instance from another media period id.
     *
     * @param mediaPeriodId The other media period id.
     */
    public PeriodId(MediaPeriodId mediaPeriodId) {
      super(mediaPeriodId);
    }

    /** Returns a copy of this id with the given period uid. */
    public PeriodId withPeriodUid(Object periodUid) {
      // The base copy is wrapped through the copy constructor so that callers get a PeriodId, not
      // the base type.
      return new PeriodId(super.copyWithPeriodUid(periodUid));
    }

  }

  /** Returns the media item for this source. */
  MediaItem getMediaItem();

  /**
   * Takes the same listener type that prepareSource, releaseSource and disable accept.
   */
  void addEventListener(SourceInfoListener eventListener);

  /**
   * Throws any pending error encountered while loading or refreshing source information.
   *
   * @throws IOException The underlying error.
   */
  void maybeThrowSourceInfoRefreshError() throws IOException;

  /** Returns the initial timeline, or null if none is available. */
  @Nullable
  Timeline getInitialTimeline();

  boolean isReady();

  /**
   * Prepares the media source.
   *
   * @param listener The {@link SourceInfoListener} to listen for source info updates.
   * @param mediaTransferListener The transfer listener which should be informed of any media data
   *     transfers. May be null.
   */
  void prepareSource(SourceInfoListener listener, @Nullable TransferListener mediaTransferListener);

  /**
   * Adds a listener for {@link DrmSessionEventListener DrmSessionEvents}.
   *
   * @param handler A handler to use when delivering events to {@code eventListener}.
   * @param eventListener A listener of events.
   */
  void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener);

  /**
   * Adds a {@link MediaSourceEventListener}.
   *
   * @param handler A handler to use when delivering events to {@code eventListener}.
   * @param eventListener A listener of events.
   */
  void addMediaSourceEventListener(Handler handler, MediaSourceEventListener eventListener);

  /**
   * Returns a new {@link MediaPeriod} identified by {@code periodId}.
   *
   * @param periodId The identifier of the period.
   * @param allocator An {@link Allocator} from which to obtain media buffer allocations.
   * @param startPositionUs The expected start position, in microseconds.
   * @return A new {@link MediaPeriod}.
   */
  MediaPeriod createPeriod(PeriodId periodId, Allocator allocator, long startPositionUs);

  /**
   * Releases the period.
   *
   * @param mediaPeriod The period to release.
   */
  void releasePeriod(MediaPeriod mediaPeriod);

  /**
   * Takes a SourceInfoListener, the same type given to prepareSource.
   */
  void releaseSource(SourceInfoListener listener);

  /** Removes a listener for DRM events. */
  void removeDrmEventListener(DrmSessionEventListener eventListener);

  /** Removes a {@link MediaSourceEventListener}. */
  void removeMediaSourceEventListener(MediaSourceEventListener eventListener);

  /**
   * Takes a SourceInfoListener, like releaseSource.
   */
  void disable(SourceInfoListener listener);
}
