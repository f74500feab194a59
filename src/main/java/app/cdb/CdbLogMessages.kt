/*
 * Wraps CDB request and response payload strings into LogMessage objects behind a fixed label
 * prefix; the payload is inserted as given.
 */
package app.cdb

import com.criteo.publisher.logging.LogMessage

object CdbLogMessages {

    @JvmStatic
    fun createResponseLog(responsePayload: String): LogMessage {
        return LogMessage(
            message = "CDB Response received: $responsePayload"
        )
    }

    @JvmStatic
    fun createRequestLog(requestPayload: String): LogMessage {
        return LogMessage(
            message = "CDB Request initiated: $requestPayload"
        )
    }
}
