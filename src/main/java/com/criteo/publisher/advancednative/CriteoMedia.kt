package com.criteo.publisher.advancednative

import androidx.annotation.Keep
import com.criteo.publisher.annotation.Internal
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

/**
 * CriteoMedia describes the media asset used in an advanced native ad.
 *
 * @property imageUrl URL of the image asset.
 */
@Keep
@JsonClass(generateAdapter = true)
data class CriteoMedia(
    @Internal("AdMob Adapter")
    @Json(name = "imageUrl")
    val imageUrl: URL
) {

    /**
     * The static factory gives Java callers CriteoMedia.create(url) without the Kotlin
     * constructor; it only wraps the URL and does no checks.
     */
    companion object {

        /**
         * Creates a [CriteoMedia] object from a URL
         *
         * @param imageUrl URL of the CriteoMedia object
         *
         * @return The CriteoMedia object generated from the provided URL
         */
        @JvmStatic
        fun create(imageUrl: URL): CriteoMedia = CriteoMedia(imageUrl)
    }
}
