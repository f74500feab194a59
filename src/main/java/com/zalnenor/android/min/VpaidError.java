/*
 * An ad error that always carries code 901, with no cause and no error URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

/**
 * VPAID error, code 901.
 */
public final class VpaidError extends NativeAdError {

    public VpaidError(String message, String adId, String key, Tags.GetNativeTagResponse tagResponse) {
        super(message, null, adId, key, tagResponse, null, 901);
    }
}
