package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

/**
 * A loaded ad: the tag response, the parsed VAST ad and the chosen asset.
 */
public final class LoadedAd {
    public final Tags.GetNativeTagResponse ad;
    public final AdInfo info;
    public final AdAsset asset;

    public LoadedAd(Tags.GetNativeTagResponse ad, AdInfo info, AdAsset asset) {
        this.ad = ad;
        this.info = info;
        this.asset = asset;
    }

    /**
     * Returns the raw tag response. The parsed VAST data is in info.
     */
    public final Tags.GetNativeTagResponse getAd() {
        return ad;
    }
}
