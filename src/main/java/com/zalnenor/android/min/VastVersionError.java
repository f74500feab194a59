/*
 * Exception for an unsupported VAST version, carrying the version text and the fixed error code
 * 102.
 */
package com.zalnenor.android.min;

public final class VastVersionError extends VastException {
    public VastVersionError(String version) {
        super(StringUtils.concat("unsupported VAST version: ", version));
    }

    @Override
    public final int getErrorCode() {
        return 102;
    }
}
