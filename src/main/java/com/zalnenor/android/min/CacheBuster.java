/*
 * Supplies a random CACHEBUSTING query value from 0 up to 99,999,999.
 */
package com.zalnenor.android.min;

public final class CacheBuster implements QueryParam {

  @Override
  public final String getName() {
    return "CACHEBUSTING";
  }

  @Override
  public final String getValue() {
    // Truncates toward zero, e.g. a random value of 0.4567 gives 45670000.
    return String.valueOf((int) (Math.random() * 1E08));
  }
}
