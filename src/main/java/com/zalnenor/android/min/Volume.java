/*
 * Holds the volume state as an observable value that starts muted, with setState as its setter.
 * VolumeState tells audible from muted.
 */
package com.zalnenor.android.min;

/**
 * The observable volume setting; muted at first.
 */
public class Volume extends ObservableValue<Volume.VolumeState> {

    public Volume() {
        super(VolumeState.MUTED);
    }

    public final void setState(VolumeState state) {
        setValue(state);
    }

    public enum VolumeState {
        AUDIBLE,
        MUTED;

        /**
         * Only AUDIBLE counts as audible.
         */
        public final boolean isAudible() {
            return this == AUDIBLE;
        }
    }
}
