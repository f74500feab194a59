// Stand-in for the Mintegral SDK's splash (app-open) ad: preloads for a unit id, show opens and dismisses it.
package com.mbridge.msdk.out;

import android.app.Activity;

public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        MBridgeSDKFactory.HANDLER.post(() -> {
            if (loadListener == null) {
                return;
            }
            if (MBridgeSDKFactory.canLoad(ids.unitId)) {
                ready = true;
                loadListener.onLoadSuccessed(ids, 1);
            } else {
                loadListener.onLoadFailed(ids, "No fill", 1);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The activity is ignored and nothing is displayed, whereas the Mintegral SDK shows the splash
     * ad in it.
     */
    public void show(Activity activity) {
        MBridgeSDKFactory.HANDLER.post(() -> {
            if (showListener == null) {
                return;
            }
            if (!ready) {
                showListener.onShowFailed(ids, "Not ready");
                return;
            }
            ready = false;
            showListener.onShowSuccessed(ids);
            showListener.onDismiss(ids, 1);
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }
}
