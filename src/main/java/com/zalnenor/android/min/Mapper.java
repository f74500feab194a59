/*
 * A ThrowingMapper whose apply declares no checked exceptions, so lambdas and method references
 * used as one cannot throw them.
 */
package com.zalnenor.android.min;

public interface Mapper<T, R> extends ThrowingMapper<T, R> {

  @Override
  R apply(T input);

}
