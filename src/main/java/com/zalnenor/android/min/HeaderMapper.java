/*
 * Converts HTTP headers into a map from header name to the protobuf header value message, either
 * from a plain name-to-value map or from HttpHeaders holding a list of values per name. Entries
 * with a null name are skipped in both cases, and each call returns a new HashMap.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeaderMapper {
    /**
     * Each entry becomes a message holding exactly one value, e.g. "Accept" → "text/html" maps to
     * "Accept" with values ["text/html"].
     */
    public static HashMap<String, Models.HttpHeadersValue> toProtoHeadersFromMap(Map<String, String> headers) {
        HashMap<String, Models.HttpHeadersValue> headerMap = new HashMap<>();
        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            if (entry.getKey() != null) {
                String key = (String)entry.getKey();
                Set values = Collections.singleton((String)entry.getValue());
                Models.HttpHeadersValue.Builder value;
                // If the name is already in the result, the existing message is copied into a
                // builder and the new values are appended after the old ones, since protobuf
                // messages cannot be changed in place.
                if (headerMap.containsKey(key)) {
                    value = Models.HttpHeadersValue.newBuilder(headerMap.get(key));
                } else {
                    value = Models.HttpHeadersValue.newBuilder();
                }
                value.addAllValues(values);
                headerMap.put(key, value.build());
            }
        }
        return headerMap;
    }

    public static HashMap<String, Models.HttpHeadersValue> toProtoHeaders(HttpHeaders headers) {
        HashMap<String, Models.HttpHeadersValue> headerMap = new HashMap<>();
        // Every value in an entry's list is kept in order, so a name with two values yields one
        // message holding both.
        for (Map.Entry<String, List<String>> entry : headers.headers.entrySet()) {
            if (entry.getKey() != null) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                Models.HttpHeadersValue.Builder value;
                if (headerMap.containsKey(key)) {
                    value = Models.HttpHeadersValue.newBuilder(headerMap.get(key));
                } else {
                    value = Models.HttpHeadersValue.newBuilder();
                }
                value.addAllValues(values);
                headerMap.put(key, value.build());
            }
        }
        return headerMap;
    }
}
