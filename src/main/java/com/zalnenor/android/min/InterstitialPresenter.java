/*
 * Presents a loaded interstitial by starting InterstitialAdActivity and linking it back through a
 * random request ID. show registers the presenter in a static map under that ID and passes the ID
 * as an intent extra; dismiss finishes the activity registered under the same ID and removes both
 * map entries. notifyCloseCallback passes a close, with its instantly flag, to the callback given
 * at construction.
 */
package com.zalnenor.android.min;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalnenor.android.AdViewConfig;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.InterstitialAdPresenter;
import com.zalnenor.android.StandaloneAdViewFactory;
import com.zalnenor.android.core.InterstitialAdActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public final class InterstitialPresenter<T extends View & AdViewConfig> implements InterstitialAdPresenter {
    /**
     * Both static maps are shared by all presenters and keyed by requestId; entries stay until
     * dismiss removes them.
     */
    public static final HashMap<String, InterstitialPresenter<?>> presentersById = new HashMap<>();
    /**
     * Activities are held weakly, so a finished activity can be collected even while its entry
     * remains.
     */
    public static final HashMap<String, WeakReference<InterstitialAdActivity>> activitiesById = new HashMap<>();

    public InterstitialAdPlaybackListener playbackListener;
    public final StandaloneAdViewFactory<T> adViewFactory;
    public final Callback<Boolean> closeCallback;
    public final String requestId;
    public boolean shown;
    public boolean autoClose;

    public InterstitialPresenter(StandaloneAdViewFactory<T> viewFactory, Callback<Boolean> callback) {
        this.adViewFactory = viewFactory;
        this.closeCallback = callback;
        // A random UUID keeps IDs from colliding between presenters.
        this.requestId = UUID.randomUUID().toString();
        this.shown = false;
        this.autoClose = false;
    }

    public final void dismiss() {
        WeakReference<InterstitialAdActivity> activityRef = activitiesById.get(requestId);
        // The weak reference may already be cleared, in which case no activity is finished.
        Checks.ifPresent(InterstitialAdActivity::finish, activityRef != null ? activityRef.get() : null);
        activitiesById.remove(requestId);
        presentersById.remove(requestId);
    }

    @Override
    public final void show(Context context, InterstitialAdPlaybackListener listener, boolean autoClose) {
        // A presenter shows at most once; later calls, even after dismiss, are ignored because
        // shown is never reset.
        if (shown) {
            return;
        }
        this.playbackListener = listener;
        this.shown = true;
        this.autoClose = autoClose;
        // Registered before startActivity, so the entry under requestId already exists when the
        // activity is launched.
        presentersById.put(requestId, this);
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DebugLogger.log("FeedAd", "Launching an interstitial ad from outside of an activity. It is recommended that you use an Activity Context.");
        }
        // The extra carries the same ID used as the key in both static maps.
        intent.putExtra("requestId", requestId);
        context.startActivity(intent);
    }

    public final void notifyCloseCallback(boolean instantly) {
        closeCallback.accept(instantly);
    }

    public final StandaloneAdViewFactory<T> getAdViewFactory() {
        return adViewFactory;
    }

    public final InterstitialAdPlaybackListener getPlaybackListener() {
        return playbackListener;
    }

    public final boolean isAutoClose() {
        return autoClose;
    }

    @Override
    public void show(Context context, InterstitialAdPlaybackListener listener) {
        // Defaults autoClose to false.
        show(context, listener, false);
    }
}
