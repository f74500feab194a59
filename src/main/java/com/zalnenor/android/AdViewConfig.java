package com.zalnenor.android;

/**
 * Marks a view that can show an ad.
 */
public interface AdViewConfig {
}
