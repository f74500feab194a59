/*
 * Base view for an ad component that ties several delegates to the Android view lifecycle.
 * Attaching registers the view in the shared component registry, then starts the behaviour
 * delegate, visibility tracking and surface binding. Detaching stops them in a different order and
 * removes the view from the registry last. Visibility reports go from the tracker to
 * onVisibleAreaChanged, which either passes the ratio to the started service or stores the view as
 * the pending component. setAsset installs the size calculator that onMeasure uses to size the
 * renderer container, and it also records whether the asset brings its own UI.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.zalnenor.android.FeedAd;
import com.zalnenor.android.core.FeedAdManager;
import com.zalnenor.android.core.FeedAdService;

import java.lang.ref.WeakReference;

public abstract class AdComponentView extends AdContainer implements ComponentBehaviourDelegate.ComponentBehaviour {

    /**
     * The tracker reports the visible area, which is cast to float and passed to
     * onVisibleAreaChanged. The tracker's visiblePercent field backs getVisibleAreaPercentage.
     */
    private final ViewVisibilityTracker visibilityDelegate = new ViewVisibilityTracker(this, visibleArea -> onVisibleAreaChanged((float) visibleArea));

    private final ResizingDelegate<AdComponentView> resizingDelegate = new ResizingDelegate<>(this);

    private final ComponentBehaviourDelegate<AdComponentView> componentBehaviourDelegate = new ComponentBehaviourDelegate<>(this);

    /**
     * Works with the shared RecyclingStrategy instance. bind runs on attach, unbind runs on
     * detach, and setSurface runs in onBecomeMainView.
     */
    private final TextureSurfaceBinder<AdComponentView> recyclingDelegate = new TextureSurfaceBinder<>(this, RecyclingStrategy.getInstance());

    /**
     * Starts false. setAsset sets it to true only when the asset's api framework is exactly
     * "VPAID". Listeners fire only when the stored value actually changes.
     */
    private final ObservableValue<Boolean> adHasOwnUI = new ObservableValue<>(false);

    @Override
    public Observable<Boolean> getAdHasOWnUI() {
        return adHasOwnUI;
    }

    public AdComponentView(Context context) {
        super(context);
    }

    public AdComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This getter and the state getters below return process-wide instances, not per-view state,
     * so every component sees the same adState, player state, progress, shutter state and volume.
     */
    @Override
    public ObservableValue<AdConfigProvider> getAdState() {
        return AdStateStore.getInstance();
    }

    @Override
    public Observable<FeedAdMediaPlayer.PlayerState> getPlayerState() {
        return PlayerStateStore.getInstance();
    }

    @Override
    public Observable<ObservableProgress.PlaybackProgress> getProgress() {
        return DefaultProgressState.getInstance();
    }

    @Override
    public Observable<Boolean> getShutterState() {
        return ShutterStateStore.getInstance();
    }

    @Override
    public float getVisibleAreaPercentage() {
        return visibilityDelegate.visiblePercent;
    }

    @Override
    public Volume getVolume() {
        return SharedVolume.getInstance();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The view is added to the shared registry here, and onDetachedFromWindow removes it again
        // as its final step.
        AdComponentRegistry.getInstance().components.add(this);

        componentBehaviourDelegate.onAttach();

        visibilityDelegate.startTracking();

        recyclingDelegate.bind();
    }

    /**
     * Asks the recycling delegate's host for the surface that belongs to the delegate's view, then
     * hands that surface back to the delegate.
     */
    public void onBecomeMainView() { recyclingDelegate.setSurface(recyclingDelegate.host.surfaceFor(recyclingDelegate.view)); }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        componentBehaviourDelegate.onDetach();

        visibilityDelegate.stopTracking();

        recyclingDelegate.unbind();

        AdComponentRegistry.getInstance().components.remove(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The calculator writes its result into the delegate's size array: index 0 is the width
        // and index 1 is the height. Those two entries become the renderer container's layout size
        // below.
        resizingDelegate.sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec, resizingDelegate.size);

        ViewGroup.LayoutParams layoutParams = resizingDelegate.view.getRendererContainer().getLayoutParams();

        layoutParams.width = resizingDelegate.size[0];
        layoutParams.height = resizingDelegate.size[1];

        // Setting the mutated params back on the container makes it pick up the new size. Changing
        // the fields alone does not schedule a new layout.
        resizingDelegate.view.getRendererContainer().setLayoutParams(layoutParams);

        // This view measures itself through the superclass with the original specs. Only the
        // renderer container receives the computed size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Whenever this view or an ancestor changes visibility, the tracker re-checks the visible
        // area so it can report a new ratio.
        visibilityDelegate.updateVisibility();
    }

    /**
     * Runs on every visible-area report and adds the view to the registry again. If the SDK is
     * initialised and supported but the service is missing or not started, only a weak reference
     * is stored as the pending component. A later report from any view replaces that reference,
     * and the view can still be garbage collected.
     */
    private void onVisibleAreaChanged(float ratioVisible) {

        AdComponentRegistry.getInstance().components.add(this);

        FeedAdManager manager = FeedAdManager.getInstance();

        if (!manager.initialized) {
            // This only logs. Execution continues, and the check below then does nothing because
            // initialized is false.
            DebugLogger.log("FeedAdALC", "Not initialized! Call FeedAd.init(...) to initialize the SDK");
        }

        if (manager.initialized && FeedAd.isSupported()) {

            FeedAdService feedAdService = manager.service;

            if (feedAdService != null && feedAdService.started) {
                feedAdService.updateVisibleArea(this, ratioVisible);
            }
            else {
                manager.pendingComponent = new WeakReference<>(this);
            }
        }
    }

    /**
     * Converts the asset's dp size to pixels using the system display metrics. For example,
     * 320x180 dp at density 2.0 becomes 640x360 px, and the int cast truncates any fraction. The
     * screen size in pixels is also passed in as bounds. invalidate and requestLayout make the
     * next onMeasure use the new calculator.
     */
    public void setAsset(AdAsset asset) {
        // asset size is given in dp and converted to pixels
        resizingDelegate.sizeCalculator = new AspectRatioMeasurer(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, asset.getWidth(),
                        Resources.getSystem().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, asset.getHeight(),
                        Resources.getSystem().getDisplayMetrics()),
                asset.isScalable(),
                asset.isMaintainAspectRatio(),
                Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        resizingDelegate.view.invalidate();
        resizingDelegate.view.requestLayout();

        adHasOwnUI.setValue("VPAID".equals(asset.getApiFramework()));
    }

    @Override
    public void setDisplayConfiguration(AdConfig2 configuration) {
        componentBehaviourDelegate.setDisplayConfiguration(configuration);
    }
}
