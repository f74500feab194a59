/*
 * Process-wide singleton holding the SDK's shared objects; init wires them once from the
 * application context and a parsed client token, then starts FeedAdService. The media player
 * reports errors, finished playback and new assets back through private handlers, which fan out to
 * the app's FeedAdDispatcher, the event bus, the current interstitial's playback listener and the
 * view in currentView. Fields are public and read directly by FeedAd, FeedAdService,
 * StandaloneAdRequest and InterstitialAdActivity; the non-final object fields stay null until init
 * succeeds.
 */
package com.zalnenor.android.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.min.AdAsset;
import com.zalnenor.android.min.AdComponentView;
import com.zalnenor.android.min.AdContainer;
import com.zalnenor.android.min.ClientTokenException;
import com.zalnenor.android.min.ClientTokenParser;
import com.zalnenor.android.min.ConnectionTypeProvider;
import com.zalnenor.android.min.CooldownChecker;
import com.zalnenor.android.min.CooldownStorage;
import com.zalnenor.android.min.CustomParameterStore;
import com.zalnenor.android.min.DefaultProgressState;
import com.zalnenor.android.min.DelegatingDeviceInfo;
import com.zalnenor.android.min.DeviceInfo;
import com.zalnenor.android.min.DeviceInfo2;
import com.zalnenor.android.min.ErrorEvent2;
import com.zalnenor.android.min.EventBus;
import com.zalnenor.android.min.FallbackDeviceInfo;
import com.zalnenor.android.min.FeedAdDispatcher;
import com.zalnenor.android.min.FeedAdMediaPlayer;
import com.zalnenor.android.min.IdentityStore;
import com.zalnenor.android.min.NativeAdError;
import com.zalnenor.android.min.ObservableValue;
import com.zalnenor.android.min.PlayerStateStore;
import com.zalnenor.android.min.PresenterFactory;
import com.zalnenor.android.min.QueryParser;
import com.zalnenor.android.min.RecyclingStrategy;
import com.zalnenor.android.min.SharedVolume;
import com.zalnenor.android.min.ShutterStateStore;
import com.zalnenor.android.min.VideoPlayerView;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The SDK's state: set up once by init with the app's client token.
 */
public final class FeedAdManager {
    /**
     * Reported to the device info chain through AppDeviceInfo.getSdkVersion.
     */
    public static final String SDK_VERSION = "1.0";
    /**
     * Created lazily by getInstance.
     */
    private static FeedAdManager instance;

    /**
     * Set only at the end of a successful init and checked by FeedAd before requests are made.
     */
    public boolean initialized;
    public FeedAdService service;
    /**
     * Read and cleared by FeedAdService.start, which feeds that view's visible area in; weak so it
     * does not keep the view alive.
     */
    public WeakReference<AdComponentView> pendingComponent;
    public final FeedAdDispatcher listener = new FeedAdDispatcher();
    /**
     * Shared AsyncTask pool on which FeedAdService and StandaloneAdRequest run their ad request
     * tasks.
     */
    public final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    public IdentityStore sessionStore;
    public final QueryParser queryParser = new QueryParser();
    public DeviceInfo deviceInfo;
    public Context context;
    public ClientTokenParser clientTokenParser;
    /**
     * The bus receives it through a supplier, while the player and interstitial requests receive
     * this same instance.
     */
    public final FeedAdSdkOptions options = new FeedAdSdkOptions();
    public CooldownChecker cooldownChecker;
    public CustomParameterStore customParameters;
    public EventBus bus;
    public FeedAdMediaPlayer player;
    /**
     * The view the player is bound to; set by FeedAdService and the standalone ViewFactory, and
     * read by onAsset.
     */
    public final ObservableValue<AdContainer> currentView = new ObservableValue<>(null);
    /**
     * The listener of the interstitial on screen, if any.
     */
    public InterstitialAdPlaybackListener playbackListener;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized FeedAdManager getInstance() {
        if (instance == null) {
            instance = new FeedAdManager();
        }
        return instance;
    }

