package com.zalnenor.android.min;

/**
 * Context of a URI resolution (nothing so far).
 */
public final class ResolverContext {
}
