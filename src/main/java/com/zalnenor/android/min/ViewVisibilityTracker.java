/*
 * Measures what fraction of a view's area is on screen after each scroll or layout of its view
 * tree. The fraction goes to a callback only when it changes. startTracking registers both
 * listeners and measures at once; stopTracking removes them and reports 0.
 */
package com.zalnenor.android.min;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tracks which share of a view is on screen and reports changes.
 */
public final class ViewVisibilityTracker implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Callback<Float> listener;
    /**
     * The last reported fraction, from 0 to 1. It starts at 0, so a view that is hidden at start
     * reports nothing.
     */
    public float visiblePercent;
    /**
     * Reused for every measurement.
     */
    private final Rect rect = new Rect();

    public ViewVisibilityTracker(View view, Callback<Float> listener) {
        this.view = view;
        this.listener = listener;
    }

    public final void startTracking() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnScrollChangedListener(this);
        observer.addOnGlobalLayoutListener(this);
        updateVisibility();
    }

    public final void stopTracking() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnScrollChangedListener(this);
        observer.removeOnGlobalLayoutListener(this);
        setVisible(0f);
    }

    public final void updateVisibility() {
        // Multiplying in float keeps large views from overflowing int.
        float area = (float) view.getWidth() * view.getHeight();
        // A zero area counts as hidden and avoids dividing by zero. getGlobalVisibleRect returns
        // false when no part is visible.
        boolean shown = view.isShown() && area > 0 && view.getGlobalVisibleRect(rect);
        // E.g. a 100x200 view with 100x50 visible gives 5000 / 20000 = 0.25. min caps the result
        // at 1.
        setVisible(shown ? Math.min(1f, (float) rect.width() * rect.height() / area) : 0f);
    }

    private void setVisible(float percent) {
        // Exact float comparison, so only a change notifies the listener.
        if (percent != visiblePercent) {
            visiblePercent = percent;
            listener.accept(percent);
        }
    }

    @Override
    public final void onScrollChanged() {
        updateVisibility();
    }

    @Override
    public final void onGlobalLayout() {
        updateVisibility();
    }
}
