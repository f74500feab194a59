/*
 * Two-part value key with equality and hashing over both parts.
 */
package com.zalnenor.android.min;

public final class TrackingKey {
  public final String type;
  public final String subtype;

  public TrackingKey(String type, String subtype) {
    // Null or empty parts become "unknown", so equals and hashCode never see null and, for
    // example, (null, "") equals ("unknown", "unknown").
    this.type = type == null || type.length() == 0 ? "unknown" : type;
    this.subtype = subtype == null || subtype.length() == 0 ? "unknown" : subtype;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || this.getClass() != o.getClass()) return false;

    final TrackingKey other = (TrackingKey) o;
    if (!type.equals(other.type)) {
      return false;
    }
    return subtype.equals(other.subtype);
  }

  @Override
  public final int hashCode() {
    int result = type.hashCode();
    result = 31 * result + subtype.hashCode();
    return result;
  }
}
