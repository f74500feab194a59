// Stand-in for the Bluestack SDK's native ad: texts from the placement id, a solid badge, clicks on the registered views.
package com.mngads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mngads.listener.MNGClickListener;
import com.mngads.views.MAdvertiseNativeContainer;

public class MNGNativeObject {
    private final String placementId;
    private MNGClickListener clickListener;

    MNGNativeObject(Context context, String placementId, MNGClickListener clickListener) {
        this.placementId = placementId;
        this.clickListener = clickListener;
    }

    public String getTitle() {
        // Texts come from the placement id and fixed words rather than from a served ad.
        return "Ad " + placementId;
    }

    public String getBody() {
        return "Native ad of placement " + placementId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getSocialContext() {
        return "Advertiser";
    }

    public Bitmap getBadge() {
        Bitmap badge = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        badge.eraseColor(Color.rgb(60, 160, 60));
        return badge;
    }

    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaView, ImageView iconView, View callToActionView) {
        View.OnClickListener onClick = v -> {
            if (clickListener != null) {
                clickListener.onAdClicked();
            }
        };
        container.setOnClickListener(onClick);
        if (callToActionView != null) {
            callToActionView.setOnClickListener(onClick);
        }
    }

    public void destroy() {
        clickListener = null;
    }
}
