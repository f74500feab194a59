/*
 * Checks RequestSigner's signature against a SHA-256 digest computed here by hand. It then checks
 * that the signature depends on the request's content, and that a signer built from a parsed
 * client token makes a nonce and a signature it can recompute.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

        // The third argument is the timestamp that closes the signed text.
        RequestSigner signer = new RequestSigner("s3cret", request, 1234L);

        // Expected digest input, in order: the secret, a newline, the serialized request bytes, a
        // newline, then the timestamp in decimal. Any change in this order or in the separators
        // changes the digest.
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write("s3cret\n".getBytes(StandardCharsets.UTF_8));
        signed.write(request.toByteArray());
        signed.write("\n1234".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()), signer.getSignature());

        // Only one custom parameter value differs here, so a different signature shows that the
        // custom params map is part of the signed bytes.
        Tags.GetNativeTagRequest other = request.toBuilder().putCustomParams("genre", "sport").build();
        assertFalse(java.util.Arrays.equals(signer.getSignature(), new RequestSigner("s3cret", other, 1234L).getSignature()));

        // The token path makes its own 16-byte nonce. Calling sign() again with the same secret
        // must give back the signature the signer holds.
        RequestSigner fromToken = new RequestSigner(new ClientTokenParser(ClientTokenParserTest.token("p", "s3cret")));
        assertEquals(16, fromToken.getNonce().length);
        assertArrayEquals(fromToken.sign("s3cret"), fromToken.getSignature());
    }
}
