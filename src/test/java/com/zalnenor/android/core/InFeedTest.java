/*
 * Tests the in-feed video ad flow: an AdComponentView subclass placed in an activity leads
 * FeedAdManager to request its placement from a local VideoAdServer, load a VAST video, play it in
 * the shared player and send native events back to the server. Before each test, start resets the
 * SDK, serves a VAST file from a temporary folder and fixes the server's tag response and the
 * media length of 3 s; stop shuts the server down. The tests check the tag request, visibility
 * flags and pausing, binding of the view to the measurement session, progress mirroring, and that
 * two placements' events stay apart.
 */
package com.zalnenor.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalnenor.android.FeedAd;
import com.zalnenor.android.min.AdComponentView;
import com.zalnenor.android.min.FeedAdMediaPlayer;
import com.zalnenor.android.min.MediaEventTracker;
import com.zalnenor.android.min.RequestClient;
import com.zalnenor.android.min.RequestDelegate;
import com.zalnenor.android.min.TrackingEventMessage;
import com.zalnenor.android.min.VideoTestSupport;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import videoadserver.VideoAdServer;

@RunWith(RobolectricTestRunner.class)
public class InFeedTest {
    /**
     * JUnit creates and deletes this folder for each test; it holds the files the server serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoAdServer server;

    /**
     * The app's in-feed ad view.
     */
    static final class FeedView extends AdComponentView {
        FeedView(Context context) {
            super(context);
        }

        /**
         * This fixed id is the key the tests look up in the service's delegates map.
         */
        @Override
        public String getPlacementId() {
            return "feed-1";
        }
    }

    @Before
    public void start() throws Exception {
        VideoTestSupport.resetSdk();
        server = VideoTestSupport.server(folder.getRoot());
        // InterstitialTest.VAST is a format string filled with a MIME type and a media file name.
        VideoTestSupport.write(folder.getRoot(), "vast.xml", String.format(InterstitialTest.VAST, "video/mp4", "ad.mp4"));
        // Autoplay in the tag config is what lets the visible view reach PLAYING without any
        // scroll.
        server.tagResponse = Tags.GetNativeTagResponse.newBuilder().setTagRequestId("request-2")
                .setTag(Models.Tag.newBuilder().setId("tag-2").setVastUrl("{BASE}vast.xml")
                        .setConfig(Models.TagConfig.newBuilder().setAutoplay(true))).build();
        // Every source reports 3000 ms of media and no preparation delay, so the midpoint is at
        // 1500 ms of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        // Iterates a copy so the loop reads a snapshot even if the server records more events
        // meanwhile; visibility updates get their flag appended, as in visibility_update:false.
        for (Models.NativeEvent event : new ArrayList<>(server.events)) {
            types.add(event.getType() + (event.getType().equals("visibility_update") ? ":" + event.getVisible() : ""));
        }
        return types;
    }

