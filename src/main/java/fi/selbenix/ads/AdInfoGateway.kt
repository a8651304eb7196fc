/*
 * Fetches one ad's info: adInfo queries the ads/v2/persistentAd endpoint with the app and ad
 * identifiers, downloads the body into memory through the queue, decodes the JSON and returns that
 * ad's entry, turning any exception into a failed Result.
 */
package fi.selbenix.ads

import android.net.Uri
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UrlDownloadResponse
import kotlin.Result
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

class AdInfoGateway(url: String, private val appIdentifier: String, queue: IUrlDownloadQueue) {

    private val baseUrl = Uri.parse(url).buildUpon().apply {
        appendPath("ads")
        appendPath("v2")
        appendPath("persistentAd")
    }.build()

    private val downloadFactory = UrlAsyncFactory(queue)
    private val json: Json = JsonSerialization.default

    suspend fun adInfo(adIdentifier: String): Result<AdInfo> =
        try {
            val fullUrl = baseUrl.buildUpon()
                .appendQueryParameter("app_identifier", appIdentifier)
                .appendQueryParameter("ad_identifier", adIdentifier)
                .build()

            val download = downloadFactory.makeMemory(fullUrl.toString()) as UrlDownloadResponse.Memory
            // The body is decoded as UTF-8, and a missing entry for adIdentifier makes !! throw,
            // which the catch returns as a failure.
            Result.success(json.decodeFromString(AdInfoResponse.serializer(), download.bytes.toString(Charsets.UTF_8)).ads[adIdentifier]!!)
        } catch (e: Exception) {
            Result.failure(e)
        }
}
