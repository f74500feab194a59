/*
 * Shows an HTML ad creative in a web view. attachSession downloads the asset's page on the shared
 * AsyncTask thread pool, then loads the markup with a base URL built from the page or asset
 * address. release cancels a running download before destroying the view, and failures go to the
 * optional error listener.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

public final class AdWebView2 extends AdWebView {

  public VideoPlayer loader;
  public HtmlFetcher htmlFetcher;
  public boolean loaded = false;

  public AdWebView2(final Context context,
             final LoadedAd creative,
             @Nullable Callback<Exception> onError,
             final Runnable onComplete) {
    super(context, creative, onError);

    AdWebViewClient adWebViewClient = new AdWebViewClient(this, creative, onError, onComplete);
    setWebViewClient(adWebViewClient);
  }

  @Override
  public final void attachSession(AdAsset asset) {
    final String url = asset.getUri().toString();

    htmlFetcher = new HtmlFetcher(adContext,
        this::reportError,
        html -> loadHtml(url, html));
    htmlFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
  }

  private void reportError(Exception ex) {
    Callback<Exception> errorListener = this.errorListener;
    if (errorListener != null) {
      errorListener.accept(ex);
    }
  }

  /**
   * The base keeps only scheme and host, so port, path and query are dropped; if parsing pageUrl
   * throws, the asset URL is parsed instead.
   */
  private void loadHtml(String url, HtmlFetcher.Result result) {
    Uri base;
    try {
      base = Uri.parse(pageUrl);
    } catch (Exception ex) {
      base = Uri.parse(url);
    }
    String baseUrl = base.getScheme() + "://" + base.getHost();
    loadDataWithBaseURL(baseUrl, result.data, result.mimeType, result.encoding, null);
  }

  @Override
  public final void release() {
    if (htmlFetcher != null) {
      htmlFetcher.cancel(false);
    }
    if (loader != null) {
      loader.release();
    }
    destroy();
  }
}
