/*
 * Drives one ad request from load to release for a placement and session key. The injected
 * pipeline delivers the response to onAdLoaded, which stores it in the session registry, sets
 * tracking flags, starts the measurement session and replays any view that arrived early.
 * Afterwards onViewUpdated turns view changes into visibility transitions, flag updates and
 * VisibilityUpdateEvents on the event bus. Two tokens gate the callbacks: session is closed when
 * the first response is accepted, and lifecycle is closed by release or by a failed required
 * verification.
 */
package com.zalnenor.android.min;

import androidx.annotation.Nullable;

import com.zalnenor.android.core.FeedAdManager;
import com.zalnenor.proto.Tags;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public final class RequestDelegate {
  public final Callback<NativeAdError> errorListener;
  public final EventBus eventBus;
  public final String sessionKey;

  public final AdRequestTask pipeline;
  public final Volume volume;
  public final FeedAdMediaPlayer player;
  public final FlagsCalculator flagsCalculator;
  public final Mapper<Tags.GetNativeTagResponse, UriResolver> placementMapper;
  public final ClickthroughEventFactory tracker;
  public final CancelToken session;
  public final CancelTokenFactory.GenerationToken lifecycle;

  public final OmSessionStarter omSessionStarter;
  /**
   * Starts as the requested id and is replaced by the visible view's id in onVisibilityChanged;
   * tracker and measurement code read it through placementId::get, so they see the latest value.
   */
  public final AtomicReference<String> placementId;
  public final ObservableValue<AdSession> sessionSource;

  public int flags;
  @Nullable public LoadedAd adResponse;

  /**
   * Last reported visibility, so only a change from hidden to visible or back triggers events.
   */
  public boolean visible;
  @Nullable public Callback<FeedAdMediaPlayer.PlayerState> playerStateListener;
  @Nullable public VastEventFilter nativeAdSession;
  @Nullable public Callback<TrackingEvent2> subscription;
  @Nullable public WeakReference<AdComponentView> pendingView;
  @Nullable public WeakReference<AdComponentView> currentView;

  public RequestDelegate(ObservableValue<AdSession> sessionSource,
                  final String placementId,
                  final String sessionKey,
                  FeedAdMediaPlayer player,
                  EventBus eventBus,
                  Callback<NativeAdError> errorListener,
                  BiMapper loaderFactory,
                  SharedVolume volume,
                  OmSessionStarter omSessionStarter,
                  DefaultProgressState progress,
                  FlagsCalculator flagsCalculator,
                  Mapper<Tags.GetNativeTagResponse, UriResolver> placementMapper,
                  int flags,
                  @Nullable AdComponentView componentView) {
    this.sessionSource = sessionSource;
    this.placementId = new AtomicReference<>(placementId);
    this.sessionKey = sessionKey;
    this.player = player;
    this.errorListener = errorListener;
    // Errors from the pipeline go through forwardEvent, so they are dropped once a response has
    // been accepted.
    this.pipeline = (AdRequestTask) loaderFactory.apply(
        (Callback<LoadedAd>) this::onAdLoaded,
        CallbackRunner.wrap((Callback<NativeAdError>) this::forwardEvent));
    this.volume = volume;
    this.omSessionStarter = omSessionStarter;
    this.flagsCalculator = flagsCalculator;
    this.placementMapper = placementMapper;
    this.flags = flags;
    this.eventBus = eventBus;
    // session is a child of lifecycle: closing session after the first response drops later
    // responses and pipeline errors, while lifecycle keeps view, player and measurement callbacks
    // running until release.
    CancelTokenFactory.GenerationToken generationToken = new CancelTokenFactory().newToken();
    this.lifecycle = generationToken;
    this.session = generationToken.child();
    this.pendingView = null;
    this.playerStateListener = this::onPlayerState;
    // The listener stays registered until the first PLAYING state or release.
    player.getState().addListener(playerStateListener);
    if (componentView != null) {
      this.currentView = new WeakReference<>(componentView);
    }

    this.tracker = new ClickthroughEventFactory(
        this.placementId::get, sessionSource, volume, progress,
        this::forwardEvent, eventBus, this::getCurrentView,
        player, placementMapper, sessionKey
    );
  }

  /**
   * Matches the current placement id or, once a response exists, any of the ad's group placement
   * ids; a null target never matches.
   */
  public final boolean matchesPlacement(String targetPlacementId) {
    return targetPlacementId != null &&
        (placementId.get().equals(targetPlacementId) || (adResponse != null && adResponse.getAd().getGroupPlacementIdsList().contains(targetPlacementId)));
  }

  public final void onViewUpdated(final AdComponentView componentView) {
    if (!lifecycle.isActive() || !matchesPlacement(componentView.getPlacementId())) {
      return;
    }
    if (this.adResponse == null) {
      // View is updated before response has arrived
      this.pendingView = new WeakReference<>(componentView);
      return;
    }
    pendingView = null;
    // Visibility is judged against the loaded ad by FlagsCalculator; only transitions below fire
    // events, so repeated updates with the same visibility just rebind the view.
    boolean visible =
        FlagsCalculator.isVisible(this.adResponse, componentView);
    if (visible) {
      if (getCurrentView() != componentView) {
        this.currentView = new WeakReference<>(componentView);
      }
      if (!this.visible) {
        this.visible = true;
        onVisibilityChanged(componentView);
      }
    } else {
      // A hidden view is dropped as current, so flags and player notifications then see no view.
      this.currentView = null;
      if (this.visible) {
        this.visible = false;
        DebugLogger.log("RequestDelegate", "ad view became invisible");
        int newFlags = flagsCalculator.flagsForHidden(
            sessionSource.getValue(),
            volume,
            this.adResponse
        );
        tracker.setFlags(newFlags);
        notifyVisibility(false);
      }
    }
    // Every accepted update, visible or not, rebinds the measurement session to the latest view.
    if (this.nativeAdSession != null) {
      this.nativeAdSession.delegate.bindView(componentView);
    }
  }

  public final void refreshFlags() {
    // -1 stands for a player that is not paused; otherwise the pause time is passed on.
    long playerPausedAt = player.state.value.get() == FeedAdMediaPlayer.PlayerState.PAUSED ? player.pausedAt : -1;
    int newFlags = flagsCalculator.flagsForView(volume, getCurrentView(), adResponse, playerPausedAt);
    tracker.setFlags(newFlags);
  }

  public final void release() {
    player.state.removeListener(playerStateListener);
    // Closing lifecycle makes onViewUpdated, onNativeEvent and player callbacks return early from
    // now on.
    lifecycle.active.set(false);
    tracker.stop();
    if (nativeAdSession != null) {
      // The bus subscription is removed before reset so the measurement session gets no more
      // events.
      if (subscription != null) {
        eventBus.listeners.remove(subscription);
        subscription = null;
      }
      nativeAdSession.delegate.reset();
      nativeAdSession = null;
    }
  }

  @Nullable
  private AdContainer getCurrentView() {
    return WeakRefs.get(currentView);
  }

  public final LoadedAd getAdResponse() {
    return this.adResponse;
  }

  public final void onVisibilityChanged(AdComponentView componentView) {
    DebugLogger.log("RequestDelegate", "ad view became visible");
    // The placement id switches to the visible view's id, which may be a group placement, and is
    // written into the stored session state.
    this.placementId.set(componentView.getPlacementId());
    Checks.ifPresent((Callback<SessionState>) this::storeSession,
        SessionRegistry.getInstance().get(this.sessionKey));
    long playerPausedAt = player.state.value.get() == FeedAdMediaPlayer.PlayerState.PAUSED ? player.pausedAt : -1;
    int newFlags = flagsCalculator.flagsForVisible(
        sessionSource.getValue(),
        this.adResponse,
        playerPausedAt
    );
    tracker.setFlags(newFlags);
    notifyVisibility(true);
  }

  private void onPlayerStateChanged(FeedAdMediaPlayer.PlayerState state) {
    if (state != FeedAdMediaPlayer.PlayerState.PLAYING) {
      return;
    }
    // Only the first PLAYING state matters: the listener unregisters itself and reports whether a
    // view is currently shown.
    player.state.removeListener(playerStateListener);
    notifyVisibility(getCurrentView() != null);
  }

  public final void onPlayerState(FeedAdMediaPlayer.PlayerState state) {
    lifecycle.runIfActive(() -> onPlayerStateChanged(state));
  }

  public final void onAdLoaded(final LoadedAd loadedVideo) {
    DebugLogger.log("RequestDelegate", "vast response: " + loadedVideo.getAd().getTag().getId());

    // Only the first response is used: closing session here drops any later response and stops
    // error forwarding.
    if (!this.session.isActive()) {
      DebugLogger.log("RequestDelegate", "vast response: request session expired");
      return;
    }
    this.session.active.set(false);
    this.adResponse = loadedVideo;
    Checks.ifPresent(
        (Callback<SessionState>) sessionState -> storeNativeSession(loadedVideo, sessionState),
        SessionRegistry.getInstance().get(this.sessionKey));

    FeedAdManager.getInstance().listener.onAdLoaded(placementId.get());

    eventBus.accept(new AdRequestEvent(placementId.get(), sessionKey, loadedVideo.getAd()), null);
    // E.g. autoplay off with no current view gives HIDDEN, while autoplay on gives VISIBLE |
    // AUTOPLAY even before any view appears.
    AdContainer container = getCurrentView();
    // VISIBLE | AUTOPLAY when the ad autoplays or its view is already visible, else HIDDEN
    int newFlags = !loadedVideo.getAd().getTag().getConfig().getAutoplay()
        && (container == null || !FlagsCalculator.isVisible(loadedVideo, container))
        ? FlagsCalculator.HIDDEN : FlagsCalculator.VISIBLE | FlagsCalculator.AUTOPLAY;
    tracker.setFlags(newFlags);
    // Runs before the replay so the native session binds to the replayed view.
    startNativeAd(loadedVideo);
    // A view that arrived before the response is replayed now through onViewUpdated, which clears
    // pendingView.
    final AdComponentView pending = WeakRefs.get(pendingView);
    if (pending != null) {
      onViewUpdated(pending);
    }
    // The shared service is asked to play only after flags, measurement and view state are set.
    FeedAdManager.getInstance().service.play(this);
  }

  public final void notifyVisibility(boolean visible) {
    // Nothing is sent before a response exists; with no progress yet, position defaults to 0, and
    // the ad duration is truncated to an int.
    if (this.adResponse != null) {
      ObservableProgress.PlaybackProgress progress = player.progress.getOrDefault(new ObservableProgress.PlaybackProgress(0,0));
      eventBus.accept(new VisibilityUpdateEvent(
              this.placementId.get(),
              sessionKey,
              this.adResponse.getAd(),
              player.creative,
              progress.position,
              (int) this.adResponse.info.getDuration(),
              visible), null);
    }
  }

  private void storeNativeSession(
      LoadedAd loadedVideo,
      SessionState sessionState) {
    SessionRegistry registry = SessionRegistry.getInstance();
    String sessionKey = this.sessionKey;
    // The registry entry is rebuilt as a new ImmutableSessionState with the ad and creative
    // swapped in, then replaced under the registry's lock.
    SessionBuilder builder = new SessionBuilder(sessionState);
    builder.response = loadedVideo.getAd();
    builder.creative = loadedVideo.info;
    ImmutableSessionState session = new ImmutableSessionState(
        builder.id, builder.placementId, builder.response, builder.creative, builder.state, builder.extras);
    synchronized (registry) {
      registry.sessions.put(sessionKey, session);
    }
  }

  private Float getVolume() {
    // Volume is 1 when the state is audible and 0 when muted or when no volume state is set.
    boolean unmuted = Checks.mapOrDefault(volume.getValue(), Volume.VolumeState::isAudible, Boolean.FALSE);
    return unmuted ? 1f : 0f;
  }

  public final void startNativeAd(LoadedAd loadedVideo) {
    Provider<Float> provider = this::getVolume;
    VastEventFilter nativeAdSession = omSessionStarter.create(
        this.placementId::get,
        sessionKey,
        loadedVideo,
        provider,
        placementMapper.apply(loadedVideo.getAd()),
        this::onNativeEvent,
        eventBus);
    this.nativeAdSession = nativeAdSession;
    // The bus may carry other sessions' events, so only events with this session id reach the
    // measurement session; the subscription is kept so release can remove it.
    subscription = event -> {
      if (sessionKey.equals(event.getSessionId())) {
        nativeAdSession.trackEvent(event);
      }
    };
    eventBus.listeners.add(subscription);
  }

  public final void onNativeEvent(OmSessionStatus event) {
    if (!lifecycle.isActive()) {
      return;
    }
    if (adResponse == null) {
      return;
    }
    eventBus.accept(new OmSessionStatusEvent(
            placementId.get(),
            sessionKey,
            adResponse.getAd(),
            event.type,
            event.status
    ), null);
    // When the ad requires verification, any status other than 1 reports RequiredVerificationError
    // and closes lifecycle, which stops later view and measurement handling.
    if (adResponse.getAd().getTag().getVerificationRequired() && event.status != 1) {
      errorListener.accept(new RequiredVerificationError(event, placementId.get(), sessionKey, adResponse.getAd()));
      lifecycle.active.set(false);
    }
  }

  public final void forwardEvent(NativeAdError event) {
    if (session.isActive()) {
      errorListener.accept(event);
    }
  }

  private void storeSession(SessionState sessionState) {
    SessionRegistry registry = SessionRegistry.getInstance();
    String sessionKey = this.sessionKey;
    SessionBuilder builder = new SessionBuilder(sessionState);
    // Only the placement id changes; the rest of the stored state is copied from the current
    // entry.
    builder.placementId = this.placementId.get();
    ImmutableSessionState session = new ImmutableSessionState(
        builder.id, builder.placementId, builder.response, builder.creative, builder.state, builder.extras);
    synchronized (registry) {
      registry.sessions.put(sessionKey, session);
    }
  }
}
