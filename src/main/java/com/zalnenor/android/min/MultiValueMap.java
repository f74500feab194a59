package com.zalnenor.android.min;

import java.util.HashMap;
import java.util.List;

/**
 * Map for cases where a single key will have multiple values
 */
public final class MultiValueMap<K, V> extends HashMap<K, List<V>> {
    /**
     * Values are whole lists; adding to a key means appending to its list.
     */
    public MultiValueMap() {
        super();
    }
}
