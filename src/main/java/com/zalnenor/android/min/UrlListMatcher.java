package com.zalnenor.android.min;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches URLs against the regular expressions of a tag's white- and blacklist.
 */
public final class UrlListMatcher {

    /**
     * An empty whitelist allows every URL.
     */
    public static boolean isWhitelisted(String url, List<String> whitelist) {
        return whitelist == null || whitelist.isEmpty() || matchesAny(url, whitelist);
    }

    public static boolean isNotBlacklisted(String url, List<String> blacklist) {
        // A null or empty blacklist blocks nothing, unlike the whitelist, where only null or empty
        // allows all.
        return blacklist == null || !matchesAny(url, blacklist);
    }

    private static boolean matchesAny(String url, List<String> patterns) {
        for (String pattern : patterns) {
            // find matches anywhere in the URL, so a pattern must be anchored to match a whole
            // URL; an invalid pattern throws PatternSyntaxException.
            if (Pattern.compile(pattern).matcher(url).find()) {
                return true;
            }
        }
        return false;
    }
}
