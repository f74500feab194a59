/*
 * Destination for bytes taken from a Buffer, with flush, close and a Timeout; being Closeable and
 * Flushable, it works with use and try-with-resources.
 */
package app.io

import java.io.Closeable
import java.io.Flushable
import java.io.IOException
import okio.Buffer
import okio.Timeout

interface Sink : Closeable, Flushable {
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
