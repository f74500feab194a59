/*
 * Native ad error built from a session status: its message and cause come from that status, no
 * tracker IDs are attached, and it reports 410 to the base error, the required-verification-failed
 * reason and severity 3.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collections;

public final class RequiredVerificationError extends NativeAdError {
    public RequiredVerificationError(OmSessionStatus error, String placementId, String requestId, Tags.GetNativeTagResponse tagResponse) {
        super(error.getMessage(), error.getCause(), placementId, requestId, tagResponse, Collections.emptyList(), 410);
    }

    @Override
    public final ErrorReason getReason() {
        return ErrorReason.ErrorReasonRequiredVerificationFailed;
    }

    @Override
    public final int getSeverity() {
        return 3;
    }
}
