// Stand-in for the Prebid SDK's OpenRTB signal values (playback methods, protocols).
package org.prebid.mobile;

public class Signals {
    /**
     * Only two playback methods here; Prebid's class also has ClickToPlay.
     */
    public static class PlaybackMethod {
        public static final PlaybackMethod AutoPlaySoundOn = new PlaybackMethod(1);
        public static final PlaybackMethod AutoPlaySoundOff = new PlaybackMethod(2);
        final int value;

        PlaybackMethod(int value) {
            this.value = value;
        }
    }

    public static class Protocols {
        public static final Protocols VAST_2_0 = new Protocols(2);
        public static final Protocols VAST_3_0 = new Protocols(3);
        final int value;

        Protocols(int value) {
            this.value = value;
        }
    }
}
