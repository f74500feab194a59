/*
 * Holds one value and calls registered callbacks whenever setValue stores a value not equal to the
 * previous one. The swap is atomic, so each setValue compares against exactly the value it
 * replaced. Listeners run on the caller's thread while the list lock is held.
 */
package com.zalnenor.android.min;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ObservableValue<T> implements Observable<T> {
    public final AtomicReference<T> value;
    public final CopyOnWriteArrayList<Callback<T>> listeners;

    public ObservableValue(T initialValue) {
        value = new AtomicReference<>(initialValue);
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Equality that handles null. Subclasses can override it to change what counts as a change.
     * For example, setting "a" over "a", or null over null, notifies no one.
     */
    public boolean valuesEqual(T a, T b) {
        return b == null ? a == null : b.equals(a);
    }

    public void setValue(T newValue) {
        if (!valuesEqual(newValue, value.getAndSet(newValue))) {
            // Because the lock is held during dispatch, other threads that add or remove a
            // listener wait until dispatch ends. The loop itself iterates over a snapshot of the
            // copy-on-write list.
            synchronized (listeners) {
                for (Callback<T> listener : listeners) {
                    listener.accept(newValue);
                }
            }
        }
    }

    @Override
    public T getValue() {
        return value.get();
    }

    public T getOrDefault(T fallback) {
        T current = value.get();
        return current != null ? current : fallback;
    }

    @Override
    public final void addListener(Callback<T> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(Callback<T> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
