// Stand-in for the Open Measurement SDK: media events; each call is only recorded.
package com.iab.omid.library.feedad.adsession.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaEvents {
    public final List<String> calls = new ArrayList<>();

    public void start(float duration, float volume) {
        calls.add("start");
    }

    public void firstQuartile() {
        calls.add("firstQuartile");
    }

    public void midpoint() {
        calls.add("midpoint");
    }

    public void thirdQuartile() {
        calls.add("thirdQuartile");
    }

    public void complete() {
        calls.add("complete");
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void skipped() {
        calls.add("skipped");
    }

    public void volumeChange(float volume) {
        calls.add("volumeChange");
    }

    public void adUserInteraction(InteractionType interactionType) {
        calls.add("adUserInteraction");
    }
}
