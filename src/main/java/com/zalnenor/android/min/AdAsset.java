/*
 * Describes the media file picked for an ad: its URL and URI, MIME type, size, bitrate, scaling
 * flags and API framework.
 */
package com.zalnenor.android.min;

import java.net.URI;

/**
 * The media asset chosen for an ad.
 */
public interface AdAsset {
    String getOriginalUrl();

    URI getUri();

    String getMimeType();

    int getWidth();

    int getHeight();

    int getBitrate();

    boolean isScalable();

    boolean isMaintainAspectRatio();

    boolean isResponsive();

    String getApiFramework();
}