    /**
     * A malformed token throws IllegalArgumentException and leaves the SDK uninitialised; a second
     * call is ignored.
     */
    public synchronized void init(Context context, String clientToken) {
        // A second call, even with another token or context, changes nothing.
        if (initialized) {
            return;
        }
        ClientTokenParser parser;
        try {
            // The token is parsed before any field is assigned, so a bad token leaves the manager
            // unchanged and init can be called again.
            parser = new ClientTokenParser(clientToken);
        } catch (ClientTokenException e) {
            throw new IllegalArgumentException("invalid client token", e);
        }
        // The application context keeps this long-lived singleton from holding an Activity.
        Context app = context.getApplicationContext();
        // The same preferences file backs both the install id in AppDeviceInfo and the session
        // store.
        SharedPreferences prefs = app.getSharedPreferences("com.zalnenor.android.identity.prefs", Context.MODE_PRIVATE);
        this.context = app;
        this.clientTokenParser = parser;
        // AppDeviceInfo supplies the app values and delegates the rest to ConnectionTypeProvider,
        // which wraps DeviceInfo2 over FallbackDeviceInfo.
        deviceInfo = new AppDeviceInfo(new ConnectionTypeProvider(app, new DeviceInfo2(new FallbackDeviceInfo(), app, Locale::getLanguage)), app, prefs);
        sessionStore = new IdentityStore(prefs);
        cooldownChecker = new CooldownChecker(new CooldownStorage((Application) app));
        customParameters = new CustomParameterStore();
        // The bus gets the raw token as well as the parsed one, and reads options through a
        // supplier.
        bus = new EventBus(clientToken, parser, deviceInfo, () -> options, customParameters);
        // Player events are bound to this manager's private handlers; busy flags go to
        // ShutterStateStore.
        player = new FeedAdMediaPlayer(app, currentView, this::onPlayerError,
                busy -> ShutterStateStore.getInstance().setValue(busy), options, this::onPlaybackFinished, bus,
                SharedVolume.getInstance(), this::onAsset, new PresenterFactory());
        // Player state and progress are mirrored into shared stores, which VideoPlayerView is also
        // given.
        player.getState().addListener(state -> PlayerStateStore.getInstance().setValue((FeedAdMediaPlayer.PlayerState) state));
        player.getProgress().addListener(DefaultProgressState.getInstance()::setValue);
        // Surfaces from RecyclingStrategy go straight to the player.
        RecyclingStrategy.getInstance().surfaceCallback = player::setSurface;
        service = new FeedAdService(this);
        // Set before service.start, so code reached from start already sees the SDK as
        // initialised.
        initialized = true;
        service.start();
    }

    private void onPlayerError(NativeAdError error) {
        // Order is bus event, then the app's dispatcher, then the interstitial listener; that
        // listener is cleared before its call, so a later error or finish cannot reach it a second
        // time.
        bus.accept(new ErrorEvent2(error, player.creative, 0));
        listener.onError(error.adId, error);
        InterstitialAdPlaybackListener playback = playbackListener;
        if (playback != null) {
            playbackListener = null;
            playback.onError(error);
        }
    }

    private void onPlaybackFinished(String adId, Boolean skipped) {
        // The dispatcher hears every finish; the playback listener hears at most one of onSkipped
        // or onPlacementComplete, and a null skipped counts as not skipped.
        listener.onPlacementComplete(adId);
        InterstitialAdPlaybackListener playback = playbackListener;
        if (playback != null) {
            playbackListener = null;
            if (Boolean.TRUE.equals(skipped)) {
                playback.onSkipped();
            } else {
                playback.onPlacementComplete();
            }
        }
    }

    /**
     * A click out of the ad with the given placement id.
     */
    public void onOpened(String adId) {
        // Unlike the finish and error paths, the playback listener is kept here, so several
        // click-outs each reach it.
        listener.onOpened(adId);
        InterstitialAdPlaybackListener playback = playbackListener;
        if (playback != null) {
            playback.onOpened();
        }
    }

    private void onAsset(AdAsset asset) {
        // The asset reaches the current view only when it is a VideoPlayerView or AdComponentView;
        // with no view or another type it is dropped.
        AdContainer view = currentView.getValue();
        if (view instanceof VideoPlayerView) {
            ((VideoPlayerView) view).setAsset(asset);
        } else if (view instanceof AdComponentView) {
            ((AdComponentView) view).setAsset(asset);
        }
    }

    /**
     * The app's own values over the device chain; the install id is kept in the preferences.
     */
    static final class AppDeviceInfo extends DelegatingDeviceInfo {
        final Context context;
        final SharedPreferences prefs;

        // Read once: they do not change while the app runs, and every event sends them.
        final String appName;
        final String appVersionName;
        final int appVersionCode;

        AppDeviceInfo(DeviceInfo delegate, Context context, SharedPreferences prefs) {
            super(delegate);
            this.context = context;
            this.prefs = prefs;
            PackageInfo info;
            try {
                // Package info of this app itself; if it is not found, the version falls back to
                // an empty name and code 0.
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            appVersionName = info == null || info.versionName == null ? "" : info.versionName;
            // getLongVersionCode puts versionCodeMajor in its upper 32 bits, and the int cast
            // keeps the low 32 bits; e.g. versionCode 42 with no major gives 42.
            appVersionCode = info == null ? 0 : (int) info.getLongVersionCode();
        }

        @Override
        public String getPackageName() {
            return context.getPackageName();
        }

        @Override
        public String getAppName() {
            return appName;
        }

        @Override
        public String getAppVersionName() {
            return appVersionName;
        }

        @Override
        public int getAppVersionCode() {
            return appVersionCode;
        }

        @Override
        public String getSdkVersion() {
            return SDK_VERSION;
        }

        @Override
        public synchronized String getInstallUuid() {
            // Created on the first call and stored; synchronized so two first callers get the same
            // id, and apply() makes it readable at once even before it is written to disk.
            String id = prefs.getString("installUuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("installUuid", id).apply();
            }
            return id;
        }
    }
}
