/*
 * Empty marker interface that declares no methods to implement.
 */
package com.zalnenor.android.min;

public interface SdkCallbackMarker {
}
