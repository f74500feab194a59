/*
 * Playback stages of a player, from idle through requesting and waiting to playing.
 */
package com.zalnenor.android.min;

public enum PlayerState {
    IDLE,
    REQUESTING,
    WAITING,
    PLAYING
}
