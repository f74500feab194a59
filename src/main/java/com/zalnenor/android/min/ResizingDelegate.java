/*
 * Keeps the renderer container of an ad view at the size an AspectRatioMeasurer computes. setAsset
 * replaces the measurer with one built from the asset's size in pixels and the screen size, then
 * asks the view to measure again. onMeasure runs the measurer and writes its width and height into
 * the container's layout params. The size array is reused on every call.
 */
package com.zalnenor.android.min;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * Sizes the renderer of an ad view to its asset.
 */
public final class ResizingDelegate<V extends AdContainer> {
    public final V view;
    public final int[] size = new int[2];
    /**
     * Until setAsset runs, this measurer has zero asset and screen sizes.
     */
    public AspectRatioMeasurer sizeCalculator = new AspectRatioMeasurer(0, 0, false, false, 0, 0);

    public ResizingDelegate(V view) {
        this.view = view;
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measurer writes width into size[0] and height into size[1].
        sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec, size);
        ViewGroup.LayoutParams layoutParams = view.getRendererContainer().getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        view.getRendererContainer().setLayoutParams(layoutParams);
    }

    public final void setAsset(AdAsset asset) {
        Resources resources = Resources.getSystem();
        // Asset width and height are in dp and are converted to pixels with the system display
        // metrics, e.g. 320 dp at density 2 gives 640 px.
        sizeCalculator = new AspectRatioMeasurer(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, asset.getWidth(), resources.getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, asset.getHeight(), resources.getDisplayMetrics()),
                asset.isScalable(), asset.isMaintainAspectRatio(),
                resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        // invalidate and requestLayout start a new measure pass, so onMeasure applies the new
        // measurer.
        view.invalidate();
        view.requestLayout();
    }
}
