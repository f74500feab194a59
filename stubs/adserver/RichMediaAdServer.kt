// Stand-in for the rich-media ad server: a small HTTP server on this machine that answers GET /adj with what a run or test hands it.
package adserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

/**
 * Answers each `GET /adj?…` with the status, content type and body last handed to it, and keeps
 * the query of every request. Point `AdController.adServerUrl` at [url] to use it.
 */
class RichMediaAdServer {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @Volatile private var status = 200
    @Volatile private var contentType = "text/html"
    @Volatile private var body = ByteArray(0)

    /** The query strings of the requests received, oldest first. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    val url: String
        get() = "http://${server.address.hostString}:${server.address.port}/adj"

    init {
        server.createContext("/adj") { exchange ->
            requests.add(exchange.requestURI.rawQuery ?: "")
            val bytes = body
            if (contentType.isNotEmpty()) exchange.responseHeaders.add("Content-Type", contentType)
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
    }

    fun start(): RichMediaAdServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Answers with this status, content type and body. */
    fun answer(status: Int, contentType: String, body: String) {
        this.status = status
        this.contentType = contentType
        this.body = body.toByteArray(Charsets.UTF_8)
    }

    /** Answers 200 with the file's bytes: `.json` as application/json, anything else as text/html. */
    fun answer(file: File) =
        answer(200, if (file.name.endsWith(".json")) "application/json" else "text/html", file.readText())

    /** Query parameters of the request at [index], decoded. */
    fun parameters(index: Int): Map<String, String> =
        requests[index].split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
        }
}
