package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

/**
 * VPAID error, code 901.
 */
public final class AdError2 extends NativeAdError {

    public AdError2(String message, String adId, String key, Tags.GetNativeTagResponse tagResponse) {
        super(message, null, adId, key, tagResponse, null, 901);
    }
}
