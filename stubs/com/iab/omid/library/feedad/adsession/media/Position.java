// Stand-in for the Open Measurement SDK: the position of an ad in the content.
package com.iab.omid.library.feedad.adsession.media;

import java.util.Locale;

public enum Position {
    PREROLL,
    MIDROLL,
    POSTROLL,
    STANDALONE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ENGLISH);
    }
}
