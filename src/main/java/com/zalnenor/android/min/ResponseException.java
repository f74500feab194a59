package com.zalnenor.android.min;

/**
 * The server answered with a status that is no success.
 */
public final class ResponseException extends RequestException {
    public final HttpResponse response;

    public ResponseException(HttpResponse response) {
        // offline is false because an HTTP answer shows the server was reached; no cause is
        // attached.
        super("HTTP " + response.statusCode + " " + response.reason + " from " + response.url, null, false);
        this.response = response;
    }
}
