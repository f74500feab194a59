package com.zalnenor.android.min;

/**
 * A value that tells its listeners when it changes.
 */
public interface Observable<T> {
    /**
     * The current value, which ObservableProgress starts as null.
     */
    T getValue();

    void addListener(Callback<T> listener);

    void removeListener(Callback<T> listener);
}
