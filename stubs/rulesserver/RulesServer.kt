// Stand-in for the mediation SDK's rules (config) servers: answers rules requests on this machine with a rules file.
package rulesserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves `GET /<server host>/<path>?appid=...` with the content of [rulesFile], read at each
 * request. A host in [unreachableHosts] answers 503, as a server that is down. Point the SDK at
 * [url] through the start configuration's rules URL.
 */
class RulesServer(private val rulesFile: File) {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val unreachableHosts: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val requestedHosts: MutableList<String> = CopyOnWriteArrayList()

    val url: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val host = exchange.requestURI.path.trim('/').substringBefore('/')
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
            requestedHosts.add(host)
            val (status, body) = when {
                exchange.requestMethod != "GET" -> 405 to "GET only"
                host in unreachableHosts -> 503 to "unavailable"
                query["appid"].isNullOrEmpty() -> 400 to "appid missing"
                !rulesFile.isFile -> 404 to "no rules file"
                else -> 200 to rulesFile.readText()
            }
            println("rules server: GET ${exchange.requestURI} -> $status")
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", if (status == 200) "application/json" else "text/plain")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): RulesServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
