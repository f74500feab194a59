package com.zalnenor.android.min;

/**
 * Display configuration of an ad view (no values so far).
 */
public final class AdConfig2 {
}
