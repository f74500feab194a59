/*
 * Merges payload source data into the stored flush payload and then triggers sending, holding the
 * flusher's lock so threads that share one flusher take turns. A flush count of 0 returns before
 * anything is stored. A positive count starts the analytics service if it isn't running, and a
 * count of -1 flushes directly on this thread when the device is online.
 */
package ads.dispatch;

import android.content.Context;
import android.content.Intent;

import com.mngads.service.MNGAnalyticsService;
import com.mngads.util.MNGUtils;

import common.PayloadStore;

import tracking.AnalyticsFlusher;
import tracking.PayloadMerger;
import tracking.PayloadSource;

public final class AnalyticsFlushThread extends Thread {


    private AnalyticsFlusher flusher;
    private final PayloadSource payloadSource;
    private Context context;

    public AnalyticsFlushThread(AnalyticsFlusher flusher, PayloadSource payloadSource, Context context) {
        this.flusher = flusher;
        this.payloadSource = payloadSource;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        synchronized (this.flusher) {
            PayloadStore payloadStore = new PayloadStore(context);
            long count = payloadStore.getFlushCount();
            if (count == 0) {
                return;
            }

            String json = payloadStore.getFlushPayload();
            String newPayload = PayloadMerger.merge(json, payloadSource);
            payloadStore.setFlushPayload(newPayload);
            if (!MNGUtils.isMyServiceRunning() && count > 0) {
                try {
                    this.context.startService(new Intent(this.context, MNGAnalyticsService.class));
                } catch (IllegalStateException ignore) {
                    MNGAnalyticsService.resetState();
                }
            } else if (count == -1 && MNGUtils.isOnline(context)) {
                this.flusher.flush(context);
            }
        }
    }
}
