package com.zalnenor.android.min;

/**
 * Shared holder of the volume setting through a static field.
 */
public final class SessionHolder extends Volume {
  public static SessionHolder instance;

  public static synchronized SessionHolder getInstance() {
    if (instance == null) {
      instance = new SessionHolder();
    }
    return instance;
  }
}
