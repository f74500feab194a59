/*
 * Keeps the three most recent ad requests and shows them in an InfoPopup when the device is
 * shaken. addRequest fills a bounded queue. onSensorChanged turns each reading into a g-force and,
 * after a strong enough shake, calls showPopupIfIdle. That method shows the popup only with
 * debugging enabled, the screen on, the app in the foreground and no popup already showing. One
 * instance is shared and keeps the context it was first created with.
 */
package app.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;
import com.mngads.util.MNGUtils;
import com.mngads.views.InfoPopup;

import java.util.LinkedList;
import java.util.Queue;

import config.AppConfig;

public class ShakeDetector implements SensorEventListener {
    private static final int MAX_QUEUE_SIZE = 3;
    private static ShakeDetector instance = null;
    protected String tag = ShakeDetector.class.getSimpleName();
    private Queue<PlacementInfo> pendingQueue = null;
    private InfoPopup popup = null;
    private Context context = null;
    private Long shakeStartTime = null;

    /**
     * The context is used only on the first call; later calls return the same instance.
     */
    public static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }
        return instance;
    }

    private ShakeDetector(Context context) {
        this.context = context;
        this.pendingQueue = new LinkedList<>();
    }

    /**
     * Returns true only when no foreground process lists this package; without an ActivityManager
     * it reports foreground.
     */
    private boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                // The app counts as foreground when a foreground process lists its package.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(this.context.getPackageName())) {
                            return false;
                        }
                    }
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    private void showPopupIfIdle() {
        Context context = this.context;
        if (context != null && AppConfig.debugEnabled) {
            boolean isBackground = isAppInBackground();
            if (!MNGUtils.isScreenOn(context)) {
                Logger2.error(this.tag, "is Screen off don't show popup");
            } else if (isBackground) {
                Logger2.error(this.tag, "is background don't show popup");
            } else {
                Queue<PlacementInfo> queue = this.pendingQueue;
                if (queue != null && !queue.isEmpty()) {
                    InfoPopup currentPopup = this.popup;
                    if (currentPopup == null || !currentPopup.isShowing()) {
                        // The popup is handed the detector's own queue object rather than a
                        // snapshot.
                        InfoPopup newPopup = new InfoPopup(this.context, this.pendingQueue);
                        this.popup = newPopup;
                        if (!newPopup.isShowing()) {
                            this.popup.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the detector. When three requests are already held, the oldest is removed
     * before adding, so the queue keeps at most three.
     */
    public synchronized void addRequest(String placement, MNGPreference parameters, String post, MNGFrame frame) {
        if (this.pendingQueue.size() >= MAX_QUEUE_SIZE) {
            this.pendingQueue.remove();
        }
        this.pendingQueue.add(new PlacementInfo(placement, parameters, post, frame, this.context));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;
        // Dividing by standard gravity makes a device at rest read about 1, so passing 3.5 needs a
        // strong movement.
        double gForce = Math.sqrt((gX * gX) + (gY * gY) + (gZ * gZ));
        if (gForce > 3.5d) {
            long currentTime = System.currentTimeMillis();
            if (this.shakeStartTime == null) {
                this.shakeStartTime = currentTime;
            }
            // The first strong reading starts a window. A strong reading 2000 to 2500 ms later
            // counts as a shake; earlier ones are ignored and later ones clear the window.
            // Example: strong readings at 0, 1500 and 2200 ms trigger on the third. Readings at 0
            // and 2600 ms only reset, and the next strong reading starts a new window.
            if (currentTime - this.shakeStartTime < 2000 || currentTime - this.shakeStartTime > 2500) {
                if (currentTime - this.shakeStartTime >= 2500) {
                    this.shakeStartTime = null;
                    return;
                }
                return;
            }
            this.shakeStartTime = null;
            showPopupIfIdle();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
