/*
 * Full-screen host for an interstitial: it finds its presenter by the "requestId" intent extra in
 * InterstitialPresenter's static map, registers itself weakly in the activity map, and shows the
 * view made by the presenter's factory. A wrapping listener marks the ad ended on complete, error
 * or skip, closing the activity when the presenter auto-closes, before passing each event on to
 * the app's listener. Back press cancels an ad still running; onDestroy restores the orientation
 * and unregisters.
 */
package com.zalnenor.android.core;

import android.app.Activity;
import android.os.Bundle;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.min.InterstitialPresenter;
import com.zalnenor.android.min.OrientationUtil;

import java.lang.ref.WeakReference;

/**
 * Plays an interstitial ad full screen, locked to the orientation it opened in.
 */
public class InterstitialAdActivity extends Activity {
    private InterstitialPresenter<?> presenter;
    private String requestId;
    private int originalOrientation;
    private boolean ended;
    private InterstitialAdPlaybackListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getStringExtra("requestId");
        presenter = requestId == null ? null : InterstitialPresenter.presentersById.get(requestId);
        // Without a known presenter (missing extra or unknown id) the activity closes at once, and
        // onDestroy then skips its cleanup.
        if (presenter == null) {
            finish();
            return;
        }
        InterstitialPresenter.activitiesById.put(requestId, new WeakReference<>(this));
        // Returns the orientation from before the lock, which onDestroy restores.
        originalOrientation = OrientationUtil.applyRotationOrientation(this);
        InterstitialAdPlaybackListener app = presenter.getPlaybackListener();
        listener = new InterstitialAdPlaybackListener() {
            @Override
            public void onPlacementComplete() {
                // end runs before the app callback, so finish may already be requested when the
                // app is told.
                end();
                if (app != null) {
                    app.onPlacementComplete();
                }
            }

            @Override
            public void onError(FeedAdError error) {
                end();
                if (app != null) {
                    app.onError(error);
                }
            }

            @Override
            public void onSkipped() {
                end();
                if (app != null) {
                    app.onSkipped();
                }
            }

            // Opening and cancelling do not end the ad or close the activity.
            @Override
            public void onOpened() {
                if (app != null) {
                    app.onOpened();
                }
            }

            @Override
            public void onCanceled() {
                if (app != null) {
                    app.onCanceled();
                }
            }
        };
        setContentView(presenter.getAdViewFactory().create(this, listener));
    }

    private void end() {
        ended = true;
        if (presenter.isAutoClose()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press before the end cancels: the manager's listener is cleared, the
        // player reset and the app told onCanceled; after the end, back only closes.
        if (presenter != null && !ended) {
            ended = true;
            FeedAdManager manager = FeedAdManager.getInstance();
            // Cleared so FeedAdManager's finish and error handlers no longer report to this ad.
            manager.playbackListener = null;
            manager.player.reset();
            listener.onCanceled();
            presenter.notifyCloseCallback(true);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            OrientationUtil.setOrientation(this, originalOrientation);
            InterstitialPresenter.activitiesById.remove(requestId);
        }
    }
}
