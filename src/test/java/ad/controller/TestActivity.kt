package ad.controller

import android.app.Activity
import android.view.Display

/**
 * Test helper: the app's screen. Robolectric's Activity on SDK 35 has no display of its own
 * (getDisplay throws), so this one answers with the window manager's display, as a device does.
 */
class TestActivity : Activity() {
    /**
     * Deprecated, but it returns a display even though the activity has none of its own.
     */
    @Suppress("DEPRECATION")
    override fun getDisplay(): Display = windowManager.defaultDisplay
}