    @Test
    public void visibleViewLoadsItsPlacementPlaysAndReportsVisibility() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAd.init(activity, VideoTestSupport.token());
        FeedView view = new FeedView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(320, 180));
        activity.setContentView(root);
        // Idling runs the attach and layout work that setContentView queued.
        shadowOf(Looper.getMainLooper()).idle();

        VideoTestSupport.await(() -> FeedAdManager.getInstance().service.delegates.containsKey("feed-1")
                && FeedAdManager.getInstance().service.delegates.get("feed-1").getAdResponse() != null);
        RequestDelegate delegate = FeedAdManager.getInstance().service.delegates.get("feed-1");
        // The first tag request must carry the unknown ad type as client and name the view's
        // placement.
        assertEquals(RequestClient.AdTypeUnknown, server.tagRequests.get(0).getClient());
        assertEquals("feed-1", server.tagRequests.get(0).getPlacementId());
        assertTrue(delegate.visible);
        // The tracker's flag value is compared raw: 272 while visible, 64 once hidden.
        assertEquals(272, delegate.tracker.flags);

        // the view is on screen: the ad plays once loaded, with no scroll
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == FeedAdMediaPlayer.PlayerState.PLAYING);

        view.setVisibility(View.GONE);
        // Hiding is reported to the service directly, with the view's own visible percentage; the
        // player is then expected to pause.
        FeedAdManager.getInstance().service.updateVisibleArea(view, view.getVisibleAreaPercentage());
        assertEquals(64, delegate.tracker.flags);
        assertEquals(FeedAdMediaPlayer.PlayerState.PAUSED, FeedAdManager.getInstance().player.getState().getValue());

        // The false update arrives asynchronously, so it is awaited before the whole event list is
        // checked.
        VideoTestSupport.await(() -> eventTypes().contains("visibility_update:false"));
        List<String> types = eventTypes();
        assertTrue(types.toString(), types.contains("request") && types.contains("om_session_start")
                && types.contains("visibility_update:true") && types.contains("loaded"));
    }

    @Test
    public void viewShownBeforeTheResponseIsBoundToTheMeasurementSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAd.init(activity, VideoTestSupport.token());
        FeedView view = new FeedView(activity);
        // The view is attached straight away and the response awaited after, so the view exists
        // before the response does.
        activity.setContentView(view, new FrameLayout.LayoutParams(320, 180));
        VideoTestSupport.await(() -> FeedAdManager.getInstance().service.delegates.containsKey("feed-1")
                && FeedAdManager.getInstance().service.delegates.get("feed-1").getAdResponse() != null);

        RequestDelegate delegate = FeedAdManager.getInstance().service.delegates.get("feed-1");
        // Requires the very same instance: the session's delegate, cast to MediaEventTracker, must
        // hold this view.
        assertSame(view, ((MediaEventTracker) delegate.nativeAdSession.delegate).view);
    }

    @Test
    public void viewProgressFollowsThePlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAd.init(activity, VideoTestSupport.token());
        FeedView view = new FeedView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(320, 180));
        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == FeedAdMediaPlayer.PlayerState.PLAYING);
        // One second of looper clock should move playback to at least 1000 ms, after which the
        // view's progress must equal the player's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        VideoTestSupport.await(() -> view.getProgress().getValue().position >= 1000
                && view.getProgress().getValue().equals(FeedAdManager.getInstance().player.getProgress().getValue()));
    }

    @Test
    public void eachMeasurementSessionReportsOnlyItsOwnEvents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAd.init(activity, VideoTestSupport.token());
        List<String> own = new CopyOnWriteArrayList<>();
        List<String> reported = new CopyOnWriteArrayList<>();
        // Bus messages are split by type, tracking messages into reported and the rest into own,
        // each stored as "sessionId eventType".
        FeedAdManager.getInstance().bus.listeners.add(e -> (e instanceof TrackingEventMessage ? reported : own)
                .add(e.getSessionId() + " " + e.getEventType()));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new FeedView(activity), new LinearLayout.LayoutParams(320, 180));
        // A second placement, feed-2, gives a second measurement session alongside feed-1.
        root.addView(new AdComponentView(activity) {
            @Override
            public String getPlacementId() {
                return "feed-2";
            }
        }, new LinearLayout.LayoutParams(320, 180));
        activity.setContentView(root);

        VideoTestSupport.await(() -> FeedAdManager.getInstance().player.getState().getValue() == FeedAdMediaPlayer.PlayerState.PLAYING);
        // Two seconds passes the 1500 ms midpoint of the 3000 ms media.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VideoTestSupport.await(() -> reported.stream().anyMatch(r -> r.endsWith(" midpoint"))
                && reported.stream().filter(r -> r.endsWith(" loaded")).count() == 2);
        for (String report : reported) {
            // Every reported event except loaded needs a matching own message with the same
            // session id, so no session reports another's events; loaded is expected twice, once
            // per placement.
            assertTrue(report, report.endsWith(" loaded") || own.contains(report));
        }
    }
}
