package media.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;

import java.util.Collections;

import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.android.exoplayer2.util.Assertions;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;

/**
 * Loads data at a given {@link Uri} as a single sample belonging to a single {@link MediaPeriod}.
 */
public final class SingleSampleMediaSource extends BaseMediaSource {

  /** Factory for creating {@link SingleSampleMediaSource SingleSampleMediaSources}. */
  public static final class Factory {

    private final DataSource.Factory dataSourceFactory;

    @Nullable private Object tag;
    @Nullable private String customCacheKey;
    private LoadErrorHandlingPolicy loadErrorPolicy;
    private boolean treatLoadErrorsAsEndOfStream;

    /**
     * Creates a new factory for {@link SingleSampleMediaSource SingleSampleMediaSources}.
     *
     * @param dataSourceFactory The factory from which the {@link DataSource} to read the media will
     *     be obtained.
     */
    public Factory(DataSource.Factory dataSourceFactory) {
      // Failing here surfaces a null factory at construction rather than later, when a period
      // first loads.
      this.dataSourceFactory = Assertions.checkNotNull(dataSourceFactory);
      loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
      // By default, load errors are treated as end of stream. The flag is handed unchanged to
      // every period this source creates.
      treatLoadErrorsAsEndOfStream = true;
    }

    /**
     * Sets the {@link LoadErrorHandlingPolicy}. The default value is created by calling {@link
     * DefaultLoadErrorHandlingPolicy#DefaultLoadErrorHandlingPolicy()}.
     *
     * @param loadErrorHandlingPolicy A {@link LoadErrorHandlingPolicy}.
     * @return This factory, for convenience.
     */
    public Factory setLoadErrorHandlingPolicy(
        @Nullable LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
      // Passing null restores a fresh default policy, so this field is never null.
      this.loadErrorPolicy =
          loadErrorHandlingPolicy != null
              ? loadErrorHandlingPolicy
              : new DefaultLoadErrorHandlingPolicy();
      return this;
    }

    /**
     * Returns a new {@link SingleSampleMediaSource} using the current parameters.
     *
     * @param subtitleConfiguration The {@link MediaItem.SubtitleConfiguration}.
     * @param durationUs The duration of the media stream in microseconds.
     * @return The newly built {@link SingleSampleMediaSource}.
     */
    public SingleSampleMediaSource createMediaSource(
        MediaItem.SubtitleConfiguration subtitleConfiguration, long durationUs) {
      return new SingleSampleMediaSource(
          customCacheKey,
          subtitleConfiguration,
          dataSourceFactory,
          durationUs,
          loadErrorPolicy,
          treatLoadErrorsAsEndOfStream,
          tag);
    }
  }

  private final MediaItem mediaItem;
  private final DataSource.Factory dataSourceFactory;
  private final Format format;
  private final long durationUs;
  private final LoadErrorHandlingPolicy loadErrorPolicy;
  private final boolean treatLoadErrorsAsEndOfStream;
  private final Timeline timeline;
  private final DataSpec dataSpec;

  @Nullable private TransferListener transferListener;

  private SingleSampleMediaSource(
      @Nullable String customCacheKey,
      MediaItem.SubtitleConfiguration subtitleConfiguration,
      DataSource.Factory dataSourceFactory,
      long durationUs,
      LoadErrorHandlingPolicy loadErrorPolicy,
      boolean treatLoadErrorsAsEndOfStream,
      @Nullable Object tag) {
    this.dataSourceFactory = dataSourceFactory;
    this.durationUs = durationUs;
    this.loadErrorPolicy = loadErrorPolicy;
    this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;

    // The item's own URI is Uri.EMPTY. The subtitle URI appears only as the media ID and in the
    // single subtitle configuration.
    mediaItem =
        new MediaItem.Builder()
            .setUri(Uri.EMPTY)
            .setMediaId(subtitleConfiguration.uri.toString())
            .setSubtitleConfigurations(Collections.singletonList(subtitleConfiguration))
            .setTag(tag)
            .build();

    // Built once from the subtitle configuration and shared by every period created by this
    // source.
    format =
        new Format.Builder()
            .setId(customCacheKey)
            .setSampleMimeType(subtitleConfiguration.mimeType)
            .setSelectionFlags(subtitleConfiguration.selectionFlags)
            .setRoleFlags(subtitleConfiguration.roleFlags)
            .setLanguage(subtitleConfiguration.language)
            .setLabel(subtitleConfiguration.label)
            .build();

    // Built once from the subtitle URI and reused by every period, so all periods read the same
    // resource.
    dataSpec =
        new DataSpec.Builder()
            .setUri(subtitleConfiguration.uri)
            .setFlags(DataSpec.FLAG_ALLOW_GZIP)
            .build();
    // A fixed, seekable, non-dynamic single period of durationUs. It is built up front so that
    // preparation can publish it at once.
    timeline =
        new SinglePeriodTimeline(
            durationUs,
            /* isSeekable= */ true,
            /* isDynamic= */ false,
            /* useLiveConfiguration= */ false,
            /* manifest= */ null,
            mediaItem);
  }

  // MediaSource implementation.

  @Override
  public MediaItem getMediaItem() {
    return mediaItem;
  }

  @Override
  protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
    // Kept for createPeriod to pass to each period. It stays null until this source is prepared.
    transferListener = mediaTransferListener;
    refreshSourceInfo(timeline);
  }

  /**
   * The timeline is fixed at construction, so no refresh error can ever be pending.
   */
  @Override
  public void maybeThrowSourceInfoRefreshError() {
    // Do nothing.
  }

  /**
   * Each call creates a new period from the same shared DataSpec, Format and policy. Only the
   * event dispatcher depends on the id, and the allocator and start position are not used.
   */
  @Override
  public MediaPeriod createPeriod(
      MediaSource.PeriodId id, Allocator allocator, long startPositionUs) {
    return new SingleSampleMediaPeriod(
        dataSpec,
        dataSourceFactory,
        transferListener,
        format,
        durationUs,
        loadErrorPolicy,
        createEventDispatcher(id),
        treatLoadErrorsAsEndOfStream);
  }

  /**
   * The cast assumes the period came from this source's createPeriod. Any other MediaPeriod type
   * throws ClassCastException.
   */
  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
    ((SingleSampleMediaPeriod) mediaPeriod).release();
  }

  /**
   * The source holds nothing that needs releasing. Periods are released one by one through
   * releasePeriod.
   */
  @Override
  protected void releaseSourceInternal() {
    // Do nothing.
  }
}
