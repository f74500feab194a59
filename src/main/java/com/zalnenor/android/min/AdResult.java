package com.zalnenor.android.min;

/**
 * What a loader got: a loaded ad or an error.
 */
public final class AdResult {
    public final LoadedAd ad;
    public final NativeAdError error;

    /**
     * Each constructor sets one field and leaves the other null.
     */
    public AdResult(LoadedAd ad) {
        this.ad = ad;
        this.error = null;
    }

    public AdResult(NativeAdError error) {
        this.ad = null;
        this.error = error;
    }
}
