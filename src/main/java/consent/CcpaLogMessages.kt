/*
 * Builds the log message that records the CCPA opt-out value.
 */
package consent

import com.criteo.publisher.logging.LogMessage

internal object CcpaLogMessages {

    @JvmStatic
    fun optOutMessage(optOut: Boolean): LogMessage {
        return LogMessage(message = "CCPA opt-out set: $optOut")
    }
}
