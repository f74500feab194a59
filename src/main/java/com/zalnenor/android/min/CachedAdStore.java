package com.zalnenor.android.min;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of loaded ads by cache key.
 */
public final class CachedAdStore {
    /**
     * Created on first use, under the class lock in getInstance().
     */
    private static CachedAdStore instance;
    public final Map<String, CachedAd> items = new HashMap<>();

    public static synchronized CachedAdStore getInstance() {
        if (instance == null) {
            instance = new CachedAdStore();
        }
        return instance;
    }

    /**
     * Null for a null or unknown key.
     */
    public final synchronized CachedAd get(String cacheKey) {
        return cacheKey == null ? null : items.get(cacheKey);
    }

    /**
     * A second item under the same key replaces the first.
     */
    public final synchronized void setItem(String cacheKey, CachedAd ad) {
        items.put(cacheKey, ad);
    }
}
