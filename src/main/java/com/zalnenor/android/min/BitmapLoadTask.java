/*
 * Background task that fetches the first URI with the given headers, decodes the bytes into a
 * bitmap and returns either the bitmap or an exception as one Object. onPostExecute then picks the
 * callback by the result's type.
 */
package com.zalnenor.android.min;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Loads an image with the tag's headers; the result or the error arrives on the main thread.
 */
public final class BitmapLoadTask extends AsyncTask<URI, Void, Object> {
    public final Callback<Bitmap> onLoaded;
    public final Callback<Exception> onError;
    public final Map<String, String> headers;

    public BitmapLoadTask(Callback<Bitmap> onLoaded, Callback<Exception> onError, Map<String, String> headers) {
        this.onLoaded = onLoaded;
        this.onError = onError;
        this.headers = headers;
    }

    @Override
    protected final Object doInBackground(URI... uris) {
        try {
            // Only uris[0] is used, and a null body makes BaseRequest send a GET.
            byte[] body = new BaseRequest(uris[0], new HeaderInjector(headers)).execute(null).body;
            Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
            // decodeByteArray returns null for bytes it cannot decode, which becomes an
            // IOException so that onError fires.
            return bitmap != null ? bitmap : new IOException("not an image: " + uris[0]);
        } catch (Exception e) {
            // Every exception is returned as the result instead of thrown, so it reaches onError.
            return e;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result instanceof Bitmap) {
            onLoaded.accept((Bitmap) result);
        } else {
            onError.accept((Exception) result);
        }
    }
}
