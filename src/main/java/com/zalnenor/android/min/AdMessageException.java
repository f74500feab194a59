package com.zalnenor.android.min;

/**
 * The VAST document holds no usable ad, code 303.
 */
public final class AdMessageException extends VastException {

    public AdMessageException(String message) {
        super(message);
    }

    @Override
    public final int getErrorCode() {
        return 303;
    }
}
