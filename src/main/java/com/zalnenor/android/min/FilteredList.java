/*
 * Wraps a list so that filter, map and reduce can be chained. filter and map each build a fresh
 * ArrayList and a new wrapper, keeping item order, while reduce folds the items in order into one
 * value.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list with filter, map and reduce steps; each step returns a new list.
 */
public final class FilteredList<T> {
    public final List<T> items;

    /**
     * The constructor keeps the given list itself, whereas of copies the collection first.
     */
    public FilteredList(List<T> items) {
        this.items = items;
    }

    public static <T> FilteredList<T> of(Collection<T> items) {
        return new FilteredList<>(new ArrayList<>(items));
    }

    public final FilteredList<T> filter(Condition<? super T> condition) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (condition.test(item)) {
                result.add(item);
            }
        }
        return new FilteredList<>(result);
    }

    public final <R> FilteredList<R> map(Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return new FilteredList<>(result);
    }

    /**
     * An empty list returns initial unchanged. Example: summing [1,2,3] from 0 goes 0+1=1, 1+2=3,
     * 3+3=6.
     */
    public final <R> R reduce(BiMapper<R, ? super T, R> reducer, R initial) {
        R result = initial;
        for (T item : items) {
            result = reducer.apply(result, item);
        }
        return result;
    }
}
