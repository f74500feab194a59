/*
 * Each execute call runs one HTTP exchange on a fresh thread. The outcome goes to the callback on
 * the main looper: onResponse with the status, body and bare content type, or onFailure with the
 * exception.
 */
package network

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL

/** One HTTP request on a background thread; the result reaches the callback on the main looper. */
class HttpRequest(private val callback: AdRequest.ResponseCallback) {

    enum class Method { GET, POST }

    var followRedirects = true

    fun execute(method: Method, url: String, body: String?) {
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method.name
                // Connecting and reading each time out after 10000 ms. Either one throws
                // SocketTimeoutException, which AdRequest reports as a timeout.
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.instanceFollowRedirects = followRedirects
                if (method == Method.POST && body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                val status = connection.responseCode
                // Parameters are dropped, so "text/html; charset=UTF-8" becomes "text/html". A
                // missing header gives "".
                val contentType = connection.contentType?.substringBefore(';')?.trim() ?: ""
                // Statuses of 400 or more are read from the error stream, which can be null and
                // then gives a null body.
                val stream = if (status >= 400) connection.errorStream else connection.inputStream
                val responseBody = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
                connection.disconnect()
                mainHandler.post { callback.onResponse(status, responseBody, contentType) }
            } catch (e: Exception) {
                mainHandler.post { callback.onFailure(e) }
            }
        }.start()
    }

    companion object {
        const val TIMEOUT_MILLIS = 10000
    }
}
