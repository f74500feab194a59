/*
 * Serves a three-step VAST chain from a temporary folder, two wrappers then an inline ad. It
 * checks that the loader and VastResolver follow the chain to the ad, merge the trackers of each
 * step, and report each kind of failure with its VAST error code. The @Before method writes the
 * documents, tag builds a tag response pointing at a document URL, and fail runs
 * VastResolver.apply directly without the loader. Diagnostics are collected through the event
 * callback given to the resolver.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import videoadserver.VideoAdServer;

@RunWith(RobolectricTestRunner.class)
public class VastResolutionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VideoAdServer server;
    private File root;

    /**
     * Builds a wrapper whose error and impression trackers and next document URL are named after
     * next. follow is spliced into the Wrapper tag as raw attribute text. The ad tag URI is padded
     * with spaces, and the loader test still resolves the chain, so the surrounding whitespace is
     * tolerated.
     */
    static String wrapper(String next, String follow) {
        return "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper" + follow + "><Error>{BASE}track/error-" + next + "</Error>"
                + "<Impression>{BASE}track/impression-" + next + "</Impression>"
                + "<VASTAdTagURI> {BASE}" + next + " </VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    /**
     * The inline ad lists a 0×0 media file before a 640×360 one, and the loader test expects the
     * 640-wide one to be chosen. Duration 00:00:15.500 becomes 15500 ms and skip offset 00:00:05
     * becomes 5000 ms. {BASE} becomes the server's base URL, as the asserted media URL shows.
     */
    static final String INLINE = "<VAST version=\"4.1\"><Ad id=\"ad-1\"><InLine><Impression>{BASE}track/impression</Impression>"
            + "<Creatives><Creative id=\"c-1\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:15.500</Duration>"
            + "<TrackingEvents><Tracking event=\"firstQuartile\">{BASE}track/q1</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>https://example.org/landing</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"0\" height=\"0\">{BASE}media/broken.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"800\">{BASE}media/ad.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Before
    public void start() throws Exception {
        root = folder.getRoot();
        server = VideoTestSupport.server(root);
        // w1 has no followAdditionalWrappers attribute and w2 sets it to true, forming the chain
        // w1.xml → w2.xml → inline.xml.
        VideoTestSupport.write(root, "w1.xml", wrapper("w2.xml", ""));
        VideoTestSupport.write(root, "w2.xml", wrapper("inline.xml", " followAdditionalWrappers=\"true\""));
        VideoTestSupport.write(root, "inline.xml", INLINE);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Tags.GetNativeTagResponse tag(String vastUrl, Models.TagConfig.Builder config) {
        return Tags.GetNativeTagResponse.newBuilder().setTagRequestId("request-1").setReportingShouldSample(true)
                .setTag(Models.Tag.newBuilder().setVastUrl(vastUrl).setConfig(config)).build();
    }

    @Test
    public void loaderResolvesTheWrapperChainToTheInlineAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.tagResponse = tag("{BASE}w1.xml", Models.TagConfig.newBuilder());
        EventBus bus = VideoTestSupport.bus(context, ClientTokenParserTest.token("publisher-1", "secret"));
        List<TrackingEvent2> diagnostics = new ArrayList<>();
        VastResolver resolver = new VastResolver(diagnostics::add, url -> new QueryParser().parse(url));
        AtomicReference<LoadedAd> loaded = new AtomicReference<>();
        AtomicReference<NativeAdError> failed = new AtomicReference<>();
        IdentityStore identity = new IdentityStore(context.getSharedPreferences("identity", 0));

        // The loader runs on the thread pool and reports through loaded::set or failed::set. await
        // below runs the main looper until one of them is set.
        new NativeAdLoader(context, loaded::set, failed::set, resolver, AsyncTask.THREAD_POOL_EXECUTOR, identity,
                RequestClient.AdTypeInterstitial, url -> new QueryParser().parse(url), bus.deviceInfo, RequestOptions::new,
                bus, FeedAdSdkOptions::new, response -> response)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdRequestTask.RequestParams("placement-1"));
        VideoTestSupport.await(() -> loaded.get() != null || failed.get() != null);

        LoadedAd ad = loaded.get();
        // If loading failed, the error text becomes the assertion message.
        assertNotNull(String.valueOf(failed.get()), ad);
        assertEquals(server.baseUrl() + "media/ad.mp4", ad.asset.getOriginalUrl());
        assertEquals(640, ad.asset.getWidth());
        assertEquals("ad-1", ad.info.getAdId());
        assertEquals(15500, ad.info.getDuration());
        assertEquals(5000, ad.info.getSkipOffset());
        assertEquals("https://example.org/landing", ad.info.getClickThrough());
        // One impression from each wrapper plus the inline one gives 3. Errors come only from the
        // two wrappers, because the inline ad has no Error element, which gives 2.
        assertEquals(3, ad.info.getEventUrls().get(AdEventType.impression).size());
        assertEquals(2, ad.info.getEventUrls().get(AdEventType.error).size());
        assertEquals("placement-1", server.tagRequests.get(0).getPlacementId());
        // sampled tag: request and response of each of the three documents
        assertEquals(6, diagnostics.size());
        assertTrue(diagnostics.get(0) instanceof VastTagRequestEvent);
        assertTrue(diagnostics.get(5) instanceof VerboseVastTagEvent);
    }

    /**
     * Runs VastResolver.apply on a tag for vastUrl and returns its error, failing the test when
     * there is none. diagnostics is shared across calls, so a check of its last element refers to
     * the most recent call.
     */
    private NativeAdError fail(String vastUrl, Models.TagConfig.Builder config, List<TrackingEvent2> diagnostics) {
        AdResult result = new VastResolver(diagnostics::add, url -> new QueryParser().parse(url))
                .apply(tag(vastUrl, config), new AdRequestTask.RequestParams("placement-1"));
        assertNotNull(result.error);
        return result.error;
    }

    @Test
    public void reportsEachFailureWithItsCode() throws Exception {
        String base = server.baseUrl();
        List<TrackingEvent2> diagnostics = new ArrayList<>();
        VideoTestSupport.write(root, "noad.xml", "<VAST version=\"3.0\"><Error>{BASE}track/noad</Error></VAST>");
        // A VAST document with no Ad gives 303, and the error carries that document's own Error
        // URL.
        NativeAdError noAd = fail(base + "noad.xml", Models.TagConfig.newBuilder(), diagnostics);
        assertEquals(303, noAd.getErrorCode());
        assertEquals(java.util.Collections.singletonList(base + "track/noad"), new ArrayList<>(noAd.getUrls()));
        assertTrue(diagnostics.get(diagnostics.size() - 1) instanceof VastTagFailedEvent);

        VideoTestSupport.write(root, "old.xml", "<VAST version=\"1.0\"><Ad><InLine/></Ad></VAST>");
        // Version 1.0 gives 102.
        assertEquals(102, fail(base + "old.xml", Models.TagConfig.newBuilder(), diagnostics).getErrorCode());

        VideoTestSupport.write(root, "broken.xml", "<VAST version=\"3.0\"><Ad>");
        // An unclosed document gives 100.
        assertEquals(100, fail(base + "broken.xml", Models.TagConfig.newBuilder(), diagnostics).getErrorCode());

        // last.xml forbids further wrappers yet points at w1.xml, itself a wrapper, so resolution
        // stops with 302.
        VideoTestSupport.write(root, "last.xml", wrapper("w1.xml", " followAdditionalWrappers=\"false\""));
        assertEquals(302, fail(base + "last.xml", Models.TagConfig.newBuilder(), diagnostics).getErrorCode());

        // The blacklist pattern matches the URL of the second document. The chain is cut there
        // with a VastRequestError of code 301, and a BlockedVastAd diagnostic is recorded.
        NativeAdError blocked = fail(base + "w1.xml", Models.TagConfig.newBuilder().addVastRequestBlacklist("w2\\.xml$"), diagnostics);
        assertTrue(blocked instanceof VastRequestError);
        assertEquals(301, blocked.getErrorCode());
        assertTrue(diagnostics.get(diagnostics.size() - 1) instanceof BlockedVastAd);

        // A document the server does not have also gives 301.
        assertEquals(301, fail(base + "missing.xml", Models.TagConfig.newBuilder(), diagnostics).getErrorCode());

        // Names under the .invalid top-level domain never resolve, so this case is reported as
        // NoConnectivityError with code 6.
        NativeAdError offline = fail("http://no-such-host.invalid/vast.xml", Models.TagConfig.newBuilder(), diagnostics);
        assertTrue(offline instanceof NoConnectivityError);
        assertEquals(6, offline.getErrorCode());
    }
}
