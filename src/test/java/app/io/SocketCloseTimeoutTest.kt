/*
 * Checks that SocketCloseTimeout, once its 100 ms deadline passes, closes a socket blocked in
 * read. The resulting SocketException comes back wrapped as the cause of a SocketTimeoutException
 * with the message timeout.
 */
package app.io

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SocketCloseTimeoutTest {
    @Test
    fun closesTheSocketAndReportsATimeoutOnceTheDeadlinePasses() {
        // Port 0 takes any free port. The backlog lets the connect finish without accept, and the
        // server never writes, so read has nothing to return.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val socket = Socket(server.inetAddress, server.localPort)
            val timeout = SocketCloseTimeout(socket)
            timeout.timeout(100, TimeUnit.MILLISECONDS)
            try {
                // The read blocks until the watchdog closes the socket.
                timeout.withTimeout { socket.getInputStream().read() }
                fail("no timeout")
            } catch (e: SocketTimeoutException) {
                assertEquals("timeout", e.message)
                assertTrue(e.cause is SocketException)
            }
            assertTrue(socket.isClosed)
        }
    }
}
