package com.zalnenor.android.min;

/**
 * The state of the shared player, for the ad views.
 */
public final class PlayerStateStore extends ObservableValue<FeedAdMediaPlayer.PlayerState> {
    private static PlayerStateStore instance;

    public PlayerStateStore() {
        super(FeedAdMediaPlayer.PlayerState.INITIALIZED);
    }

    /**
     * Synchronized so that racing callers still share one store, which starts INITIALIZED.
     */
    public static synchronized PlayerStateStore getInstance() {
        if (instance == null) {
            instance = new PlayerStateStore();
        }
        return instance;
    }
}
