/*
 * Immutable pair of a player state and a pending flag, exposed through AdConfigProvider: getConfig
 * returns the state and isEnabled returns the pending flag. The Builder starts at IDLE and not
 * pending. reset restores only the state and leaves pending as it was.
 */
package com.zalnenor.android.min;

public final class ComponentStateValue implements AdConfigProvider {
    public final PlayerState state;
    public final boolean pending;

    public ComponentStateValue(PlayerState state, boolean pending) {
        this.state = state;
        this.pending = pending;
    }

    @Override
    public final PlayerState getConfig() {
        return state;
    }

    @Override
    public final boolean isEnabled() {
        return pending;
    }

    public static final class Builder {
        public PlayerState state = PlayerState.IDLE;
        public boolean pending = false;

        public Builder() {
            this(0);
        }

        public Builder(int i) {}

        public final Builder reset() {
            state = PlayerState.IDLE;
            return this;
        }
        
        public final ComponentStateValue build() {
            return new ComponentStateValue(this.state, this.pending);
        }
    }
}
