// Stand-in for the Mintegral SDK's banner view: a plain coloured view that loads on request.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class MBBannerView extends RelativeLayout {
    private BannerAdListener listener;
    private MBridgeIds ids;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(60, 60, 200));
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        int[][] sizes = {{320, 90}, {300, 250}, {320, 50}};
        int width = size.type >= 1 && size.type <= 3 ? sizes[size.type - 1][0] : size.width;
        int height = size.type >= 1 && size.type <= 3 ? sizes[size.type - 1][1] : size.height;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams(Math.round(width * density), Math.round(height * density)));
    }

    /**
     * Does nothing with the interval, whereas the Mintegral banner uses it to set how often it
     * refreshes itself.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MBridgeSDKFactory.HANDLER.post(() -> {
            if (released || listener == null) {
                return;
            }
            // Fills whenever the SDK was initialised and the unit id is non-empty, with no ad
            // request made, unlike the Mintegral SDK, which asks its servers and can fail for
            // other reasons.
            if (ids != null && MBridgeSDKFactory.canLoad(ids.unitId)) {
                listener.onLoadSuccessed(ids);
            } else {
                listener.onLoadFailed(ids, "No fill");
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        released = true;
        listener = null;
    }
}
