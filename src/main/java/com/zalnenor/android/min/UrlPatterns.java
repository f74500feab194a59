/*
 * Holds precompiled regex patterns for URLs and pairs of regex and replacement that percent-encode
 * characters, where each pair maps a match to its escaped form.
 */
package com.zalnenor.android.min;

import java.util.regex.Pattern;

public final class UrlPatterns {

    /**
     * Matches any scheme followed by a colon and at least three slashes.
     */
    public static final Pattern schemePattern = Pattern.compile("^.+?:/{3,}.*");

    public static final String[][] escapeReplacements = {
            {"%%", "%25%25"}, {"\u00e4", "%C3%A4"}, {"\u00f6", "%C3%B6"}, {"\u00fc", "%C3%BC"}, {"\u00df", "%C3%9F"},
            {"\\{", "%7B"}, {"\\}", "%7D"}, {"\\[", "%5B"}, {"\\]", "%5D"}, {"%$", "%25"},
            {" ", "%20"}, {"\\|", "%7C"}, {"`", "%60"}, {"\\^", "%5E"}, {"\\\\", "%5C"},
            {"%((?:[0-9a-fA-F][^0-9a-fA-F])|(?:[^0-9a-fA-F].?))", "%25$1"}
    };
}
