/*
 * Attaches an ad view's TextureView to the surface its recycling host keeps for it and installs a
 * TextureListener that reports later texture changes back to the host; unbind removes that
 * listener again.
 */
package com.zalnenor.android.min;

public final class TextureSurfaceBinder<T extends AdContainer> {
    public final T view;
    public final RecyclingStrategy host;

    public TextureSurfaceBinder(AdContainer view, RecyclingStrategy host) {
        this.view = (T)view;
        this.host = host;
    }

    public final void bind() {
        setSurface(host.surfaceFor(view));
        view.getTextureView().setSurfaceTextureListener(new TextureListener(view, host));
    }

    public final void setSurface(SurfaceHolder holder) {
        // Nothing is done when the host has no surface for the view or the view already uses that
        // texture.
        if (holder == null || holder.texture == view.getTextureView().getSurfaceTexture()) {
            return;
        }
        view.getTextureView().setSurfaceTexture(holder.texture);
    }

    public final void unbind() {
        view.getTextureView().setSurfaceTextureListener(null);
    }
}
