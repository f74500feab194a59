/*
 * Exercises interstitial ads end to end under Robolectric: each test serves a tag and a VAST
 * document from a local VideoAdServer, loads a presenter through FeedAd, starts
 * InterstitialAdActivity from the recorded intent, and then drives the main looper's clock to
 * reach completion, skipping, errors or taps. Every listener writes into one shared calls list, so
 * a test checks both which callbacks fired and their order. The tests change the VAST media file
 * to cover video, image, HTML and VPAID creatives. The last test also moves the running player
 * into an in-feed view.
 */
package com.zalnenor.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalnenor.android.FeedAd;
import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.InterstitialAdPresenter;
import com.zalnenor.android.InterstitialAdRequestListener;
import com.zalnenor.android.min.AdWebView;
import com.zalnenor.android.min.CooldownRecord;
import com.zalnenor.android.min.CooldownStorage;
import com.zalnenor.android.min.VideoPlayerView;
import com.zalnenor.android.min.VideoTestSupport;
import com.zalnenor.android.min.VpaidWebView;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import videoadserver.VideoAdServer;

/**
 * start() runs before each test and rebuilds the SDK state, the server and the served files, so
 * tests never share a loaded ad or server history.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Holds the files the server delivers; vast.xml and the tracker and media paths below are
     * written into this folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoAdServer server;
    /**
     * The activity that requests ads and starts the interstitial; its shadow records the intent
     * that show() launches.
     */
    private Activity host;
    /**
     * Shared by the load listener and the playback listener in the order the callbacks arrive, so
     * one list comparison such as "[opened, complete]" checks both the content and the sequence.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Served as vast.xml, with the media type and the file name filled into the two %s slots.
     * Skipping is allowed after 1 s and the ad lasts 3 s; the tests idle past these marks. The
     * trackers and media point at the test server, which the later checks of server.requests
     * confirm.
     */
    static final String VAST = "<VAST version=\"3.0\"><Ad id=\"ad-1\"><InLine><Impression>{BASE}track/impression</Impression>"
            + "<Error>{BASE}track/error?code=[ERRORCODE]</Error>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:01\"><Duration>00:00:03</Duration>"
            + "<TrackingEvents><Tracking event=\"complete\">{BASE}track/complete</Tracking></TrackingEvents>"
            + "<MediaFiles><MediaFile type=\"%s\" width=\"640\" height=\"360\">{BASE}media/%s</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Before
    public void start() throws Exception {
        // Runs before the server and the files are set up, so the SDK never sees leftovers from
        // the previous test.
        VideoTestSupport.resetSdk();
        server = VideoTestSupport.server(folder.getRoot());
        // The default creative is an MP4 video; tests that need another asset rewrite this file
        // through media() before they request an ad.
        VideoTestSupport.write(folder.getRoot(), "vast.xml", String.format(VAST, "video/mp4", "ad.mp4"));
        // These empty tracker files let the impression and complete tracker calls reach the server
        // and be recorded in server.requests.
        VideoTestSupport.write(folder.getRoot(), "track/impression", "");
        VideoTestSupport.write(folder.getRoot(), "track/complete", "");
        // Every tag request gets a tag whose VAST URL leads to the vast.xml written above, so the
        // creative each test loads is whatever that file holds at request time.
        server.tagResponse = Tags.GetNativeTagResponse.newBuilder().setTagRequestId("request-1")
                .setTag(Models.Tag.newBuilder().setId("tag-1").setVastUrl("{BASE}vast.xml")).build();
        // Each media source reports 3000 ms of duration and a zero preparation delay, so players
        // prepare at once and the length matches the VAST Duration of 00:00:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the loaded presenter, or null if loading failed; on failure the error text is
     * already in calls, so callers use calls as the assertion message.
     */
    private InterstitialAdPresenter request() throws InterruptedException {
        AtomicReference<InterstitialAdPresenter> loaded = new AtomicReference<>();
        FeedAd.requestInterstitialAd(host, "placement-1", new InterstitialAdRequestListener() {
            @Override
            public void onAdLoaded(InterstitialAdPresenter presenter) {
                loaded.set(presenter);
            }

            @Override
            public void onError(FeedAdError error) {
                calls.add("load error " + error.getErrorMessage());
            }
        }, null);
        // Stops waiting on whichever callback arrives first. The load listener adds nothing to
        // calls on success, so a non-empty list here can only mean a load error.
        VideoTestSupport.await(() -> loaded.get() != null || !calls.isEmpty());
        return loaded.get();
    }

    /**
     * Each callback adds a fixed word to the shared list, which lets tests compare the whole
     * playback outcome as a string.
     */
    private InterstitialAdPlaybackListener playback() {
        return new InterstitialAdPlaybackListener() {
            @Override
            public void onPlacementComplete() {
                calls.add("complete");
            }

            @Override
            public void onError(FeedAdError error) {
                calls.add("error " + error.getErrorMessage());
            }

            @Override
            public void onSkipped() {
                calls.add("skipped");
            }

            @Override
            public void onOpened() {
                calls.add("opened");
            }

            @Override
            public void onCanceled() {
                calls.add("canceled");
            }
        };
    }

    /**
     * Robolectric records a started activity but does not launch it, so this reads the intent that
     * presenter.show issued from the host and builds InterstitialAdActivity from it with setup().
     */
    private ActivityController<InterstitialAdActivity> show(InterstitialAdPresenter presenter) {
        presenter.show(host, playback(), true);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails early if show() launched anything other than the interstitial activity.
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialAdActivity.class, started).setup();
    }

    @Test
    public void startRefusesAMalformedToken() {
        // A malformed token makes init throw, and canRequestAd on the next line checks that the
        // failed init left the SDK unable to request.
        assertThrows(IllegalArgumentException.class, () -> FeedAd.init(RuntimeEnvironment.getApplication(), "not*a*token"));
        assertFalse(FeedAd.canRequestAd("placement-1"));
        FeedAd.init(RuntimeEnvironment.getApplication(), VideoTestSupport.token());
        assertTrue(FeedAd.canRequestAd("placement-1"));
        // A successful init sets the started flag on the manager's service.
        assertTrue(FeedAdManager.getInstance().service.started);
    }

    @Test
    public void interstitialPlaysToTheEndAndCloses() throws Exception {
        FeedAd.init(host, VideoTestSupport.token());
        // The global custom parameter must reach the server; the assertion after request() reads
        // it from the first recorded tag request.
        FeedAd.getCustomParameters().setGlobal(java.util.Collections.singletonMap("genre", "news"));
        List<String> app = new ArrayList<>();
        // An app-wide listener is added beside the per-ad listeners; it should get events tagged
        // with the placement id.
        FeedAd.addListener(new com.zalnenor.android.FeedAdListener() {
            @Override
            public void onAdLoaded(String placementId) {
                app.add("loaded " + placementId);
            }

            @Override
            public void onError(String placementId, FeedAdError error) {
                app.add("error");
            }

            @Override
            public void onOpened(String placementId) {
                app.add("opened");
            }

            @Override
            public void onPlacementComplete(String placementId) {
                app.add("complete " + placementId);
            }
        });
        InterstitialAdPresenter presenter = request();
        assertEquals("news", server.tagRequests.get(0).getCustomParamsMap().get("genre"));
        assertNotNull(String.valueOf(calls), presenter);

        ActivityController<InterstitialAdActivity> screen = show(presenter);
        // The player view is the first child of the activity's content frame. The last assertion
        // reads its renderer size from this reference.
        VideoPlayerView view = (VideoPlayerView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        // Four seconds of virtual time passes the 3 s ad duration, so playback completes and the
        // activity closes without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        VideoTestSupport.await(() -> !calls.isEmpty());

        // Only complete fires: nothing was tapped or skipped, so there is no opened, skipped or
        // error entry.
        assertEquals("[complete]", calls.toString());
        // The app listener sees the load and the completion for placement-1, and no opened event
        // because nothing was tapped.
        assertEquals("[loaded placement-1, complete placement-1]", app.toString());
        assertTrue(screen.get().isFinishing());
        VideoTestSupport.await(() -> server.requests.contains("/track/complete") && server.requests.contains("/track/impression"));
        List<String> types = new ArrayList<>();
        for (Models.NativeEvent event : new ArrayList<>(server.events)) {
            types.add(event.getType());
        }
        // The reporting events posted to the server must include the load, the creative view and
        // the impression.
        assertTrue(types.toString(), types.contains("loaded") && types.contains("creativeView") && types.contains("impression"));
        // the renderer was sized to the asset
        assertEquals(640, view.rendererLayout.sizeCalculator.contentWidth / (int) view.getResources().getDisplayMetrics().density);
    }

    /**
     * Idling 1500 ms passes the 1 s skip offset from the VAST, after which the skip button becomes
     * visible.
     */
    @Test
    public void skipEndsThePlaybackEarly() throws Exception {
        FeedAd.init(host, VideoTestSupport.token());
        ActivityController<InterstitialAdActivity> screen = show(request());
        VideoPlayerView view = (VideoPlayerView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        VideoTestSupport.await(() -> view.getBtnSkip().getVisibility() == android.view.View.VISIBLE);

        view.getBtnSkip().performClick();

        // Skipping reports skipped, never complete, and still finishes the interstitial.
        assertEquals("[skipped]", calls.toString());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aPlayerThatDoesNotPrepareIsReplacedByTheWatchdogsRetry() throws Exception {
        // Counts the media-info lookups, one for each player the SDK prepares.
        java.util.concurrent.atomic.AtomicInteger players = new java.util.concurrent.atomic.AtomicInteger();
        // the first player never prepares; the retry's player prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, players.getAndIncrement() == 0 ? -1 : 0));
        showAd();
        // Five seconds of virtual time lets the SDK replace the first player, which never
        // prepares; the second one prepares at once and plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        // Exactly two lookups prove the player was replaced a single time, and the empty calls
        // list proves this happened without any error callback.
        assertEquals(2, players.get());
        assertTrue(calls.toString(), calls.isEmpty());
    }

    @Test
    public void cooldownRefusesTheRequest() throws Exception {
        FeedAd.init(host, VideoTestSupport.token());
        // Saves a record whose first value lies 60 s in the future for the placement, before any
        // request is made.
        new CooldownStorage(RuntimeEnvironment.getApplication()).saveRecord("placement-1",
                new CooldownRecord(System.currentTimeMillis() + 60000, 1, 1, 1));

        assertFalse(FeedAd.canRequestAd("placement-1"));
        // The request fails through onError and never yields a presenter.
        assertNull(request());
        assertEquals("[load error placement placement-1 is in cooldown]", calls.toString());
        // The placement's cooldown is detected before the network: no tag request reaches the
        // server.
        assertTrue(server.tagRequests.isEmpty());
    }

    /**
     * Rewrites vast.xml with another media type and file. It must run before showAd, because the
     * VAST is fetched during request().
     */
    private void media(String type, String file) throws Exception {
        VideoTestSupport.write(folder.getRoot(), "vast.xml", String.format(VAST, type, file));
    }

    private ActivityController<InterstitialAdActivity> showAd() throws Exception {
        FeedAd.init(host, VideoTestSupport.token());
        InterstitialAdPresenter presenter = request();
        // On a load failure the message shows the recorded load error instead of only null.
        assertNotNull(String.valueOf(calls), presenter);
        return show(presenter);
    }

    /**
     * Returns the first AdWebView among the renderer container's children, or null while none has
     * been added yet, so callers poll it inside await.
     */
    private static AdWebView webView(ActivityController<InterstitialAdActivity> screen) {
        VideoPlayerView view = (VideoPlayerView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < view.getRendererContainer().getChildCount(); i++) {
            if (view.getRendererContainer().getChildAt(i) instanceof AdWebView) {
                return (AdWebView) view.getRendererContainer().getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void imageShowsForTheAdDuration() throws Exception {
        // A 4x4 PNG is written as media/ad.png so the image creative has a real file to fetch and
        // decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream png = new java.io.FileOutputStream(new java.io.File(folder.newFolder("media"), "ad.png"));
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        media("image/png", "ad.png");

        ActivityController<InterstitialAdActivity> screen = showAd();
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        VideoPlayerView view = (VideoPlayerView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(view.getImageView().getDrawable());
        assertTrue(calls.isEmpty());
        // An image has no playback of its own, yet 3200 ms, just past the 3000 ms ad duration, is
        // enough to complete it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));

        assertEquals("[complete]", calls.toString());
    }

    @Test
    public void htmlPagePlaysForTheAdDuration() throws Exception {
        VideoTestSupport.write(folder.getRoot(), "media/ad.html", "<html><body>ad</body></html>");
        media("text/html", "ad.html");

        ActivityController<InterstitialAdActivity> screen = showAd();
        // Polls until the web view exists and has been given the page content, which is loaded as
        // data with a base URL rather than by URL.
        VideoTestSupport.await(() -> webView(screen) != null && shadowOf(webView(screen)).getLastLoadDataWithBaseURL() != null);
        AdWebView page = webView(screen);
        assertEquals("<html><body>ad</body></html>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Robolectric's WebView does not render pages, so the test calls onPageFinished itself to
        // signal that the page has loaded, after which playback starts.
        shadowOf(page).getWebViewClient().onPageFinished(page, server.baseUrl() + "media/ad.html");
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        // A navigation inside the page is taken over (true) and opens the landing URL as a new
        // activity through the application.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/landing"));
        assertEquals("https://example.org/landing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));

        // The tap reports opened before the timed completion reports complete.
        assertEquals("[opened, complete]", calls.toString());
        assertStartedOnce();
    }

    // the start event is posted once and the impression tracker called once
    private void assertStartedOnce() throws InterruptedException {
        VideoTestSupport.await(() -> server.requests.contains("/track/impression"));
        // Both counts must be exactly 1, which catches a start reported twice.
        assertEquals(1, java.util.Collections.frequency(new ArrayList<>(server.requests), "/track/impression"));
        assertEquals(1, new ArrayList<>(server.events).stream().filter(e -> e.getType().equals("impression")).count());
    }

    @Test
    public void vpaidPlaysThroughTheBridgeOpensItsClickThroughAndCompletes() throws Exception {
        VideoTestSupport.write(folder.getRoot(), "media/ad.js", "// creative");
        // The type argument closes the type attribute and adds apiFramework="VPAID" to the
        // MediaFile element, which marks this creative as VPAID.
        media("application/javascript\" apiFramework=\"VPAID", "ad.js");
        // The tag response names the bridge page that the VPAID web view loads in place of the
        // creative itself.
        server.tagResponse = server.tagResponse.toBuilder().setVpaidBridgeUrl("{BASE}vpaid/bridge.html").build();

        ActivityController<InterstitialAdActivity> screen = showAd();
        VideoTestSupport.await(() -> webView(screen) != null);
        VpaidWebView vpaid = (VpaidWebView) webView(screen);
        // The web view first loads the bridge page, not the creative's JavaScript.
        assertEquals(server.baseUrl() + "vpaid/bridge.html", shadowOf(vpaid).getLastLoadedUrl());
        // The test stands in for the bridge page by calling its Java side with JSON state: first
        // loaded, then ready with a 3000 ms duration at position 0.
        vpaid.jsBridge.onState("{\"status\":\"loaded\"}");
        vpaid.jsBridge.onState("{\"status\":\"ready\",\"duration\":3000,\"position\":0}");
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        // Once the player is PLAYING, the SDK has sent the start command to the page as a
        // javascript: URL.
        assertTrue(shadowOf(vpaid).getLastLoadedUrl(), shadowOf(vpaid).getLastLoadedUrl().startsWith("javascript:FAVPAID.start("));

        // With handlesSelf false, the SDK must open the payload URL itself, which yields opened
        // and the browser intent checked below.
        vpaid.jsBridge.onEvent("{\"type\":\"AdClickThru\",\"handlesSelf\":false,\"payload\":\"https://example.org/landing\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[opened]", calls.toString());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.org/landing", browser.getDataString());

        // A final state at position 3000 of 3000, marked completed and stopped, ends the ad with
        // complete.
        vpaid.jsBridge.onState("{\"status\":\"playing\",\"duration\":3000,\"position\":3000,\"completed\":true,\"stopped\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[opened, complete]", calls.toString());
        assertStartedOnce();
    }

    @Test
    public void brokenAssetIsReportedAsAnError() throws Exception {
        // missing.png is never written, so fetching the asset fails.
        media("image/png", "missing.png");

        showAd();
        VideoTestSupport.await(() -> !calls.isEmpty());

        // The playback listener gets one error whose message names the failed URL; startsWith
        // allows any further detail after it.
        assertTrue(calls.toString(), calls.get(0).startsWith("error error loading " + server.baseUrl() + "media/missing.png"));
        // The VAST Error tracker is also called, with 405 filled into its [ERRORCODE] macro.
        VideoTestSupport.await(() -> server.requests.contains("/track/error?code=405"));
    }

    @Test
    public void tapOpensTheClickThroughAndPostsTheClickInTheInterstitialAndInFeed() throws Exception {
        // Adds a ClickThrough and two ClickTracking URLs just before MediaFiles in the video VAST,
        // so a tap has a landing page and two trackers to call.
        VideoTestSupport.write(folder.getRoot(), "vast.xml", String.format(VAST, "video/mp4", "ad.mp4").replace("<MediaFiles>",
                "<VideoClicks><ClickThrough>https://example.org/landing</ClickThrough><ClickTracking>{BASE}track/click-1</ClickTracking>"
                        + "<ClickTracking>{BASE}track/click-2</ClickTracking></VideoClicks><MediaFiles>"));
        ActivityController<InterstitialAdActivity> screen = showAd();
        // The app listener is added after the ad loaded, so it only gathers the opened events from
        // the two taps.
        List<String> app = new ArrayList<>();
        FeedAd.addListener(new com.zalnenor.android.FeedAdListener() {
            public void onAdLoaded(String placementId) { }
            public void onError(String placementId, FeedAdError error) { }
            public void onOpened(String placementId) { app.add("opened " + placementId); }
            public void onPlacementComplete(String placementId) { }
        });
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING);
        ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The tap's effects are posted to the main looper; idling runs them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[opened]", calls.toString());
        assertEquals("https://example.org/landing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Back closes the interstitial while its player stays in the manager, ready to be reused
        // below.
        screen.get().onBackPressed();

        // An in-feed view from InFeedTest is attached to the host at 320x180; the wait below
        // confirms that the same player starts playing in it.
        InFeedTest.FeedView feed = new InFeedTest.FeedView(host);
        host.setContentView(feed, new android.view.ViewGroup.LayoutParams(320, 180));
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == com.zalnenor.android.min.FeedAdMediaPlayer.PlayerState.PLAYING
                && FeedAdManager.getInstance().currentView.getValue() == feed);
        // Tapping the feed view reports opened under the feed view's own placement id, feed-1.
        feed.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both taps reach the app listener in order: the interstitial under placement-1, then the
        // feed under feed-1.
        assertEquals("[opened placement-1, opened feed-1]", app.toString());
        assertEquals("https://example.org/landing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // in-feed, the measurement session reports the tap as well
        VideoTestSupport.await(() -> new ArrayList<>(server.events).stream().filter(e -> e.getType().equals("click")).count() == 3
                && new ArrayList<>(server.requests).stream().filter(r -> r.startsWith("/track/click-")).count() == 4);
    }
}
