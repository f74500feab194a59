// Stand-in for the Bluestack SDK's click listener.
package com.mngads.listener;

public interface MNGClickListener {
    void onAdClicked();
}
