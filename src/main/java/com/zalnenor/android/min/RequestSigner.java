/*
 * Computes a SHA-256 request signature over a secret, a nonce and a millisecond timestamp, and
 * keeps all three byte and number values for the caller. The token constructor draws a random
 * 16-byte nonce, takes the current time and signs with the client secret from the parsed client
 * token. The other constructor uses the serialized protobuf request as the nonce and a timestamp
 * from the caller. Every instance shares one SecureRandom, created lazily on first use.
 */
package com.zalnenor.android.min;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class RequestSigner {

    public final byte[] signature;
    public final byte[] nonce;
    public final long timestamp;

    public RequestSigner(final ClientTokenParser clientToken) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        nonce = newNonce();
        timestamp = System.currentTimeMillis();
        // sign reads the nonce and timestamp fields, so both must be assigned before this line.
        signature = sign(clientToken.getClientToken().getClientSecret());
    }

    /**
     * SHA-256 of the secret, the nonce and the timestamp, joined by newlines.
     */
    public final byte[] sign(final String secret) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The timestamp is hashed as decimal text: a timestamp of 1234 becomes the 4 bytes of
        // "1234". With a 5-byte secret and a 16-byte nonce the buffer is 5 + 4 + 16 + 2 = 27
        // bytes.
        final byte[] secretBytes = secret.getBytes("UTF-8");
        final byte[] timestampBytes = String.valueOf(timestamp).getBytes("UTF-8");
        final byte[][] parts = new byte[5][];
        parts[0] = secretBytes;
        parts[1] = "\n".getBytes("UTF-8");
        parts[2] = nonce;
        // The same newline array fills both separator slots, which is why the size counts its
        // length twice.
        parts[3] = parts[1];
        parts[4] = timestampBytes;
        final int size = secretBytes.length + timestampBytes.length + nonce.length + parts[1].length * 2;
        final byte[] all = new byte[size];
        int offset = 0;
        for (final byte[] part : parts) {
            for (final byte b : part) {
                all[offset++] = b;
            }
        }
        return MessageDigest.getInstance("SHA-256").digest(all);
    }

    public static byte[] newNonce() {
        final byte[] nonce = new byte[16];
        final SecureRandom secureRandom;
        // The lock on the class makes the lazy creation happen once under concurrent calls;
        // nextBytes runs outside it on the shared instance.
        synchronized (RequestSigner.class) {
            if (RequestSigner.secureRandom == null) {
                RequestSigner.secureRandom = new SecureRandom();
            }
            secureRandom = RequestSigner.secureRandom;
        }
        secureRandom.nextBytes(nonce);
        return nonce;
    }

    public RequestSigner(final String secret, final com.google.protobuf.MessageLite request, long timestamp) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The serialized request takes the nonce's place in the signed data, so the signature
        // covers the request content.
        this.nonce = request.toByteArray();
        this.timestamp = timestamp;
        this.signature = sign(secret);
    }

    public final byte[] getSignature() {
        return signature;
    }

    public final byte[] getNonce() {
        return nonce;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Shared by newNonce and null until the first nonce is drawn; it is public and static, so any
     * code can replace it.
     */
    public static SecureRandom secureRandom;
}
