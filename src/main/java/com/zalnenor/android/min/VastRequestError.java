/*
 * Native ad error for a failed VAST request: it wraps the VastException as cause with a fixed
 * message, carries the given tracker IDs, and reports 301 to the base error, the network reason
 * and severity 5.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.HashSet;

public final class VastRequestError extends NativeAdError {
    public VastRequestError(VastException error, String placementId, String requestId, Tags.GetNativeTagResponse tagResponse, HashSet<String> trackerIds) {
        super("error requesting VAST", error, placementId, requestId, tagResponse, trackerIds, 301);
    }

    @Override
    public final ErrorReason getReason() {
        return ErrorReason.ErrorReasonNetwork;
    }

    @Override
    public final int getSeverity() {
        return 5;
    }
}
