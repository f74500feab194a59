package com.zalnenor.android.min;

/**
 * The one video surface that moves between ad views.
 */
public final class RecyclingStrategy implements SdkCallbackMarker {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static RecyclingStrategy instance;
    public SurfaceHolder surface;
    public boolean surfaceAvailable;
    public Callback<SurfaceHolder> surfaceCallback;

    public static synchronized RecyclingStrategy getInstance() {
        if (instance == null) {
            instance = new RecyclingStrategy();
        }
        return instance;
    }

    /**
     * The surface for the main view (or for anyone while no view is main), else null.
     */
    public final SurfaceHolder surfaceFor(AdContainer container) {
        AdContainer current = ViewRegistry.getInstance().current.get();
        // With no current view anyone gets the surface; otherwise only the current container does,
        // compared by identity.
        return current == null || current == container ? surface : null;
    }
}
