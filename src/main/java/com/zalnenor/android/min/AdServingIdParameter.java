package com.zalnenor.android.min;

/**
 * Name-value pair carrying the ad serving id.
 */
public final class AdServingIdParameter extends NameValuePair {
    /**
     * The header name is fixed as "ADSERVINGID".
     */
    public AdServingIdParameter(String adServingId) {
        super("ADSERVINGID", adServingId);
    }
}
