/*
 * Carries the outcome of one HTTP exchange: status, raw body bytes, reason phrase, elapsed time,
 * headers and URI, all set at construction.
 */
package com.zalnenor.android.min;

import java.net.URI;

/**
 * A received HTTP response.
 */
public final class HttpResponse {
    public final int statusCode;
    /**
     * These are raw bytes; callers decode them, as HtmlFetcher does with the Content-Type charset.
     */
    public final byte[] body;
    public final String reason;
    public final long elapsedTime;
    public final HttpHeaders headers;
    public final URI url;

    public HttpResponse(int statusCode, byte[] body, String reason, long elapsedTime, HttpHeaders headers, URI url) {
        this.statusCode = statusCode;
        this.body = body;
        this.reason = reason;
        this.elapsedTime = elapsedTime;
        this.headers = headers;
        this.url = url;
    }
}
