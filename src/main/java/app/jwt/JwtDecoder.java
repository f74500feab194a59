/*
 * Turns a dot-separated token string into a Jwt by Base64url-decoding segments into BitReaders and
 * picking a format from the version field of the first segment. Version 1 is decoded from the
 * first segment alone and version 2 also receives each further segment. Any other version throws
 * UnsupportedVersionException.
 */
package app.jwt;

import android.os.Build;
import android.util.Base64;

import java.util.EnumSet;

import errors.DecodingException;
import errors.UnsupportedVersionException;
import format.BitReader;
import format.DecodeOption;
import format.Field;
import format.TokenV1;
import format.TokenV2;

class JwtDecoder {
    private static byte[] decodeBase64Url(String encoded) {
        // Maps URL-safe Base64 characters to standard ones for the android.util.Base64 fallback.
        encoded = encoded.replaceAll("-", "+").replaceAll("_", "/");
        return Base64.decode(encoded.getBytes(), Base64.NO_WRAP);
    }

    public static Jwt decodeToken(String token, DecodeOption... options) throws IllegalArgumentException, DecodingException, UnsupportedVersionException {
        EnumSet<DecodeOption> optionSet = EnumSet.noneOf(DecodeOption.class);
        // Duplicate options collapse in the EnumSet; only LAZY is checked below.
        for (DecodeOption option : options) {
            optionSet.add(option);
        }

        // Example: "a.b.c" gives the header reader from "a" and, for version 2, segment readers
        // from "b" and "c".
        String[] parts = token.split("\\.");
        BitReader header = decodeHeader(parts[0]);
        byte version = header.readByte(Field.CORE_VERSION);
        if (version != 1) {
            if (version == 2) {
                TokenV2 decoded;
                if (parts.length > 1) {
                    BitReader[] segments = new BitReader[parts.length - 1];

                    for (int i = 1; i < parts.length; ++i) {
                        segments[i - 1] = decodeHeader(parts[i]);
                    }

                    decoded = TokenV2.decode(header, segments);
                } else {
                    decoded = TokenV2.decode(header);
                }

                if (!optionSet.contains(DecodeOption.LAZY)) {
                    // Forces the token to be decoded eagerly
                    decoded.hashCode();
                }

                return decoded;
            } else {
                throw new UnsupportedVersionException("Version " + version + " is unsupported yet");
            }
        } else {
            return TokenV1.decode(header);
        }
    }

    /**
     * On API 26 and later the URL decoder of java.util.Base64 is used; older versions go through
     * the android.util.Base64 fallback above.
     */
    static BitReader decodeHeader(String segment) {
        byte[] bytes;
        if (Build.VERSION.SDK_INT >= 26) {
            bytes = java.util.Base64.getUrlDecoder().decode(segment);
        } else {
            bytes = decodeBase64Url(segment);
        }

        return new BitReader(bytes);
    }
}
