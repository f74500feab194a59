package com.zalnenor.android.min;

/**
 * Null checks and null-safe calls.
 */
public final class Checks {

    /**
     * Returns the value so the check can sit inside an expression or assignment.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Hands the value to the consumer only when it is not null.
     */
    public static <T> void ifPresent(Callback<? super T> consumer, T value) {
        // Null is skipped quietly, so the consumer never receives null from here.
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * The mapped value, or the default when the value is null.
     */
    public static <T, R> R mapOrDefault(T value, Mapper<? super T, ? extends R> mapper, R defaultValue) {
        // The mapper is never called with null.
        return value == null ? defaultValue : mapper.apply(value);
    }
}
