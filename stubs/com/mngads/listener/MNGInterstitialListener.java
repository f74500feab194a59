// Stand-in for the Bluestack SDK's interstitial listener.
package com.mngads.listener;

public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidShown();

    void interstitialDidFail(Exception exception);

    void interstitialDisappear();
}
