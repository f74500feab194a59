/*
 * Supplies a PlayerState configuration together with an on/off flag.
 */
package com.zalnenor.android.min;

public interface AdConfigProvider {
    PlayerState getConfig();

    boolean isEnabled();
}
