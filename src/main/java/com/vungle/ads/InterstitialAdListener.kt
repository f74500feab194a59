package com.vungle.ads

/**
 * Interstitial ad listener which has callback functions for interstitial ad
 * when ad is loaded, playing, error, etc.
 */
public interface InterstitialAdListener : BaseAdListener {
    /**
     * Called when ad is started
     *
     * @param baseAd the ad which is started
     */
    override fun onAdStart(baseAd: BaseAd?)

    /**
     * Called when ad impression is recorded
     *
     * @param baseAd the ad which had the impression
     */
    public override fun onAdImpression(baseAd: BaseAd?)

    /**
     * Called when ad is failed to play
     *
     * @param baseAd the ad which is failed to play
     * @param adError the failed to play error
     */
    public override fun onAdFailedToPlay(baseAd: BaseAd?, adError: VungleError)

    /**
     * Called when ad is clicked
     *
     * @param baseAd the ad which is clicked
     */
    public override fun onAdClicked(baseAd: BaseAd?)

    /**
     * Called when ad is closed
     *
     * @param baseAd the ad which is closed
     */
    public override fun onAdEnd(baseAd: BaseAd?)

    /**
     * Called when ad left application
     *
     * @param baseAd the ad which is leave app
     */
    public override fun onAdLeftApplication(baseAd: BaseAd?)

    /**
     * Called when ad is loaded
     *
     * @param baseAd the ad which is loaded
     */
    public override fun onAdLoaded(baseAd: BaseAd?)

    /**
     * Called when ad is failed to load
     *
     * @param baseAd the ad which is failed
     * @param adError the failed to load error
     */
    public override fun onAdFailedToLoad(baseAd: BaseAd?, adError: VungleError)
}
