package com.zalnenor.android.min;

import android.os.AsyncTask;

/**
 * Loads one ad in the background; its creator runs it with executeOnExecutor.
 */
public abstract class AdRequestTask extends AsyncTask<AdRequestTask.RequestParams, Void, AdResult> {

    /**
     * The execution parameter of the task; it holds only the placement ID.
     */
    public static final class RequestParams {
        public final String placementId;

        public RequestParams(String placementId) {
            this.placementId = placementId;
        }
    }
}
