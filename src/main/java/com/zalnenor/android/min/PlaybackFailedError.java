/*
 * Playback that did not start or stalled, with no player codes. It is reported as code 405 with
 * the media-playback-failed reason.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collection;

/**
 * Playback did not start or stalled, code 405.
 */
public final class PlaybackFailedError extends NativeAdError {

    public PlaybackFailedError(String adId, String key, Tags.GetNativeTagResponse tagResponse, Collection<String> urls) {
        // There is no cause because the failure is detected by the SDK rather than thrown by the
        // player.
        super("media playback failed", null, adId, key, tagResponse, urls, 405);
    }

    @Override
    public final ErrorReason getReason() {
        return ErrorReason.ErrorReasonMediaPlaybackFailed;
    }
}
