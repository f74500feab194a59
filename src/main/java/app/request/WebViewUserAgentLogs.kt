/*
 * Creates the error LogMessage recorded when the WebView user agent can't be read and the system
 * user agent is used instead.
 */
package app.request

import android.util.Log
import com.criteo.publisher.logging.LogMessage

object WebViewUserAgentLogs {

    /**
     * Java callers can invoke this as a static method.
     */
    @JvmStatic
    fun buildUserAgentErrorLog(throwable: Throwable): LogMessage {
        return LogMessage(
            Log.ERROR,
            "Error during WebView UserAgent get. SDK is falling back to system UserAgent",
            throwable,
            "onErrorGettingWebViewUserAgent"
        )
    }
}
