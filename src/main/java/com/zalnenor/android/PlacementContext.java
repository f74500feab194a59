package com.zalnenor.android;

/**
 * Where an ad is placed relative to the app's content.
 */
public enum PlacementContext {
    /**
     * Set through RequestOptions; null there when the app does not set it.
     */
    PRE_ROLL,
    MID_ROLL,
    POST_ROLL,
    STANDALONE
}
