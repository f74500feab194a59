/*
 * Closes a socket when its async timeout fires, so reads or writes blocked on it stop, and reports
 * timeouts as SocketTimeoutException.
 */
package app.io

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import java.util.logging.Logger
import okio.AsyncTimeout

/**
 * Async timeout that closes the given socket when it fires.
 */
internal class SocketCloseTimeout(private val socket: Socket) : AsyncTimeout() {

    /**
     * Keeps the triggering exception, when there is one, as the cause of the timeout exception.
     */
    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // Only AssertionErrors that have a cause and whose message contains getsockname failed
            // are logged; any other is rethrown.
            if (e.isAndroidGetsocknameError) {
                logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}

private val logger: Logger = Logger.getLogger(SocketCloseTimeout::class.java.name)

private val AssertionError.isAndroidGetsocknameError: Boolean
    get() = cause != null && message?.contains("getsockname failed") == true
