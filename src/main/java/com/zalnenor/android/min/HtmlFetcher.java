/*
 * Downloads a creative's HTML off the main thread and decodes it with the charset named in its
 * Content-Type. doInBackground returns either a Result or the exception it caught. onPostExecute,
 * which AsyncTask runs on the main thread, hands that object to onLoaded or onError. After a
 * cancel, AsyncTask skips onPostExecute, so neither callback fires.
 */
package com.zalnenor.android.min;

import android.os.AsyncTask;

import java.net.URI;
import java.nio.charset.Charset;

/**
 * Fetches the HTML of a creative with the tag's headers; nothing arrives after cancel.
 */
public final class HtmlFetcher extends AsyncTask<String, Void, Object> {
    public final LoadedAd loadedAd;
    public final Callback<Exception> onError;
    public final Callback<Result> onLoaded;

    public HtmlFetcher(LoadedAd loadedAd, Callback<Exception> onError, Callback<Result> onLoaded) {
        this.loadedAd = loadedAd;
        this.onError = onError;
        this.onLoaded = onLoaded;
    }

    @Override
    protected final Object doInBackground(String... urls) {
        try {
            // Only the first URL given to execute is fetched, and the request carries the tag
            // config's header overrides.
            HttpResponse response = new BaseRequest(URI.create(urls[0]),
                    new HeaderInjector(loadedAd.getAd().getTag().getConfig().getHeaderOverridesMap())).execute(null);
            String mimeType = "text/html";
            String encoding = "UTF-8";
            String contentType = response.headers.getFirst("Content-Type");
            if (contentType != null) {
                // Example: "text/html; charset=ISO-8859-1" gives text/html and ISO-8859-1. With no
                // charset part the encoding stays UTF-8, and if several charset parts appear the
                // last one wins.
                String[] parts = contentType.split(";");
                mimeType = parts[0].trim();
                for (String part : parts) {
                    if (part.trim().toLowerCase().startsWith("charset=")) {
                        encoding = part.trim().substring("charset=".length());
                    }
                }
            }
            // An unknown charset name makes Charset.forName throw, and that exception reaches
            // onError through the catch below.
            return new Result(new String(response.body, Charset.forName(encoding)), mimeType, encoding);
        } catch (Exception e) {
            // Every failure, whether in the request or in decoding, is returned as the result
            // rather than thrown.
            return e;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result instanceof Result) {
            onLoaded.accept((Result) result);
        } else {
            onError.accept((Exception) result);
        }
    }

    public static final class Result {
        public final String data;
        public final String mimeType;
        public final String encoding;

        public Result(String data, String mimeType, String encoding) {
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
        }
    }
}
