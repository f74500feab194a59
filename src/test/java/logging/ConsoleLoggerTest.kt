/*
 * Checks that ConsoleLogger prints info, warn and error but not debug, by swapping System.out for
 * a buffer that the finally block restores.
 */
package logging

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Test

class ConsoleLoggerTest {
    @Test
    fun printsAtAndAboveInfoOnly() {
        val out = ByteArrayOutputStream()
        val original = System.out
        System.setOut(PrintStream(out, true))
        try {
            val logger = ConsoleLogger.getInstance()
            logger.debug("d")
            logger.info("i")
            logger.warn("w")
            logger.error("e")
        } finally {
            System.setOut(original)
        }
        // Dropping empty lines keeps a trailing newline from adding an empty last entry.
        assertEquals(listOf("i", "w", "e"), out.toString().lines().filter { it.isNotEmpty() })
    }
}
