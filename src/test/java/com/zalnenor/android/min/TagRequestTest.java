/*
 * Runs NativeTagFetcher against a local VideoAdServer and checks both directions: the request the
 * server recorded and the response the fetcher returns. The fetcher gets its session key and
 * client id, custom parameters, request options and event sink from the suppliers and callbacks
 * passed in, and its publisher id from the client token. Each assert on the sent request ties one
 * of these inputs to a field. Enum values in the response that the client does not know are
 * checked to come back as fixed values.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.PlacementContext;
import com.zalnenor.android.RequestOptions;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import videoadserver.VideoAdServer;

@RunWith(RobolectricTestRunner.class)
public class TagRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoAdServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void requestsTheTagWithCustomParametersAndRefusesUnknownEnumValues() throws Exception {
        server = VideoTestSupport.server(folder.getRoot());
        // Audio mode 9 and skippable mode 7 are set as raw numbers outside the known enum values.
        // The assertions below expect AudioModeMuted and SkippableModeAutomatic in their place.
        server.tagResponse = Tags.GetNativeTagResponse.newBuilder()
                .setTagRequestId("request-1")
                .setReportingShouldSample(true)
                .setTag(Models.Tag.newBuilder().setId("tag-1").setConfig(Models.TagConfig.newBuilder()
                        .setAudioModeValue(9).setSkippableModeValue(7).setAutoplay(true)))
                .build();
        Context context = RuntimeEnvironment.getApplication();
        CustomParameterStore parameters = new CustomParameterStore();
        Map<String, String> global = new HashMap<>();
        global.put("genre", "news");
        global.put("age", "30");
        parameters.setGlobal(global);
        // The placement's own age replaces the global 30, while genre still comes from the global
        // map. The sent request should therefore carry genre=news and age=40.
        parameters.setForPlacement("placement-1", java.util.Collections.singletonMap("age", "40"));
        RequestOptions options = new RequestOptions();
        options.setPlacementContext(PlacementContext.MID_ROLL);
        options.setWebContentURL("https://example.org/article");
        List<TrackingEvent2> reported = new ArrayList<>();
        String token = ClientTokenParserTest.token("publisher-1", "secret");

        // Session info is a supplier that returns the session key and client id. The reporting
        // callback collects each TrackingEvent2 into reported.
        NativeTagFetcher fetcher = new NativeTagFetcher("session-1", "placement-1",
                () -> new SessionInfo("session-key", "client-1"), false, VideoTestSupport.device(context),
                new ClientTokenParser(token), RequestClient.AdTypeInterstitial,
                () -> parameters.getParametersForPlacement("placement-1"), () -> options, reported::add,
                new FeedAdSdkOptions(), null, null);
        // The result of get() is cast to the tag response type so that its tag config can be read.
        Tags.GetNativeTagResponse response = (Tags.GetNativeTagResponse) fetcher.get();

        assertEquals(AudioMode.AudioModeMuted, response.getTag().getConfig().getAudioMode());
        assertEquals(SkippableMode.SkippableModeAutomatic, response.getTag().getConfig().getSkippableMode());
        assertTrue(response.getTag().getConfig().getAutoplay());
        assertEquals("tag-1", response.getTag().getId());

        // The server keeps each tag request it receives. Index 0 is the one made by the single
        // fetch above.
        Tags.GetNativeTagRequest sent = server.tagRequests.get(0);
        assertEquals("placement-1", sent.getPlacementId());
        assertEquals("publisher-1", sent.getPublisherId());
        assertEquals("session-key", sent.getSessionKey());
        assertEquals("client-1", sent.getClientId());
        assertEquals(RequestClient.AdTypeInterstitial, sent.getClient());
        assertEquals(PlacementContextType.PlacementContextMidRoll, sent.getPlacementContext());
        assertEquals("https://example.org/article", sent.getWebContentUrl());
        Map<String, String> expected = new HashMap<>();
        expected.put("genre", "news");
        expected.put("age", "40");
        assertEquals(expected, sent.getCustomParamsMap());

        // Two events are expected: first a TagResponseEvent, then a TagResponseHeadersEvent
        // carrying HTTP status 200.
        assertEquals(2, reported.size());
        assertTrue(reported.get(0) instanceof TagResponseEvent);
        assertEquals(200, ((TagResponseHeadersEvent) reported.get(1)).status);
    }
}
