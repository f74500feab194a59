package com.zalnenor.android.min;

/**
 * Re-declares apply so that lambdas and method references can target this type.
 */
public interface Mapper<T, R> extends Mapper2<T, R> {

  @Override
  R apply(T input);

}
