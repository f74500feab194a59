/*
 * Tracks the single interstitial ad currently prepared: its factory, listeners, placement and the
 * context that asked for it. Callers register a factory and set placement and context, then check
 * isReadyFor before showInterstitial. hasOtherActiveFactory and resetIfCurrent keep factories from
 * being mixed. applyListeners pushes the stored listeners onto the registered factory.
 */
package app.ads;

import android.content.Context;

import com.mngads.BaseAdsFactory;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;

public class InterstitialManager {
    private static InterstitialManager instance;
    private MNGAdsFactory adsFactory;
    private MNGClickListener clickListener;
    private Context context = null;
    private MNGInterstitialListener interstitialListener;
    private String placement = "";

    public static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    private InterstitialManager() {
    }

    public void showInterstitial() {
        MNGAdsFactory factory = this.adsFactory;
        if (factory != null) {
            factory.displayInterstitial();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Compares by reference, so only the exact registered factory clears the state.
     */
    public void resetIfCurrent(MNGAdsFactory factory) {
        if (this.adsFactory == factory) {
            reset();
        }
    }

    public void register(MNGAdsFactory factory, MNGClickListener clickListener, MNGInterstitialListener interstitialListener) {
        this.adsFactory = factory;
        this.interstitialListener = interstitialListener;
        this.clickListener = clickListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * True when a different factory is already registered for the very same context object.
     */
    public boolean hasOtherActiveFactory(MNGAdsFactory newFactory, Context newContext) {
        MNGAdsFactory factory = this.adsFactory;
        return factory != null && factory != newFactory && this.context == newContext;
    }

    /**
     * The placement must be equal as text and the context must be the same object. The factory
     * must also report its interstitial as ready.
     */
    public boolean isReadyFor(String placement, Context context) {
        return this.adsFactory != null && this.placement.equals(placement) && this.context == context && this.adsFactory.isInterstitialReady();
    }

    public MNGAdsFactory getAdsFactory() {
        return this.adsFactory;
    }

    public String getPlacement() {
        return this.placement;
    }

    /**
     * Listeners stay stored. The placement returns to the empty string, not null, so isReadyFor
     * can still call equals on it.
     */
    public void reset() {
        this.adsFactory = null;
        this.placement = "";
        this.context = null;
    }

    public void applyListeners() {
        BaseAdsFactory factory = this.adsFactory;
        if (factory != null) {
            factory.setClickListener(this.clickListener);
            this.adsFactory.setInterstitialListener(this.interstitialListener);
        }
    }
}
