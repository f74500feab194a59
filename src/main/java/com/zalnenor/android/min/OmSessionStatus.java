package com.zalnenor.android.min;

/**
 * Status of a session step; status 1 is success.
 */
public class OmSessionStatus extends Exception {
    public final String type;
    public final int status;

    public OmSessionStatus(String type, int status, String message) {
        // The status text travels as the exception message.
        super(message);
        this.type = type;
        this.status = status;
    }
}
