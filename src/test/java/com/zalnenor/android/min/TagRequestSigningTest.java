package com.zalnenor.android.min;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TagRequestSigningTest {

    @Test
    public void signsTheTagRequestWithTheClientSecret() throws Exception {
        Tags.GetNativeTagRequest request = Tags.GetNativeTagRequest.newBuilder()
                .setClient(RequestClient.AdTypeInterstitial)
                .setPlacementId("placement-1")
                .setConnectionType(1)
                .setCarrier("carrier")
                .putAllCustomParams(Collections.singletonMap("genre", "news"))
                .setPlacementContext(PlacementContextType.PlacementContextMidRoll)
                .setWebContentUrl("https://example.org/article")
                .build();

        RequestSigner signer = new RequestSigner("s3cret", request, 1234L);

        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write("s3cret\n".getBytes(StandardCharsets.UTF_8));
        signed.write(request.toByteArray());
        signed.write("\n1234".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()), signer.getSignature());

        Tags.GetNativeTagRequest other = request.toBuilder().putCustomParams("genre", "sport").build();
        assertFalse(java.util.Arrays.equals(signer.getSignature(), new RequestSigner("s3cret", other, 1234L).getSignature()));

        RequestSigner fromToken = new RequestSigner(new ClientTokenParser(ClientTokenParserTest.token("p", "s3cret")));
        assertEquals(16, fromToken.getNonce().length);
        assertArrayEquals(fromToken.sign("s3cret"), fromToken.getSignature());
    }

    @Test
    public void snapshotsACachedAdWithItsPlayback() {
        Tags.GetNativeTagResponse tag = Tags.GetNativeTagResponse.newBuilder()
                .setTag(Models.Tag.newBuilder().setId("tag-1")).setTagRequestId("request-1").build();
        EventContext context = EventContext.newBuilder().setType("feed").setInfo("top").build();
        CachedAd cached = new CachedAd("key-1", tag, null, new AdOptions(), "unit-1", context, null);
        PlaybackSnapshot snapshot = new PlaybackSnapshot(null, 3000, 15000, 0.5f);

        CachedAd copy = new TagRequestBuilder(cached).setPlaybackSnapshot(snapshot).build();

        assertEquals("key-1", copy.getCacheKey());
        assertSame(tag, copy.getTagResponse());
        assertEquals("unit-1", copy.getAdUnitId());
        assertSame(context, copy.getContext());
        assertSame(snapshot, copy.snapshot);
    }
}
