/*
 * Immutable value object for one media file entry of a VAST ad: its url, mime type, width, height,
 * bitrate, scaling flags and api framework. equals and hashCode cover every field, and toString
 * prints them all.
 */
package com.zalnenor.android.min;

/**
 * Representation of a VAST media file
 */
public final class VastMediaFile {

    public final String url;
    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;

    public final boolean scalable;
    public final boolean maintainAspectRatio;
    public final boolean responsive;
    public final String apiFramework;

    public VastMediaFile(String url, String mimeType, int width, int height, int bitrate, boolean scalable, boolean maintainAspectRatio, String apiFramework) {
        this.url = url;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        // responsive is not a constructor parameter and is always set to false, so it never
        // distinguishes two files in equals or hashCode.
        this.responsive = false;
        this.apiFramework = apiFramework;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VastMediaFile mediaFile = (VastMediaFile) o;

        // Primitive fields are compared first. The string fields use null-aware equality, so two
        // files with null urls and otherwise equal fields are equal.
        if (width != mediaFile.width) return false;
        if (height != mediaFile.height) return false;
        if (bitrate != mediaFile.bitrate) return false;
        if (scalable != mediaFile.scalable) return false;
        if (maintainAspectRatio != mediaFile.maintainAspectRatio) return false;
        if (responsive != mediaFile.responsive) return false;
        if (url != null ? !url.equals(mediaFile.url) : mediaFile.url != null) return false;
        if (mimeType != null ? !mimeType.equals(mediaFile.mimeType) : mediaFile.mimeType != null)
            return false;
        return apiFramework != null ? apiFramework.equals(mediaFile.apiFramework) : mediaFile.apiFramework == null;
    }

    @Override
    public final int hashCode() {
        // Hashes, with a multiplier of 31, the same fields that equals compares, so equal files
        // always get equal hashes. Booleans contribute 1 or 0, and null strings contribute 0.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + bitrate;
        result = 31 * result + (scalable ? 1 : 0);
        result = 31 * result + (maintainAspectRatio ? 1 : 0);
        result = 31 * result + (responsive ? 1 : 0);
        result = 31 * result + (apiFramework != null ? apiFramework.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        // The output is labelled MediaFile, not with the class's own name.
        return "MediaFile{" +
                "url='" + url + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", scalable=" + scalable +
                ", maintainAspectRatio=" + maintainAspectRatio +
                ", responsive=" + responsive +
                ", apiFramework='" + apiFramework + '\'' +
                '}';
    }

    public final String getUrl() {
        return url;
    }
}
