/*
 * Receives state, events, errors and playing flags from a bridge page through JavaScript interface
 * methods. It parses the JSON on the calling thread, then posts each result to the given handler,
 * so listeners run on that handler's thread. Listeners are public fields read inside the posted
 * task, so the listener present when the task runs is the one used, and a null listener drops the
 * value. Parse failures become onError calls that carry the raw text.
 */
package com.zalnenor.android.min;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The "FAVpaidApi" object of the VPAID bridge page: its calls arrive on the handler's thread.
 */
public final class AdCallbacks {
    public final Handler handler;
    public Callback<Exception> errorListener;
    public Callback<Boolean> playingListener;
    public Callback<PlayerEvent> eventListener;
    public Callback<PlaybackState> onBridgeEvent;

    public AdCallbacks(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void onState(String json) {
        try {
            PlaybackState state = PlaybackState.fromJson(new JSONObject(json));
            handler.post(() -> {
                // Read once into a local, so the null check and the call see the same listener
                // even if the field is reassigned in between.
                Callback<PlaybackState> listener = onBridgeEvent;
                if (listener != null) {
                    listener.accept(state);
                }
            });
        } catch (JSONException e) {
            // Malformed state JSON reaches errorListener as an IOException, through the same
            // posting path as bridge errors.
            onError("invalid VPAID state JSON: " + json);
        }
    }

    @JavascriptInterface
    public void onEvent(String json) {
        try {
            PlayerEvent event = new PlayerEvent(new JSONObject(json));
            handler.post(() -> {
                Callback<PlayerEvent> listener = eventListener;
                if (listener != null) {
                    listener.accept(event);
                }
            });
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException from the PlayerEvent constructor is reported the same way
            // as malformed JSON.
            onError("invalid VPAID event: " + json);
        }
    }

    @JavascriptInterface
    public void onError(String message) {
        handler.post(() -> {
            Callback<Exception> listener = errorListener;
            if (listener != null) {
                listener.accept(new IOException(message));
            }
        });
    }

    @JavascriptInterface
    public void onPlaying(boolean playing) {
        handler.post(() -> {
            Callback<Boolean> listener = playingListener;
            if (listener != null) {
                listener.accept(playing);
            }
        });
    }
}
