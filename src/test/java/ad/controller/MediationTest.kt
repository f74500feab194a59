/*
 * Checks how an ad response whose mediation list names an adapter class is handled. The mock
 * server returns that JSON, the controller is built, and the test waits on the recording tracker.
 * An adapter class that is found records the parameters it was loaded with and whether it was
 * shown. A class that cannot be found ends in two failure reports.
 */
package ad.controller

import bb.AdSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediationTest : RichMediaTestBase() {

    /**
     * One mediation entry, where only className varies; packageName is this test package, where
     * TestAdapter lives.
     */
    private fun backfill(className: String) =
        """{"show_ad": true, "custom_options": "", "mediation": [{"className": "$className",
            "packageName": "ad.controller", "label": "test", "parameter": {"placement": "p1"}}]}"""

    @Test
    fun namedAdapterIsLoadedAndShown() {
        server.answer(200, "application/json", backfill("TestAdapter"))
        val controller = build(AdSpec.INTERSTITIAL)
        waitFor { tracker.calls.contains("onAdLoadingFinished") }
        // TestAdapter keeps the parameters of its last load in shared state. Besides the entry's
        // own placement, the controller adds auid, wrapperType and the app's package name.
        val parameters = TestAdapter.loaded!!
        assertEquals("p1", parameters["placement"])
        assertEquals("906571", parameters["auid"])
        assertEquals("visx_sdk_android", parameters["wrapperType"])
        assertEquals(activity.packageName, parameters["bi"])

        controller.showInterstitial()
        assertTrue(TestAdapter.shown)
    }

    @Test
    fun missingAdapterClassIsReported() {
        server.answer(200, "application/json", backfill("NoSuchAdapter"))
        build()
        // Both failures arrive asynchronously; each pair holds an error code and the fatal flag,
        // and both are fatal here.
        waitFor { tracker.failures.size == 2 }
        assertEquals(listOf(302 to true, 303 to true), tracker.failures)
    }
}
