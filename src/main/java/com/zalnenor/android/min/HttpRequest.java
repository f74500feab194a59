package com.zalnenor.android.min;

import java.net.URI;

/**
 * Holds one HTTP request. The body and headers have no getters and are read straight from the
 * fields.
 */
public final class HttpRequest {
    public final RequestOptions2 source;
    public final URI uri;
    public final byte[] body;
    public final HttpHeaders headers;

    /**
     * Nothing is checked or copied: the body array is shared with the caller and may be null.
     */
    public HttpRequest(RequestOptions2 source, URI uri, byte[] body, HttpHeaders headers) {
        this.source = source;
        this.uri = uri;
        this.body = body;
        this.headers = headers;
    }

    public final RequestOptions2 getSource() {
        return source;
    }

    public final URI getUri() {
        return uri;
    }
}
