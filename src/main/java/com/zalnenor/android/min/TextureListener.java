/*
 * Listens to a TextureView's surface texture and keeps the host's shared surface in step with it.
 * A new or resized texture is taken over only when the host holds no surface or this listener's
 * view is the registry's current view, and the host's surface callback is then told. On
 * destruction, the texture the host holds is kept rather than released while a surface callback is
 * set.
 */
package com.zalnenor.android.min;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public final class TextureListener implements TextureView.SurfaceTextureListener {
    public final AdContainer view;
    public final SdkCallbackMarker host;

    public TextureListener(AdContainer view, SdkCallbackMarker host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        SurfaceHolder holder = new SurfaceHolder(texture, width, height);
        // host is declared as SdkCallbackMarker but must be a RecyclingStrategy, or this cast
        // throws ClassCastException.
        RecyclingStrategy recyclingStrategy = (RecyclingStrategy) host;
        // take over the surface only if none is held yet or this view is the current one
        if (recyclingStrategy.surface == null || view.equals(ViewRegistry.getInstance().current.get())) {
            // Flag and surface are updated before the callback runs, so the callback sees the host
            // already holding the new surface.
            recyclingStrategy.surfaceAvailable = true;
            recyclingStrategy.surface = holder;
            Callback<SurfaceHolder> callback = recyclingStrategy.surfaceCallback;
            if (callback != null) {
                callback.accept(holder);
            }
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        boolean release = true;
        RecyclingStrategy recyclingStrategy = (RecyclingStrategy) host;
        // Returning false tells TextureView not to release the texture, leaving it for reuse; that
        // happens only when the destroyed texture is the one the host holds and a callback is set,
        // and the host is then marked as having no available surface.
        if (recyclingStrategy.surface != null && texture == recyclingStrategy.surface.texture &&
                recyclingStrategy.surfaceCallback != null) {
            release = false;
        }
        if (!release) {
            recyclingStrategy.surfaceAvailable = false;
        }
        return release;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        SurfaceHolder holder = new SurfaceHolder(texture, width, height);
        RecyclingStrategy recyclingStrategy = (RecyclingStrategy) host;
        // Same takeover rule as onSurfaceTextureAvailable, so a resize also replaces the held
        // surface with one carrying the new size.
        if (recyclingStrategy.surface == null || view.equals(ViewRegistry.getInstance().current.get())) {
            recyclingStrategy.surfaceAvailable = true;
            recyclingStrategy.surface = holder;
            Callback<SurfaceHolder> callback = recyclingStrategy.surfaceCallback;
            if (callback != null) {
                callback.accept(holder);
            }
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
