/*
 * Checks through Robolectric's ShadowLog which logcat lines Logger2 and LoggingChromeClient write
 * under the VISX_SDK tag, read as pairs of priority and message.
 */
package visx.sdk

import ad.controller.AdController
import adview.webclient.LoggingChromeClient
import android.util.Log
import android.webkit.ConsoleMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class Logger2Test {
    private fun logged() = ShadowLog.getLogsForTag("VISX_SDK --->").map { it.type to it.msg }

    @Test
    fun consoleEventsAndPageConsoleReachLogcat() {
        Logger2.log(LogCategory.CONSOLE, "Tag", "Shown", LogLevel.WARNING, "method", AdController())
        Logger2.log(LogCategory.REMOTE_LOGGING, "Tag", "Kept back", LogLevel.WARNING, "method", AdController())
        // The console-category warning gives two lines, WARN with its level appended and INFO
        // without it; the remote-logging call writes nothing under this tag.
        assertEquals(listOf(Log.WARN to "Shown Level: WARNING", Log.INFO to "Shown"), logged())

        val handled = LoggingChromeClient(AdController())
            .onConsoleMessage(ConsoleMessage("page line", "ad.html", 1, ConsoleMessage.MessageLevel.LOG))
        assertTrue(handled)
        assertEquals(Log.INFO to "LoggingChromeClient onConsoleMessage(): page line", logged().last())
    }
}
