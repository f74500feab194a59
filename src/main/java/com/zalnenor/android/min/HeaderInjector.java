/*
 * Request interceptor that appends a fixed map of extra headers to every outgoing request and
 * returns responses unchanged. Keys are lowercased through HttpHeaders.normalizeKey, so an
 * injected header merges with an existing one of the same name instead of duplicating it. Values
 * are appended, never replacing what is already there.
 */
package com.zalnenor.android.min;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HeaderInjector implements HttpInterceptor {
    public final Map<String, String> extraHeaders;

    public HeaderInjector(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    @Override
    public final HttpRequest applyTo(HttpRequest source) {
        HttpHeaders headers = source.headers;
        // A request with no headers gets a fresh HttpHeaders. When headers do exist, their map is
        // modified in place rather than copied.
        if (headers == null) {
            headers = new HttpHeaders();
        }

        for (Map.Entry<String, String> header: extraHeaders.entrySet()) {
            String key = header.getKey();
            String value = header.getValue();

            AbstractMap<String, List<String>> headersMap = headers.headers;
            String normalizedKey = (String) HttpHeaders.normalizeKey(key);
            List<String> headerValues = headersMap.get(normalizedKey);
            // Creates the value list on first use of a key. For example, injecting "X-Id: 7" into
            // a request that already has "x-id: 3" leaves the list under x-id as [3, 7].
            if (headerValues == null) {
                headerValues = new ArrayList<>();
                headersMap.put(normalizedKey, headerValues);
            }
            headerValues.add(value);
        }

        // Rebuilds the request with the same source, URI and body and the extended headers.
        return new HttpRequest(source.source, source.uri, source.body, headers);
    }

    @Override
    public final HttpResponse applyResponse(HttpResponse response) {
        return response;
    }
}
