/*
 * Computes a pixel size for content with a natural size, fitted into Android measure specs, and
 * writes it into a caller-supplied array. The bounds start at the maximum size and are narrowed by
 * any spec that is not UNSPECIFIED. One of three outcomes is then picked: stretch to exactly the
 * bounds, keep the natural size, or scale both sides by one factor to fit.
 */
package com.zalnenor.android.min;

import android.view.View;

public final class AspectRatioMeasurer {
    public final int contentWidth;
    public final int contentHeight;
    public final boolean expandToFill;
    public final boolean keepAspectRatio;
    public final int maxWidth;
    public final int maxHeight;

    public AspectRatioMeasurer(int contentWidth,
                        int contentHeight,
                        boolean expandToFill,
                        boolean keepAspectRatio,
                        int maxWidth,
                        int maxHeight) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.expandToFill = expandToFill;
        this.keepAspectRatio = keepAspectRatio;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * output[0] receives the width and output[1] the height; a shorter array is rejected before
     * anything is computed.
     */
    public final void measure(final int widthMeasureSpec, final int heightMeasureSpec, final int[] output) {
        if (output.length < 2) {
            throw new IllegalArgumentException("the output array must have minimum length of two");
        }
        int width = maxWidth;
        // An AT_MOST or EXACTLY spec can only shrink the bound below maxWidth. An UNSPECIFIED spec
        // leaves maxWidth as the bound.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), width);
        }

        int height = maxHeight;
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), height);
        }

        final boolean widthExactly = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
        final boolean heightExactly = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY;
        // Counts the axes measured EXACTLY: 0, 1 or 2.
        final int exactness = (widthExactly ? 1 : 0) + (heightExactly ? 1 : 0);

        final boolean scalesWidth = contentWidth <= width;
        final boolean scalesHeight = contentHeight <= height;
        // scales is 2 only when the content fits within both bounds at its natural size.
        final int scales = (scalesWidth ? 1 : 0) + (scalesHeight ? 1 : 0);

        if (exactness == 2 && expandToFill && !keepAspectRatio) {
            // fill the exact bounds, the aspect ratio may change
            output[0] = width;
            output[1] = height;
        } else if (scales == 2 && (!expandToFill || exactness == 0)) {
            output[0] = contentWidth;
            output[1] = contentHeight;
        } else {
            // scale to fit the bounds while keeping the aspect ratio
            if ((width / (float) contentWidth) < (height / (float) contentHeight)) {
                // width is the limiting side
                output[0] = width;
                // Worked case: bounds 300x300, content 200x100, both exact, keepAspectRatio set.
                // The ratios are 1.5 and 3.0, so the width limits and the result is 300 by
                // min(300, round(100 * 1.5)) = 300x150.
                output[1] = Math.min(height, Math.round(contentHeight * (width / (float) contentWidth)));
            } else {
                // height is the limiting side
                output[0] = Math.min(width, Math.round(contentWidth * (height / (float) contentHeight)));
                // Equal ratios also take this branch; the computed width is clamped so it never
                // exceeds the bound.
                output[1] = height;
            }
        }
    }
}
