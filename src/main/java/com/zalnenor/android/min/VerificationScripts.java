/*
 * Builds OMID verification resources and VAST properties for an ad. Each entry's name is resolved
 * to a URL; entries that fail to resolve are dropped. The VAST properties are skippable or not
 * depending on the skip offset and the ad type.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.VerificationScriptResource;
import com.iab.omid.library.feedad.adsession.media.Position;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Objects;

public final class VerificationScripts {

    /**
     * Entries whose resolution fails come back null and are filtered out, so the list can be
     * shorter than the entries.
     */
    public static List<VerificationScriptResource> createVerificationScripts(TagGroup verifications, ThrowingMapper<String, URI> uriResolver) {
        return FilteredList.of(verifications.entries)
                .map(entry -> createVerificationScript(verifications, uriResolver, entry))
                .filter(Objects::nonNull)
                .items;
    }

    /**
     * The group's key serves as the vendor key and its label as the parameters. Any Throwable from
     * resolving the URI or converting it to a URL gives null.
     */
    public static VerificationScriptResource createVerificationScript(TagGroup verifications, ThrowingMapper<String, URI> uriResolver, TagGroup.TagEntry entry) {
        String vendorKey   = verifications.key;
        String parameters  = verifications.label;
        URL    url;
        try {
            url = uriResolver.apply(entry.name).toURL();
        } catch (Throwable t) {
            return null;
        }
        // With no label the resource has no parameters, and the vendor key is not used.
        if (parameters == null) {
            return VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
        } else {
            return VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey,
                    url,
                    parameters);
        }
    }

    /**
     * Skippable only when the skip offset is not -1 and the ad type matches interstitial or
     * standalone. Both branches take autoplay and position from the tracking config.
     */
    public static VastProperties createVastProperties(LoadedAd loadedAd) {
        if ((loadedAd.info.getSkipOffset() != -1)
                && (ArrayUtils.contains(loadedAd.getAd().getTag().getAdType(),
                new RequestClient[]{RequestClient.AdTypeInterstitial, RequestClient.AdTypeStandalone}))) {
            return VastProperties.createVastPropertiesForSkippableMedia((float) loadedAd.info.getSkipOffset(),
                    loadedAd.getAd().getTrackingConfig().getAutoplay(),
                    asPosition(loadedAd.getAd().getTrackingConfig().getPlacementContext()));
        } else {
            return VastProperties.createVastPropertiesForNonSkippableMedia(loadedAd.getAd()
                            .getTrackingConfig()
                            .getAutoplay(),
                    asPosition(loadedAd.getAd().getTrackingConfig().getPlacementContext()));
        }
    }

    /**
     * Ordinals 2, 3 and 4 map to preroll, midroll and postroll. Null and every other ordinal give
     * standalone.
     */
    private static Position asPosition(PlacementContextType placementContext) {
        if (placementContext == null) {
            return Position.STANDALONE;
        }
        switch (placementContext.ordinal()) {
            case 2:
                return Position.PREROLL;

            case 3:
                return Position.MIDROLL;

            case 4:
                return Position.POSTROLL;

            default:
                return Position.STANDALONE;
        }
    }
}
