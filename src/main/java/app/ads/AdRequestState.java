/*
 * Keeps one shared record of the last ad request: the factory, the class name of the requesting
 * context, the placement, a pending flag and the time of the last dismissal. Callers store a
 * request, then test it with matches before reusing the factory. markDismissed drops the factory
 * and starts the 5000 ms cooldown that isCooldownOver reports. clear drops the shared instance, so
 * the next getInstance starts from default fields.
 */
package app.ads;

import android.content.Context;

import com.mngads.MNGAdsFactory;

public class AdRequestState {
    private static AdRequestState instance = null;
    private MNGAdsFactory adsFactory = null;
    private boolean pending = false;
    private boolean enabled = true;
    private String contextName = null;
    private String placement = null;
    private long timestamp = 0;

    private AdRequestState() {
    }

    public static AdRequestState getInstance() {
        if (instance == null) {
            instance = new AdRequestState();
        }
        return instance;
    }

    public MNGAdsFactory getAdsFactory() {
        return this.adsFactory;
    }

    public void clear() {
        this.adsFactory = null;
        this.contextName = null;
        this.placement = null;
        instance = null;
    }

    public void store(Context context, MNGAdsFactory factory, String placement) {
        this.adsFactory = factory;
        this.contextName = context.getClass().getName();
        this.placement = placement;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean matches(Context context, String placement) {
        // Matches by context class name, not identity, so a new instance of the same activity
        // class still matches; a null placement argument never matches.
        return this.adsFactory != null && this.contextName != null && this.contextName.equals(context.getClass().getName()) && placement != null && placement.equals(this.placement);
    }

    public void markDismissed(boolean enabled) {
        this.enabled = enabled;
        this.timestamp = System.currentTimeMillis();
        this.adsFactory = null;
        this.placement = null;
    }

    public boolean isCooldownOver() {
        // Before any dismissal the timestamp is 0, so this is true unless a request is pending.
        return !this.pending && System.currentTimeMillis() - this.timestamp > 5000;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
