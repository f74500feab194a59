package com.zalnenor.android.min;

/**
 * Options of a loaded ad (none so far).
 */
public final class AdOptions {
}
