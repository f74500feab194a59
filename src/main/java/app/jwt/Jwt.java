/*
 * Gives access to a decoded token's protected and unprotected headers.
 */
package app.jwt;

import format.Header;

public interface Jwt {
    Header getHeader();

    Header getUnprotectedHeader();
}
