/*
 * Holds either an error or a value. The error constructor rejects null through Checks, but the
 * value constructor accepts null, so a result with both fields null is a successful null value.
 * equals and hashCode cover both fields.
 */
package com.zalnenor.android.min;

public final class Result<T> {

    public final Throwable error;
    public final T value;

    public Result(Throwable throwable) {
        Checks.checkNotNull(throwable, "error must not be null");
        this.error = throwable;
        this.value = null;
    }

    public Result(T value) {
        this.value = value;
        this.error = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Result result = (Result) o;

        if (error != null ? !error.equals(result.error) : result.error != null) return false;
        return value != null ? value.equals(result.value) : result.value == null;
    }

    @Override
    public final int hashCode() {
        int result = error != null ? error.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }


    @Override
    public final String toString() {
        // Errors print their own toString; values print their simple class name and content. For
        // example, an Integer value of 5 prints "Result: Integer: 5", and a null value prints
        // "Result: null".
        StringBuilder builder = new StringBuilder();
        if (error != null) {
            builder.append("Error Result: ").append(error.toString());
        } else if (value != null) {
            builder.append("Result: ").append(value.getClass().getSimpleName())
                    .append(": ").append(value.toString());
        } else {
            builder.append("Result: null");
        }
        return builder.toString();
    }
}
