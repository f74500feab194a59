package com.zalnenor.android.min;

import java.io.IOException;

/**
 * Changes a request before it goes and its response when it arrives.
 */
public interface HttpInterceptor {
    /**
     * HttpRequest has only final fields, so a changed request must be a new instance.
     */
    HttpRequest applyTo(HttpRequest request);

    HttpResponse applyResponse(HttpResponse response) throws IOException;
}
