// Stand-in for the Bluestack SDK's ad factory: initialise, then load banners, interstitials and native ads for a placement id.
package com.mngads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.listener.MNGNativeListener;
import com.mngads.util.MNGAdSize;
import com.mngads.util.MNGPreference;

public class MNGAdsFactory {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean initialized;

    private final Context context;
    private String placementId;
    private MNGBannerListener bannerListener;
    private MNGClickListener clickListener;
    private MNGInterstitialListener interstitialListener;
    private MNGNativeListener nativeListener;
    private boolean interstitialReady;
    public static MNGPreference lastPreference;

    public MNGAdsFactory(Context context) {
        this.context = context;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String appId) {
        initialized = appId != null && !appId.isEmpty();
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerListener(MNGBannerListener listener) {
        bannerListener = listener;
    }

    public void setClickListener(MNGClickListener listener) {
        clickListener = listener;
    }

    private boolean canLoad() {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public boolean loadBanner(MNGAdSize size, MNGPreference preference) {
        lastPreference = preference;
        HANDLER.post(() -> {
            if (bannerListener == null) {
                return;
            }
            if (canLoad()) {
                // Builds a plain green view of the requested size as the banner, whereas the
                // Bluestack SDK renders the served ad.
                View view = new FrameLayout(context);
                float density = context.getResources().getDisplayMetrics().density;
                view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
                view.setBackgroundColor(Color.rgb(60, 160, 60));
                view.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onAdClicked();
                    }
                });
                bannerListener.bannerDidLoad(view, 0);
            } else {
                bannerListener.bannerDidFail(new Exception("No fill for placement " + placementId));
            }
        });
        return true;
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        interstitialListener = listener;
    }

    public void setNativeListener(MNGNativeListener listener) {
        nativeListener = listener;
    }

    public boolean loadInterstitial(MNGPreference preference, boolean autoDisplay) {
        lastPreference = preference;
        HANDLER.post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (canLoad()) {
                interstitialReady = true;
                interstitialListener.interstitialDidLoad();
            } else {
                interstitialListener.interstitialDidFail(new Exception("No fill for placement " + placementId));
            }
        });
        return true;
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public boolean displayInterstitial() {
        if (!interstitialReady || interstitialListener == null) {
            return false;
        }
        interstitialReady = false;
        MNGInterstitialListener listener = interstitialListener;
        HANDLER.post(() -> {
            // Nothing goes on screen and shown and disappear follow at once, whereas the Bluestack
            // SDK displays the ad and reports disappear only when the user closes it.
            listener.interstitialDidShown();
            listener.interstitialDisappear();
        });
        return true;
    }

    public boolean loadNative(MNGPreference preference) {
        lastPreference = preference;
        HANDLER.post(() -> {
            if (nativeListener == null) {
                return;
            }
            if (canLoad()) {
                nativeListener.nativeObjectDidLoad(new MNGNativeObject(context, placementId, clickListener));
            } else {
                nativeListener.nativeObjectDidFail(new Exception("No fill for placement " + placementId));
            }
        });
        return true;
    }

    public void releaseMemory() {
        bannerListener = null;
        clickListener = null;
        interstitialListener = null;
        nativeListener = null;
        interstitialReady = false;
    }
}
