/*
 * Checks that ClientTokenParser decodes a Base64-wrapped protobuf ClientToken and rejects
 * malformed input, with the two failure kinds told apart by exception type. The token() helper is
 * public static so other tests can build valid tokens.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.zalnenor.proto.Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientTokenParserTest {

    /**
     * Serializes a ClientToken protobuf and Base64-encodes it with NO_WRAP, so the result has no
     * line breaks.
     */
    public static String token(String publisherId, String secret) {
        Auth.ClientToken token = Auth.ClientToken.newBuilder().setPublisherId(publisherId).setClientSecret(secret).build();
        return Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void readsTheTokenAndRefusesMalformedOnes() throws Exception {
        Auth.ClientToken parsed = new ClientTokenParser(token("publisher-1", "s3cret")).getClientToken();
        assertEquals("publisher-1", parsed.getPublisherId());
        assertEquals("s3cret", parsed.getClientSecret());

        // Text that is not valid Base64 fails with IllegalArgumentException before any protobuf
        // parsing.
        assertThrows(IllegalArgumentException.class, () -> new ClientTokenParser("not*base64!"));
        // Three 0xff bytes are valid Base64 once encoded, but they do not parse as a ClientToken
        // message, so the parser raises its own ClientTokenException instead.
        String noProtobuf = Base64.encodeToString(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff}, Base64.NO_WRAP);
        assertThrows(ClientTokenException.class, () -> new ClientTokenParser(noProtobuf));
    }
}
