/*
 * Each instance downloads one URL on its own thread and writes the bytes to the public Pictures
 * collection. Any failure is posted to the main thread, reported to the creative as a storePicture
 * error, and logged. This covers a non-2xx status, a MediaStore refusal and a missing storage
 * permission.
 */
package picture

import ad.controller.AdController
import android.Manifest
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Downloads the picture a creative names and stores it in the device gallery; started by its constructor. */
class StorePictureTask(
    private val c: AdController,
    private val url: String?,
    ext: String?,
    extraInfo: String?,
    extra: String?,
    private val permissions: HashMap<String, Boolean>,
    private val adView: VisxAdView?
) {
    /**
     * A null or empty ext gives "jpg"; "png" stays "png".
     */
    private val extension = if (ext.isNullOrEmpty()) "jpg" else ext

    /**
     * Initializers and init blocks run in the order they are declared, so extension is already set
     * when the thread starts.
     */
    init {
        Thread { run() }.start()
    }

    private fun run() {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            val status = connection.responseCode
            if (status !in 200..299) throw IllegalStateException("HTTP status $status for $url")
            val bytes = connection.inputStream.use { it.readBytes() }
            connection.disconnect()
            // The name is stamped with the current time in milliseconds, as in
            // picture_<millis>.jpg.
            save(bytes, "picture_${System.currentTimeMillis()}.$extension")
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post { fail(e.message ?: e.toString()) }
        }
    }

    private fun save(bytes: ByteArray, name: String) {
        val resolver = c.context!!.contentResolver
        // From API 29 (Q), MediaStore places the file under Pictures without checking the map.
        // Older versions write straight to the directory and need WRITE_EXTERNAL_STORAGE marked
        // true in the permissions map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("MediaStore refused $name")
            resolver.openOutputStream(uri)!!.use { it.write(bytes) }
        } else {
            if (permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] != true) {
                throw IllegalStateException("WRITE_EXTERNAL_STORAGE not granted")
            }
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            File(dir, name).writeBytes(bytes)
        }
    }

    private fun fail(message: String) {
        adView?.reportError(message, "storePicture")
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, TAG, "MraidStorePictureFailed : $message", LogLevel.WARNING, "storePicture", c)
    }

    companion object {
        const val TAG = "StorePictureTask"
    }
}
