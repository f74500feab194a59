/*
 * Parses a URL with Android's Uri and maps each query parameter name to its decoded value; a URL
 * without a query gives an empty map.
 */
package com.zalnenor.android.min;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the decoded query parameters of a URL.
 */
public final class QueryParser {

    public final Map<String, String> parse(String url) {
        Map<String, String> parameters = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // Uri.getQueryParameter returns the first value, so a repeated name keeps only its
            // first occurrence.
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }
}
