/*
 * Media player failure that keeps the player's what and extra values. It is reported with code 405
 * and the media-playback-failed reason.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collection;

/**
 * Media player error (what, extra), code 405.
 */
public final class PlaybackError extends NativeAdError {
    public final int what;
    public final int extra;

    public PlaybackError(int what, int extra, String adId, String key, Tags.GetNativeTagResponse tagResponse, Collection<String> urls) {
        // Both numbers go into the message; for example, what 1 and extra -1004 give "media
        // playback failed (1, -1004)". There is no cause.
        super("media playback failed (" + what + ", " + extra + ")", null, adId, key, tagResponse, urls, 405);
        this.what = what;
        this.extra = extra;
    }

    @Override
    public final ErrorReason getReason() {
        return ErrorReason.ErrorReasonMediaPlaybackFailed;
    }
}
