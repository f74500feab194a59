/*
 * Creates one muted Volume on the first getInstance call and returns it on later calls.
 */
package com.zalnenor.android.min;

public final class SharedVolume extends Volume {
  public static SharedVolume instance;

  public static synchronized SharedVolume getInstance() {
    if (instance == null) {
      instance = new SharedVolume();
    }
    return instance;
  }
}
