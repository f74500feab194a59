/*
 * Bundles a SurfaceTexture with the width and height reported with it, so one callback value
 * carries all three. The fields are final.
 */
package com.zalnenor.android.min;

import android.graphics.SurfaceTexture;

/**
 * A surface texture with its size.
 */
public final class SurfaceHolder {
    public final SurfaceTexture texture;
    public final int width;
    public final int height;

    public SurfaceHolder(SurfaceTexture texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }
}
