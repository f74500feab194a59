package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ListGrouper {
    /**
     * Groups items by key, keeping their encounter order within each group. Null items and items
     * that map to a null key are skipped, and an empty input gives an empty map.
     */
    public static <T, K> HashMap<K, Collection<T>> groupBy(ArrayList<T> items, Mapper<T, K> keyMapper) {
        Mapper<T, T> valueMapper = item -> item;
        HashMap<K, Collection<T>> map = new HashMap<>();
        for (T item : items) {
            // This is an identity mapping, so the value added is the item itself.
            T value = valueMapper.apply(item);
            if (value != null) {
                K key = keyMapper.apply(item);
                if (key == null) {
                    continue;
                }
                Collection<T> collection = map.get(key);
                if (collection == null) {
                    collection = new ArrayList<>();
                    map.put(key, collection);
                }
                collection.add(value);
            }
        }
        return map;
    }
}
