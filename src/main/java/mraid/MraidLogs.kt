/*
 * Builds the error-level log message recorded when injecting the Mraid file throws.
 */
package mraid

import android.util.Log
import com.criteo.publisher.logging.LogMessage

object MraidLogs {
    @JvmStatic
    fun buildInjectError(throwable: Throwable) =
        LogMessage(Log.ERROR, "Error during Mraid file inject", throwable, "onErrorDuringMraidFileInject")
}
