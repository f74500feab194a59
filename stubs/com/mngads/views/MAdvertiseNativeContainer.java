// Stand-in for the Bluestack SDK's native ad container view.
package com.mngads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MAdvertiseNativeContainer extends FrameLayout {
    public MAdvertiseNativeContainer(Context context) {
        super(context);
    }
}
