// Stand-in for the Prebid SDK's demand result codes.
package org.prebid.mobile;

/**
 * Prebid defines more codes than these.
 */
public enum ResultCode {
    SUCCESS,
    INVALID_ACCOUNT_ID,
    INVALID_CONFIG_ID,
    NO_BIDS
}
