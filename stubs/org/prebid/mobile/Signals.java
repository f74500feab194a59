// Stand-in for the Prebid SDK's OpenRTB signal values (playback methods, protocols).
package org.prebid.mobile;

public class Signals {
    public static class PlaybackMethod {
        public static final PlaybackMethod b = new PlaybackMethod(1);
        public static final PlaybackMethod c = new PlaybackMethod(2);
        final int value;

        PlaybackMethod(int value) {
            this.value = value;
        }
    }

    public static class Protocols {
        public static final Protocols c = new Protocols(2);
        public static final Protocols d = new Protocols(3);
        final int value;

        Protocols(int value) {
            this.value = value;
        }
    }
}
