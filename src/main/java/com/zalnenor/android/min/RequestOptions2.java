package com.zalnenor.android.min;

/**
 * Where a request comes from (nothing so far).
 */
public final class RequestOptions2 {
}
