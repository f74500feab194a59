// Stand-in for the Mintegral SDK's banner size: type 1 (320x90), 2 (300x250), 3 (320x50), or custom.
package com.mbridge.msdk.out;

public class BannerSize {
    final int type;
    final int width;
    final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
