/*
 * Checks that an expand screen started from an intent carrying only an id, with no container
 * behind it, finishes when Back is pressed.
 */
package ad.controller

import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpandScreenTest : RichMediaTestBase() {

    @Test
    fun anExpandScreenWithoutItsContainerClosesOnBack() {
        val intent = VisxExpandAdModalActivity.createIntent(activity, "906571")
        val screen = Robolectric.buildActivity(VisxExpandAdModalActivity::class.java, intent).setup().get()
        @Suppress("DEPRECATION")
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
