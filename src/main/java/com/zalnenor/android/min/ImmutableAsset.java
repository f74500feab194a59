/*
 * Value object describing one creative file of an ad and exposing it through the AdAsset getters.
 * Equality and hashing cover every field, so two instances built from the same values compare
 * equal and can serve as map keys.
 */
package com.zalnenor.android.min;

import java.net.URI;

public final class ImmutableAsset implements AdAsset {
  public final URI uri;
  public final String originalUrl;
  public final String mimeType;
  public final int width;
  public final int height;
  public final int bitrate;
  public final boolean scalable;
  public final boolean maintainAspectRatio;
  public final boolean responsive;
  public final String apiFramework;

  public ImmutableAsset(URI uri,
                 String originalUrl,
                 String mimeType,
                 int width,
                 int height,
                 int bitrate,
                 boolean scalable,
                 boolean maintainAspectRatio,
                 boolean responsive,
                 String apiFramework) {
    this.uri = uri;
    this.originalUrl = originalUrl;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
    this.scalable = scalable;
    this.maintainAspectRatio = maintainAspectRatio;
    this.responsive = responsive;
    this.apiFramework = apiFramework;
  }

  @Override
  public final String getOriginalUrl() {
    return originalUrl;
  }

  @Override
  public final int getHeight() {
    return height;
  }

  @Override
  public final boolean isMaintainAspectRatio() {
    return maintainAspectRatio;
  }

  @Override
  public final int getWidth() {
    return width;
  }

  @Override
  public final boolean isScalable() {
    return scalable;
  }

  @Override
  public final URI getUri() {
    return uri;
  }

  @Override
  public final boolean isResponsive() {
    return responsive;
  }

  @Override
  public final String getApiFramework() {
    return apiFramework;
  }

  @Override
  public final int getBitrate() {
    return bitrate;
  }

  @Override
  public final String getMimeType() {
    return mimeType;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes instead of using instanceof means only another ImmutableAsset can
    // match, never some other AdAsset with the same values.
    if (o == null || this.getClass() != o.getClass()) return false;

    final ImmutableAsset other = (ImmutableAsset) o;
    if (width != other.width) return false;
    if (height != other.height) return false;
    if (bitrate != other.bitrate) return false;
    if (scalable != other.scalable) return false;
    if (maintainAspectRatio != other.maintainAspectRatio) return false;
    if (responsive != other.responsive) return false;
    // uri, originalUrl and mimeType are dereferenced directly, so they must not be null here or in
    // hashCode; apiFramework is the only field allowed to be null.
    if (!uri.equals(other.uri)) return false;
    if (!originalUrl.equals(other.originalUrl)) return false;
    if (!mimeType.equals(other.mimeType)) return false;
    return apiFramework != null ? apiFramework.equals(other.apiFramework) : other.apiFramework == null;
  }

  @Override
  public final int hashCode() {
    // Usual 31-multiplier mix over the same fields equals compares, with booleans counted as 1 or
    // 0 and a null apiFramework as 0, so equal assets always hash alike.
    int result = uri.hashCode();
    result = 31 * result + originalUrl.hashCode();
    result = 31 * result + mimeType.hashCode();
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
    // String fields are wrapped in single quotes so empty or blank values stay visible; a null
    // apiFramework prints as 'null'.
    return "ImmutableAsset{uri=" + uri
        + ", originalUrl='" + originalUrl + '\''
        + ", mimeType='" + mimeType + '\''
        + ", width=" + width
        + ", height=" + height
        + ", bitrate=" + bitrate
        + ", scalable=" + scalable
        + ", maintainAspectRatio=" + maintainAspectRatio
        + ", responsive=" + responsive
        + ", apiFramework='" + apiFramework + '\''
        + '}';
  }
}
