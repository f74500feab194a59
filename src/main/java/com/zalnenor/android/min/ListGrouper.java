package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ListGrouper {
    /**
     * Groups items by key, keeping their encounter order within each group. Null items and items
     * that map to a null key are skipped, and an empty input gives an empty map.
     */
    public static <T, K> HashMap<K, Collection<T>> groupBy(ArrayList<T> arrayList, Mapper<T, K> keyMapper) {
        Mapper<T, T> valueMapper = item -> item;
        HashMap<K, Collection<T>> map = new HashMap<>();
        for (T item : arrayList) {
            // This is an identity mapping, so the value added is the item itself.
            T type = valueMapper.apply(item);
            if (type != null) {
                K type2 = keyMapper.apply(item);
                if (type2 == null) {
                    continue;
                }
                Collection<T> collection = map.get(type2);
                if (collection == null) {
                    collection = new ArrayList<>();
                    map.put(type2, collection);
                }
                collection.add(type);
            }
        }
        return map;
    }
}
