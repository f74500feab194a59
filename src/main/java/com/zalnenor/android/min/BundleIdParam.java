/*
 * Query parameter named BUNDLE_ID whose value comes from the given provider.
 */
package com.zalnenor.android.min;

public final class BundleIdParam extends LazyRequestParam {

  public BundleIdParam(Provider<String> packageName) {
    super("BUNDLE_ID", packageName);
  }

}
