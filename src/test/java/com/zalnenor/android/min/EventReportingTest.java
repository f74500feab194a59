/*
 * Sends one impression through the EventBus and checks both parts of reporting: the NativeEvent
 * posted to the server, and the VAST tracker URLs called afterwards with their macros filled in.
 * One tracker points at a path with no file behind it, so its failure turns the completion result
 * false, is published to the bus listeners as a VerboseVastTrackerFailedEvent, and is posted to
 * the server as a diagnostic event.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import videoadserver.VideoAdServer;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created inside the test, and stopped after it by stop().
     */
    private VideoAdServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void postsTheEventThenCallsItsTrackersWithMacrosFilled() throws Exception {
        server = VideoTestSupport.server(folder.getRoot());
        VideoTestSupport.write(folder.getRoot(), "track/ok", "");
        Context context = RuntimeEnvironment.getApplication();
        String token = ClientTokenParserTest.token("publisher-1", "secret");
        // The bus is built for the application context and the test token; the posted event is
        // expected to carry both.
        EventBus bus = VideoTestSupport.bus(context, token);
        List<TrackingEvent2> seen = new ArrayList<>();
        // Records every event the bus publishes, including the diagnostic ones, for the failure
        // lookup further down.
        bus.listeners.add(seen::add);
        Tags.GetNativeTagResponse tag = Tags.GetNativeTagResponse.newBuilder().setTagRequestId("request-1")
                .setReportingShouldSample(true).setTag(Models.Tag.newBuilder().setId("tag-1"))
                .build();
        // Each macro shows a different fill rule: [ERRORCODE] becomes 0, [CACHEBUSTING] 1 to 8
        // digits, [ADSERVINGID] the tag request id request-1, [BUNDLE_ID] the package name,
        // [REGULATIONS] nothing, and the unknown [OTHER] stays but is URL-encoded as %5BOTHER%5D.
        String ok = server.baseUrl() + "track/ok?e=[ERRORCODE]&cb=[CACHEBUSTING]&id=[ADSERVINGID]&b=[BUNDLE_ID]&r=[REGULATIONS]&x=[OTHER]";
        String missing = server.baseUrl() + "track/missing";
        // The message carries two trackers, one that succeeds and one that fails, and a position
        // of 2000, which the posted event must echo.
        AdEventMessage event = new AdEventMessage("placement-1", tag, AdEventType.impression, Arrays.asList(ok, missing),
                null, 2000, 15000, "session-1");
        AtomicReference<Boolean> done = new AtomicReference<>();

        // The callback receives the overall result once the event has been posted and every
        // tracker has been tried.
        bus.accept(event, done::set);
        VideoTestSupport.await(() -> done.get() != null);

        // the event went out; the failed tracker is reported and turns the result false
        assertFalse(done.get());
        // The impression is the first event on the server, ahead of any diagnostic events.
        Models.NativeEvent posted = server.events.get(0);
        assertEquals("impression", posted.getType());
        assertEquals(token, posted.getToken());
        assertEquals(context.getPackageName(), posted.getDevice().getPackageName());
        assertEquals("placement-1", posted.getPlacementId());
        assertEquals("tag-1", posted.getTagId());
        assertEquals(2000, posted.getPosition());
        // The trackers are called in list order, so the working one is the first request and the
        // failing one the second.
        String called = server.requests.get(0);
        // For example, a cache buster of 4821 gives
        // /track/ok?e=0&cb=4821&id=request-1&b=<package>&r=&x=%5BOTHER%5D, which matches this
        // pattern.
        assertTrue(called, called.matches("/track/ok\\?e=0&cb=\\d{1,8}&id=request-1&b=" + context.getPackageName() + "&r=&x=%5BOTHER%5D"));
        assertEquals("/track/missing", server.requests.get(1));

        // Keeps the last failure event published on the bus; the single failing tracker should
        // produce exactly this one.
        VerboseVastTrackerFailedEvent failed = null;
        for (TrackingEvent2 reported : seen) {
            if (reported instanceof VerboseVastTrackerFailedEvent) {
                failed = (VerboseVastTrackerFailedEvent) reported;
            }
        }
        // The failure names the tracker URL, the event type it belonged to, and a network reason.
        assertEquals(missing, failed.trackerUrl);
        assertEquals("impression", failed.trackerId);
        assertEquals(ErrorReason.ErrorReasonNetwork, failed.errorInfo);
        // the diagnostic events go out too: request x2, response, failure
        VideoTestSupport.await(() -> server.events.size() == 5);
        // A posted diagnostic event must carry the failing URL, which shows the failure went to
        // the server as well as to the bus listeners.
        boolean failureReported = false;
        for (Models.NativeEvent reported : new ArrayList<>(server.events)) {
            failureReported |= reported.getType().equals("verbose_vast_tracker_failed") && reported.getTrackerUrl().equals(missing);
        }
        assertTrue(failureReported);
    }
}
