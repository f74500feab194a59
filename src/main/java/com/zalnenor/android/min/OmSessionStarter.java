/*
 * Resolves the verification scripts of every overlay group and creates a reporting media tracker.
 * It sends the loaded event, reports success or failure to the status callback, and returns a
 * VastEventFilter that wraps the tracker. Success means that every script entry produced a
 * resource.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.AdEvents;
import com.iab.omid.library.feedad.adsession.VerificationScriptResource;
import com.iab.omid.library.feedad.adsession.media.MediaEvents;

import java.util.List;

/**
 * Starts the Open Measurement session of an in-feed ad: its verification scripts, the media
 * tracker and the loaded event; the session status goes to the status callback (1 = ok).
 */
public class OmSessionStarter {

    public VastEventFilter create(Provider<String> placementId, String sessionKey, LoadedAd ad, Provider<Float> volume,
                                  UriResolver resolver, Callback<OmSessionStatus> status, EventBus bus) {
        // scripts counts the entries that were expected and resolved counts the resources actually
        // built. The two are compared across all groups.
        int scripts = 0;
        int resolved = 0;
        for (TagGroup group : ad.info.getOverlays()) {
            List<VerificationScriptResource> resources = VerificationScripts.createVerificationScripts(group,
                    url -> resolver.resolve(url, new ResolverContext()));
            scripts += group.entries.size();
            resolved += resources.size();
        }
        // The tracker is created and told the ad was loaded before any event can pass through the
        // returned filter.
        ReportingMediaEventTracker tracker = new ReportingMediaEventTracker(new AdEvents(), new MediaEvents(), placementId, sessionKey, ad.getAd(), bus);
        tracker.onLoaded(VerificationScripts.createVastProperties(ad));
        // For example, 3 entries with 2 resolved resources give status 0 and the message about the
        // unresolved script. 3 of 3 give status 1.
        boolean ok = resolved == scripts;
        status.accept(new OmSessionStatus("om_session_start", ok ? 1 : 0,
                ok ? "session started" : "verification script could not be resolved"));
        return new VastEventFilter(tracker, ad.getAd(), bus);
    }
}
