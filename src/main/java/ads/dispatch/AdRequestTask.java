/*
 * Fetches a configuration response for one app id on a background thread and reports the result to
 * a listener. start checks its inputs and starts a thread that runs run, which sends a GET with an
 * Expires header and, depending on consent, an advertising id header. A 200 with a JSON body or a
 * 304 counts as success. Any other status, or a thrown error, falls back to the cached body when
 * there is one and otherwise reports an error. Both outcome paths end in reset, which clears the
 * listener and context so that isFinished turns true.
 */
package ads.dispatch;

import android.content.Context;

import com.mngads.util.MNGUtils;
import com.mngads.util.MNGUtilsCmp;

import java.net.HttpURLConnection;
import java.util.HashMap;

import common.HttpClient;
import common.HttpResponse;
import app.ads.Logger2;

import config.AppConfig;

public class AdRequestTask implements Runnable {
    private final static String TAG = AdRequestTask.class.getSimpleName();
    private String appId;
    private ResponseListener callback;
    private String expires;
    private String cachedResponse;
    private Context context;
    /**
     * requested records that start has accepted a listener at least once, and inProgress stops a
     * second thread from starting while one is running.
     */
    private boolean requested = false;
    private boolean inProgress = false;

    public AdRequestTask(Context context, String appId, String responseHeaderExpires, String responseBody) {
        this.appId = appId;
        this.expires = responseHeaderExpires;
        this.cachedResponse = responseBody;
        this.context = context;
    }

    public interface ResponseListener {
        public void onResponse(HttpResponse response, String appId);

        public void onError(Exception e);
    }


    private synchronized void onFailure(Exception e) {
        Logger2.log(TAG, "Dispatcher Response with fail : " + e.getMessage());
        if (this.callback != null) {
            this.callback.onError(e);
        }
        reset();
    }

    private synchronized void onSuccess(HttpResponse response) {
        Logger2.log(TAG, "Dispatcher Response with success : " + response.getStatusCode());
        if (this.callback != null) {
            this.callback.onResponse(response, appId);
        }
        reset();
    }

    public synchronized void reset() {
        this.callback = null;
        this.context = null;
        inProgress = false;
    }

    /**
     * The listener is assigned before inProgress is checked, so a call made while a request is
     * running swaps which listener receives that request's outcome without starting another
     * thread. An empty app id or a null context fails at once through onFailure, on the caller's
     * thread.
     */
    public synchronized void start(ResponseListener callback) {
        this.callback = callback;
        if (this.callback != null) {
            if (!inProgress) {
                requested = true;
                if (appId != null && !appId.isEmpty() && context != null) {
                    inProgress = true;
                    new Thread(this).start();
                } else {
                    onFailure(new Exception("App id and init context should not be null or empty."));
                }
            }
        }
    }

    public synchronized boolean isFinished() {
        return this.callback == null && requested;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Expires", this.expires);
            if (!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) headers.put("android-id", MNGUtils.getAdvertisingId(context));
            HttpResponse response = HttpClient.get(AppConfig.UrlBuilder.buildUrl(appId), headers);
            // Example: a status 200 whose body MNGUtils.isJSONValid rejects, or a status 500, goes
            // to onFailureOrCached, while a 304 succeeds whatever its body.
            if ((response.getStatusCode() == HttpURLConnection.HTTP_OK && MNGUtils.isJSONValid(response.getBody())) || (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED)) {
                onSuccess(response);
            } else {
                onFailureOrCached(new Exception("Failed with status code: " + response.getStatusCode()));
            }

        } catch (Exception e) {
            onFailureOrCached(e);
        }
    }

    private void onFailureOrCached(Exception e) {
        if (this.cachedResponse != null && !this.cachedResponse.isEmpty()) {
            // Any other outcome, a thrown request too, falls back to the stored body, reported as a
            // 304 carrying the stored expires value.
            onSuccess(new HttpResponse(HttpURLConnection.HTTP_NOT_MODIFIED, this.cachedResponse, this.expires));
        } else {
            onFailure(e);
        }
    }
}
