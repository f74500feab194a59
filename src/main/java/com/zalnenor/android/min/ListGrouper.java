/*
 * Groups a list's items by a key computed from each item, keeping input order within each group.
 * Null items and items whose key is null are skipped. For example, "a", "bb", "cc" grouped by
 * length give 1 → [a] and 2 → [bb, cc].
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ListGrouper {
    public static <T, K> HashMap<K, Collection<T>> groupBy(ArrayList<T> items, Mapper<T, K> keyMapper) {
        HashMap<K, Collection<T>> map = new HashMap<>();
        for (T item : items) {
            if (item != null) {
                K key = keyMapper.apply(item);
                if (key == null) {
                    continue;
                }
                Collection<T> collection = map.get(key);
                if (collection == null) {
                    collection = new ArrayList<>();
                    map.put(key, collection);
                }
                collection.add(item);
            }
        }
        return map;
    }
}
