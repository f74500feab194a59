/*
 * Turns the four TextureView callbacks into one stream of SurfaceHolder values. Availability and
 * size changes both send a new holder with the current size, and destruction sends null, so the
 * receiver treats null as no surface.
 */
package com.zalnenor.android.min;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Hands the texture of a view to a callback (null when it is destroyed).
 */
public final class SurfaceTextureListenerAdapter implements TextureView.SurfaceTextureListener {
    public final Callback<SurfaceHolder> callback;

    /**
     * The raw Callback parameter is assigned to a typed field, which needs the unchecked
     * suppression.
     */
    @SuppressWarnings("unchecked")
    public SurfaceTextureListenerAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        callback.accept(new SurfaceHolder(texture, width, height));
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        callback.accept(new SurfaceHolder(texture, width, height));
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        callback.accept(null);
        // Returning true tells TextureView to release the texture itself after this call.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
