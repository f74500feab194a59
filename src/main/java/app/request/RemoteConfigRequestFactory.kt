/*
 * Builds the remote configuration request from collaborators given at construction: the publisher
 * ID, the app's package name, the SDK version, the integration profile ID and the advertising ID.
 */
package app.request

import android.content.Context
import com.criteo.publisher.model.RemoteConfigRequest
import integration.IntegrationRegistry
import util.AdvertisingInfo
import util.BuildConfigWrapper

class RemoteConfigRequestFactory(private val context: Context, private val criteoPublisherId: String, private val buildConfigWrapper: BuildConfigWrapper, private val integrationRegistry: IntegrationRegistry, private val advertisingInfo: AdvertisingInfo) {
    /**
     * Each value is read from its source on every call and is not cached here.
     */
    fun buildRequest(): RemoteConfigRequest {
        return RemoteConfigRequest(
            criteoPublisherId,
            context.packageName,
            buildConfigWrapper.sdkVersion,
            integrationRegistry.profileId,
            advertisingInfo.advertisingId
        )
    }
}
