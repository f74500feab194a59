/*
 * Public entry point that forwards token parsing to the package-private JwtDecoder, passing
 * options through unchanged.
 */
package app.jwt;

import errors.DecodingException;
import errors.UnsupportedVersionException;
import format.DecodeOption;

public final class JwtParser {
    public static Jwt parse(String token, DecodeOption... options) throws IllegalArgumentException, DecodingException, UnsupportedVersionException {
        return JwtDecoder.decodeToken(token, options);
    }
}
