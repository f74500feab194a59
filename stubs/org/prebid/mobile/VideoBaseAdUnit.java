// Stand-in for the Prebid SDK's video ad unit. No Prebid server exists here: a demand fetch answers NO_BIDS when account and config id are set.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class VideoBaseAdUnit {
    private final String configId;
    private Parameters parameters;

    VideoBaseAdUnit(String configId) {
        this.configId = configId;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The ad object and the set parameters are never used here, whereas Prebid sends the
     * parameters in its bid request and writes bid keywords onto the ad object.
     */
    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PrebidMobile.prebidServerAccountId == null || PrebidMobile.prebidServerAccountId.isEmpty()) {
                listener.onComplete(ResultCode.INVALID_ACCOUNT_ID);
            } else if (configId == null || configId.isEmpty()) {
                listener.onComplete(ResultCode.INVALID_CONFIG_ID);
            } else {
                listener.onComplete(ResultCode.NO_BIDS);
            }
        });
    }

    public static class Parameters {
        private List<String> mimes;
        private List<Signals.PlaybackMethod> playbackMethod;
        private List<Signals.Protocols> protocols;

        public List<String> getMimes() {
            return mimes;
        }

        public void setMimes(List<String> mimes) {
            this.mimes = mimes;
        }

        public List<Signals.PlaybackMethod> getPlaybackMethod() {
            return playbackMethod;
        }

        public void setPlaybackMethod(List<Signals.PlaybackMethod> playbackMethod) {
            this.playbackMethod = playbackMethod;
        }

        public List<Signals.Protocols> getProtocols() {
            return protocols;
        }

        public void setProtocols(List<Signals.Protocols> protocols) {
            this.protocols = protocols;
        }
    }
}
