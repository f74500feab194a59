/*
 * Checks, under Robolectric, how a loaded creative's display bridge opens click-throughs: inside
 * the app through the landing page modal activity, or outside it through an ACTION_VIEW intent.
 * Each test loads a creative through the base class and calls the bridge. Where the work is
 * posted, the test idles the main looper, then reads the started intent and the recording tracker.
 * The landing page test builds the modal from that intent and drives its WebView shadow and button
 * row. The browser tests check how the URL is decoded and that the exit dialog must be confirmed
 * before any intent starts.
 */
package ad.controller

import android.os.Looper
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.webkit.WebView
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingPageTest : RichMediaTestBase() {

    @Test
    fun landingPageOpensItsUrlAndItsButtonsWork() {
        val controller = loadCreative()
        // The address has no scheme; the expected extra below shows it gets an https: prefix
        // before it is handed on.
        controller.displayController.openInAppView("//landing.example/page")
        // The click and landing-page tracker calls are posted to the main looper, so it must be
        // drained before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tracker.calls.containsAll(listOf("onAdClicked", "onLandingPageOpened")))

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("https://landing.example/page", intent.getStringExtra("url_key"))
        val screen = Robolectric.buildActivity(VisxLandingPageModal::class.java, intent).setup().get()
        // The modal's layout is read by position: a RelativeLayout whose first child is the
        // WebView and whose second is the button row.
        val root = screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as RelativeLayout
        val webView = root.getChildAt(0) as WebView
        val web = shadowOf(webView)
        assertEquals("https://landing.example/page", web.lastLoadedUrl)

        // The shadow WebView keeps no real history, so two entries are pushed to make canGoBack
        // true and give the back button something to do.
        web.pushEntryToHistory("https://landing.example/page")
        web.pushEntryToHistory("https://landing.example/next")
        val buttons = root.getChildAt(1) as LinearLayout
        assertTrue(screen.canGoBack())
        // Buttons by index: 0 goes back, 2 reloads, 3 finishes the screen; index 1 is not
        // exercised here.
        buttons.getChildAt(0).performClick()
        assertEquals(1, web.goBackInvocations)
        buttons.getChildAt(2).performClick()
        assertEquals(1, web.reloadInvocations)
        buttons.getChildAt(3).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clickThroughOpensTheBrowserBehindTheExitDialog() {
        val controller = loadCreative()
        val bridge = controller.displayController
        // The first argument turns the exit alert on; the rest are its texts.
        bridge.setExitApplicationAlertData("true", "Leave app?", "Opens the browser", "Open", "Stay")
        bridge.openInBrowser("https://shop.example/item%20one")
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        // Until the alert is confirmed, no intent has been started.
        assertNull(shadowOf(activity).nextStartedActivity)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        // The %20 escape is decoded, so the browser gets a space.
        assertEquals("https://shop.example/item one", intent.dataString)
        assertTrue(tracker.calls.containsAll(listOf("onAdClicked", "onAdLeftApplication", "onLandingPageOpened")))
    }

    @Test
    fun clickThroughWithALonePercentSignOpensTheUrlAsGiven() {
        val controller = loadCreative()
        // A % not followed by two hex digits is no valid escape, and the URL is passed on
        // unchanged instead of failing to decode.
        controller.displayController.openInBrowser("https://shop.example/sale?off=50%")
        assertEquals("https://shop.example/sale?off=50%", shadowOf(activity).nextStartedActivity.dataString)
    }
}
