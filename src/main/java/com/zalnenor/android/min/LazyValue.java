/*
 * Memoizes a provider: the first get calls the supplier under the instance lock and stores the
 * result, and later calls return it without calling the supplier again.
 */
package com.zalnenor.android.min;

/**
 * A value computed on first use.
 */
public final class LazyValue<T> {
    public final Provider<T> supplier;
    /**
     * Kept apart from value so that a null result still counts as computed and is not fetched
     * again.
     */
    private boolean computed;
    private T value;

    public LazyValue(Provider<T> supplier) {
        this.supplier = supplier;
    }

    public final synchronized T get() {
        if (!computed) {
            value = supplier.get();
            computed = true;
        }
        return value;
    }
}
