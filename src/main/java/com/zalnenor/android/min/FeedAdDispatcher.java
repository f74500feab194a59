/*
 * Forwards feed ad events to every registered listener while enforcing their order with a
 * three-state machine: a load is passed on only first, open and completion only after a load, and
 * an error only until the ad has completed. Once Completed, every event is dropped until reset
 * returns the state to Uninitialized.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdListener;

import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedAdDispatcher implements FeedAdListener {
    public enum AdState {
        Uninitialized,
        Loaded,
        Completed
    }

    /**
     * The copy-on-write list lets listeners be added or removed while a dispatch is iterating,
     * because each iteration walks a snapshot.
     */
    public final CopyOnWriteArrayList<FeedAdListener> listeners = new CopyOnWriteArrayList<>();
    public AdState state;

    public FeedAdDispatcher() {
        reset();
    }

    public final void reset() {
        state = AdState.Uninitialized;
    }

    private void notifyListeners(Callback<FeedAdListener> listenerCallback) {
        for (FeedAdListener listener : listeners) {
            listenerCallback.accept(listener);
        }
    }

    public final void dispatch(Callback<FeedAdListener> listenerCallback) {
        // Delivery goes through CallbackRunner.run; each handler below updates the state right
        // after handing the callback over.
        CallbackRunner.run(() -> this.notifyListeners(listenerCallback));
    }

    @Override
    public final void onAdLoaded(String placementId) {
        if (state == AdState.Uninitialized) {
            dispatch(listener -> listener.onAdLoaded(placementId));
            state = AdState.Loaded;
        }
    }

    @Override
    public final void onError(String placementId, FeedAdError error) {
        // An error before or after loading ends the cycle, so a second error is ignored.
        if (ArrayUtils.contains(state, new AdState[]{AdState.Uninitialized, AdState.Loaded})) {
            dispatch(listener -> listener.onError(placementId, error));
            state = AdState.Completed;
        }
    }

    @Override
    public final void onOpened(String placementId) {
        // Opening does not change the state, so it can be reported more than once per load.
        if (state == AdState.Loaded) {
            dispatch(listener -> listener.onOpened(placementId));
        }
    }

    @Override
    public final void onPlacementComplete(String placementId) {
        if (state == AdState.Loaded) {
            dispatch(listener -> listener.onPlacementComplete(placementId));
            state = AdState.Completed;
        }
    }
}
