/*
 * Decides whether a VAST request url may be fetched, using the allow and deny lists in the tag
 * response's config.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.List;

public final class VastUrlFilter {
    public static boolean isAllowed(Object in, Tags.GetNativeTagResponse response) {
        // A null input returns false. Any other input must be a URI, or the cast throws
        // ClassCastException. The url must pass both lists.
        URI uri = (URI) in;
        if (uri != null) {
            String url = uri.toString();
            Models.TagConfig config = response.getTag().getConfig();
            List<String> whitelist = config.getVastRequestWhitelistList();
            List<String> blacklist = config.getVastRequestBlacklistList();
            return UrlListMatcher.isWhitelisted(url, whitelist) && UrlListMatcher.isNotBlacklisted(url, blacklist);
        }
        return false;
    }
}
