package com.zalnenor.android.min;

import java.util.List;
import java.util.Map;

/**
 * A data model for HTTP headers that supports multi-valued headers.
 */
public final class HttpHeaders {
    public final MultiValueMap<String, String> headers = new MultiValueMap<>();

    public HttpHeaders() {}

    /**
     * Constructs a new headers instance with the given headers
     */
    public HttpHeaders(Map<String, List<String>> headers) {
        // Entries with a null key are skipped. Header values are shared, not copied.
        this();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            // Keys are lowercased, so keys differing only in case overwrite each other; the last
            // one wins.
            this.headers.put((String) normalizeKey(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Ensures that all characters in the key are lower case. This is to avoid having named headers
     * that only differ by case.
     */
    public static Object normalizeKey(final Object key) {
        if (key instanceof String) {
            // Uses the default locale, so the lowercase result may differ by locale.
            return ((String) key).toLowerCase();
        } else {
            return key;
        }
    }

    /** Returns the first header value, as a string. */
    public final String getFirst(String key) {
        List<String> list = headers.get((String) normalizeKey(key));
        // Returns null both for an absent header and for an empty value list.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final HttpHeaders that = (HttpHeaders) o;
        return headers.equals(that.headers);
    }

    @Override
    public final int hashCode() {
        return headers.hashCode();
    }
}
