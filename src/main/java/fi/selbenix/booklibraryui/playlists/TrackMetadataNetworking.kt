/*
 * Requests metadata for a list of track guids with one POST through tokenProviderDownload to a
 * fixed URL. The guids are sent under track_guids, and the reply's data array is parsed into
 * AudioItem objects. The items are then put back into the caller's order.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import java.net.URL

class TrackMetadataNetworking(
    private val url: URL,
    private val downloadFactory: UrlDownloadFactory,
    urlDownloadQueue: IUrlDownloadQueue,
    tokenProvider: TokenProvider,
    private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
    private val gson: Gson
) {

    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, urlDownloadQueue)

    fun trackMetadata(trackGuids: List<Guid>): Single<List<AudioItem>> {
        return tokenProviderDownload.perform({
            val download = downloadFactory.downloadToMemory(url)
            download.requestMethod = URLDownload.RequestMethod.POST
            download.setContentType(ContentType.JSON)
            download.setAccept(ContentType.JSON)
            val body = TrackMetadataBody(trackGuids)
            val json = gson.toJson(body)
            download.bytesToUpload = json.toByteArray()
            return@perform download
        }, tokenProviderRequestTrigger).map { response ->
            val parsed = gson.fromJson(response.responseAsUTF8String, TrackMetadataResponse::class.java)
            // Output follows the requested order, not the server's: for a request of [A, B, C] and
            // a reply of [C, A], the result is [A, C].
            val tracks = ArrayList<AudioItem>()
            for (guid in trackGuids) {
                // A guid the reply lacks is skipped, and a guid requested twice gives its track
                // twice. Each lookup is a linear scan of the reply.
                val track = parsed.tracks.find { guid == it.guid }
                track?.let { tracks.add(it) }
            }
            tracks
        }
    }
}
