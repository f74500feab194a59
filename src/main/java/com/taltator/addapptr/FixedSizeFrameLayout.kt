/*
 * A FrameLayout that fixes its own width and height at construction, either in pixels or converted
 * from dp, and sets them as its layout params. When the parent measures it, it first rewrites the
 * parent's measure specs toward that size and then runs the normal FrameLayout measurement. This
 * rewrite is skipped if either size is zero.
 */
package com.taltator.addapptr

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import visx.layout.ScreenUtil

@SuppressLint("ViewConstructor")
internal open class FixedSizeFrameLayout(
    context: Context, width: Int, height: Int, dimensionsInPixels: Boolean
) : FrameLayout(context) {
    protected val myHeight: Int
    protected val myWidth: Int

    init {
        if (dimensionsInPixels) {
            myWidth = width
            myHeight = height
        } else {
            // A zero size is kept as zero rather than converted, and a zero later switches off the
            // measure adjustment.
            myWidth = if (width != 0) ScreenUtil.dpToPx(width, context) else 0
            myHeight = if (height != 0) ScreenUtil.dpToPx(height, context) else 0
        }
        val layoutParams = ViewGroup.LayoutParams(myWidth, myHeight)
        setLayoutParams(layoutParams)
    }

    /**
     * An UNSPECIFIED spec becomes EXACTLY at the preferred size. AT_MOST keeps its mode and takes
     * the smaller size, so a 300 limit and a 320 preference give AT_MOST 300. EXACTLY keeps the
     * parent's size.
     */
    private fun adjustDimensionSpec(dimensionSpec: Int, preferredDimensionSize: Int): Int {
        val size = MeasureSpec.getSize(dimensionSpec)
        var preferredSize = preferredDimensionSize
        var mode = MeasureSpec.getMode(dimensionSpec)
        when (mode) {
            MeasureSpec.UNSPECIFIED -> {
                mode = MeasureSpec.EXACTLY
            }
            MeasureSpec.AT_MOST -> {
                preferredSize = Math.min(size, preferredDimensionSize)
            }
            MeasureSpec.EXACTLY -> {
                preferredSize = size
            }
        }
        return MeasureSpec.makeMeasureSpec(preferredSize, mode)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both sizes must be positive; if either dimension is zero, both specs pass through
        // unchanged.
        if (myWidth > 0 && myHeight > 0) {
            super.onMeasure(
                adjustDimensionSpec(widthMeasureSpec, myWidth), adjustDimensionSpec(heightMeasureSpec, myHeight)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
