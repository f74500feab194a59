/*
 * Locks an activity to the fixed orientation that matches the current display rotation, and lets
 * callers restore the earlier setting later. applyRotationOrientation returns the orientation that
 * was requested before the lock, and that value can be passed to setOrientation to undo it. Both
 * methods swallow exceptions thrown by setRequestedOrientation.
 */
package com.zalnenor.android.min;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

public final class OrientationUtil {
    public static int applyRotationOrientation(Activity activity) {
        final int originalOrientation = activity.getRequestedOrientation();
        // Each rotation maps to one fixed orientation; for example, ROTATION_90 maps to
        // SCREEN_ORIENTATION_LANDSCAPE. A rotation value matching no case leaves the requested
        // orientation unchanged.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
            // Portrait
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception ignore) {

            }
            break;
        case Surface.ROTATION_90:
            // Landscape left
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (Exception ignore) {

            }
            break;
        case Surface.ROTATION_180:
            // Portrait - upside down
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } catch (Exception ignore) {

            }
            break;
        case Surface.ROTATION_270:
            // Landscape right
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } catch (Exception ignore) {

            }
            break;
        }
        // Returned whether or not a new orientation was set.
        return originalOrientation;
    }

    public static void setOrientation(Activity activity, int orientation) {
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception ignore) {
        }
    }
}
