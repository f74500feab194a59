/*
 * Loads and shows a Vungle fullscreen or rewarded ad through the SDK's static API. loadInternal
 * splits the ad id and refuses to start while another instance holds the class-wide slot or the
 * SDK was set up with a different id. It then either initialises the SDK on first use or goes
 * straight to loadVungleAd, pushing the consent status before each load. The load and play
 * callbacks react only to events for the stored placementId and turn them into listener
 * notifications. showInternal depends on loadVungleAd having set placementId, and unloadInternal
 * gives back the slot this instance took.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.internal.ConsentHelper;
import com.taltator.addapptr.internal.ad.FullscreenAd;
import com.taltator.addapptr.internal.module.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Collections;

public class VungleFullscreen extends FullscreenAd {

    /**
     * Shared by all instances: once a load passes the checks it stays true until that instance's
     * unloadInternal, so any other instance's load fails in the meantime.
     */
    private static boolean inUse = false;
    /**
     * Ad id without prefix from the first successful init; while set, later loads must pass the
     * same string and Vungle.init is not called again.
     */
    private static String initializedId = null;
    /**
     * Marks that this instance set inUse, so unloading an instance that never took the slot cannot
     * clear another instance's claim.
     */
    private boolean thisInstanceInUse = false;

    private String placementId;
    private boolean isRewarded;
    /**
     * Stops a second loaded notification, for example a load callback arriving after loaded was
     * already reported; once set, later load errors are ignored too.
     */
    private boolean notifiedAdLoaded;

    @Override
    protected boolean loadInternal(final Activity activity, String adId) {
        // Read from the raw id, before removeRewardedVideoPrefix strips the prefix.
        isRewarded = adId.startsWith("RewardedVideo");
        final String finalAdId = removeRewardedVideoPrefix(adId);

        // Part 0 is passed to Vungle.init as the app id and part 1 is the placement; for "app1:P1"
        // that is app "app1", placement "P1", and any further parts are ignored.
        final String[] adIdParts = finalAdId.split(":");
        if (adIdParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for Vungle config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have two required parts");
            return false;
        }

        if (inUse) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already used on different placement.");
            return false;
        }

        if (initializedId != null && !finalAdId.equals(initializedId)) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already initialized with different adId.");
            return false;
        }

        // Set before the asynchronous init so that a second load is rejected while init is still
        // pending; both flags stay set until unloadInternal, even if init or loading fails.
        inUse = true;
        thisInstanceInUse = true;

        final InitCallback initCallback = new InitCallback() {
            @Override
            public void onSuccess() {
                // Recorded only on success, so after a failed init initializedId stays null and
                // the next load calls Vungle.init again.
                VungleFullscreen.initializedId = finalAdId;

                // Consent is passed on only when required and only for OBTAINED or WITHHELD; any
                // other value leaves the SDK's status as it was.
                if (ConsentHelper.isConsentRequired()) {
                    if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) == NonIABConsent.OBTAINED) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
                    } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) == NonIABConsent.WITHHELD) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
                    }
                }

                loadVungleAd(adIdParts[1]);
            }

            @Override
            public void onError(Throwable throwable) {
                notifyListenerThatAdFailedToLoad("Failed to initialize: " + throwable.getMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {

            }
        };

        if (initializedId == null) {
            Vungle.init(Collections.singletonList(adIdParts[1]), adIdParts[0], activity.getApplicationContext(), initCallback);
        } else {
            // The SDK is already initialised, so onSuccess will not run again; consent must be
            // pushed here before loading.
            if (ConsentHelper.isConsentRequired()) {
                if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) == NonIABConsent.OBTAINED) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) == NonIABConsent.WITHHELD) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
                }
            }
            loadVungleAd(adIdParts[1]);
        }

        // True only means loading has started; the outcome reaches the listener through the
        // callbacks.
        return true;
    }

    /**
     * Takes the placement id (part 1 of the ad id). If the SDK already has a cached ad, it reports
     * loaded immediately with no network load.
     */
    private void loadVungleAd(String placementId) {
        this.placementId = placementId;

        if (Vungle.canPlayAd(placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
        } else {
            Vungle.loadAd(placementId, createLoadCallback());
        }
    }

    private LoadAdCallback createLoadCallback() {
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                // The callback carries a placement id, so events for other placements are dropped.
                if (!notifiedAdLoaded && id.equals(placementId)) {
                    notifiedAdLoaded = true;
                    notifyListenerThatAdWasLoaded();
                }
            }

            @Override
            public void onError(String id, Throwable throwable) {
                if (!notifiedAdLoaded && id.equals(placementId)) {
                    notifyListenerThatAdFailedToLoad(throwable.getMessage());
                }
            }
        };
    }

    private PlayAdCallback createPlaybackListener() {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String id) {
                if (id.equals(placementId)) {
                    // Pause is reported before shown, in that order, for each start of this
                    // placement.
                    notifyListenerPauseForAd();
                    notifyListenerThatAdIsShown();
                }
            }

            @Override
            public void onAdEnd(String id, boolean wasCompleted, boolean wasCTAClicked) {
                if (id.equals(placementId)) {
                    if (wasCTAClicked) {
                        notifyListenerThatAdWasClicked();
                    }

                    // The reward needs both a rewarded id and a completed video; a clicked but
                    // unfinished video reports only the click.
                    if (wasCompleted && isRewarded) {
                        notifyListenerThatUserEarnedIncentive(null);
                    }
                }
            }

            @Override
            public void onError(String id, Throwable throwable) {
                if (id.equals(placementId)) {
                    notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getMessage());
                }
            }
        };
    }

    @Override
    public boolean showInternal() {
        // If the SDK has nothing cached for the placement, no playback starts and false is
        // returned.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, new AdConfig(), createPlaybackListener());
            return true;
        }

        return false;
    }

    @Override
    protected void unloadInternal() {
        // initializedId is not reset here, so later loads on any instance must still use the same
        // ad id.
        if (thisInstanceInUse) {
            inUse = false;
            thisInstanceInUse = false;
        }
    }
}
