// Stand-in for the Open Measurement SDK: ad events; each call is only recorded.
package com.iab.omid.library.feedad.adsession;

import com.iab.omid.library.feedad.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;

public final class AdEvents {
    public final List<String> calls = new ArrayList<>();

    public void loaded(VastProperties properties) {
        calls.add("loaded");
    }

    public void impressionOccurred() {
        calls.add("impressionOccurred");
    }
}
