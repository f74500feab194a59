/*
 * Appends one new entry from the payload provider to the stored JSON array of analytics payloads,
 * then triggers sending. The whole read-modify-write runs under the dispatcher's lock, so threads
 * that share a dispatcher can't lose each other's entries. A count of 0 skips everything. A
 * positive count starts the analytics service if it isn't running, and -1 dispatches directly on
 * this thread when the device is online.
 */
package ads.dispatch;

import android.content.Context;
import android.content.Intent;

import com.mngads.service.MNGAnalyticsService;
import com.mngads.util.MNGUtils;

import common.AnalyticsDispatcher;
import common.PayloadProvider;
import common.PayloadStore;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsSyncThread extends Thread {


    private AnalyticsDispatcher dispatcher;
    private PayloadProvider payloadProvider;
    private Context context;

    public AnalyticsSyncThread(AnalyticsDispatcher dispatcher, PayloadProvider payloadProvider,
                               Context context) {
        this.dispatcher = dispatcher;
        this.payloadProvider = payloadProvider;
        this.context = context;
    }


    private void appendPayload(String payload, PayloadStore payloadStore) throws JSONException {
        JSONArray historyArray = new JSONArray(payload);
        historyArray.put(this.payloadProvider.createPayload(this.context));
        payloadStore.setPayload(historyArray.toString());
    }

    private void writeNewPayload(PayloadStore payloadStore) {
        JSONArray historyArray = new JSONArray();
        historyArray.put(this.payloadProvider.createPayload(this.context));
        payloadStore.setPayload(historyArray.toString());
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.dispatcher) {
            // Any exception is swallowed by the outer catch, including a JSONException from a
            // stored payload that is not a JSON array, which leaves the store unchanged and sends
            // nothing.
            try {
                PayloadStore payloadStore = new PayloadStore(context);
                long count = payloadStore.getCount();
                if (count == 0) {
                    return;
                }
                String payload = payloadStore.getPayload();
                // An empty stored string starts a new one-element array. Otherwise the entry is
                // appended, so a stored [a] becomes [a,b] after entry b is added.
                if (!payload.isEmpty()) {
                    appendPayload(payload, payloadStore);
                } else {
                    writeNewPayload(payloadStore);
                }
                if (!MNGUtils.isMyServiceRunning() && count > 0) {
                    try {
                        this.context.startService(new Intent(this.context, MNGAnalyticsService.class));
                    } catch (IllegalStateException ignore) {
                        MNGAnalyticsService.resetState();
                    }
                } else if (count == -1 && MNGUtils.isOnline(context)) {
                    this.dispatcher.dispatch(context);
                }

            } catch (Exception ignore) {
            }
        }
    }
}
