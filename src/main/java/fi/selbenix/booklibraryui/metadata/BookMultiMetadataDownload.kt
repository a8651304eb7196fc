/*
 * Sends a JSON list of GUIDs to a "metadata" endpoint and turns the reply into one map of decoded
 * metadata keyed by GUID, plus the GUIDs the server reports as not found. download builds the POST
 * request and rejects any non-2xx status. It then decodes the body, switches to the io scheduler
 * for parsing and delivers the result on the UI scheduler. Parsing decodes the books, albums,
 * playlists and podcast episodes arrays. It writes each item's raw JSON to the file that
 * metadataFileProvider picks for that item's GUID.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject

class BookMultiMetadataDownload(
    private val urlSingleFactory: UrlSingleFactory,
    prefixUrl: URL,
    private val guids: Collection<Guid>,
    private val jsonSerialization: Json,
    private val metadataFileProvider: (Guid) -> File,
) {
    /**
     * Adds one "metadata" path segment to the end of prefixUrl's path.
     */
    val url = URL(prefixUrl.toAndroidUri().buildUpon().appendPath("metadata").build().toString())

    private fun parseDownloadResponse(result: String): MultiMetadataDownloadResult {
        // A missing "data" key, or any of the five arrays below missing, throws and fails the
        // Single.
        val metadata = JSONObject(result).getJSONObject("data")

        val books = processAndSaveJsonMetadataList<BookMetadata>(
            array = metadata.getJSONArray("books"),
        )
        val albums = processAndSaveJsonMetadataList<BookMetadata>(
            array = metadata.getJSONArray("albums"),
        )
        val playlists = processAndSaveJsonMetadataList<BookMetadata>(
            array = metadata.getJSONArray("playlists"),
        )
        val episodes = processAndSaveJsonMetadataList<PodcastEpisode>(
            array = metadata.getJSONArray("podcast_episodes"),
        )

        // associateBy keeps the last value for a repeated GUID, so with this order a book wins
        // over an album, playlist or episode that has the same GUID.
        val allMetadata = episodes + playlists + albums + books
        val metadataByGuid = allMetadata.associateBy { it.guid }
        // Strings that Guid.newGuid cannot turn into a GUID are dropped rather than failing the
        // parse.
        val notFound = guids(array = metadata.getJSONArray("not_found"))

        return MultiMetadataDownloadResult(
            items = metadataByGuid,
            notFound = notFound,
        )
    }

    private fun guids(array: JSONArray): Collection<Guid> {
        val guids = mutableListOf<Guid>()

        for (i in 0 until array.length()) {
            // The elvis with continue skips entries where newGuid returns null.
            guids.add(Guid.newGuid(array.getString(i)) ?: continue)
        }

        return guids
    }

    /**
     * Inline and reified so serializer<T>() can be resolved for each call's element type. Each
     * element is turned back into its JSON text, decoded, and saved to disk in the same pass. If
     * decoding fails partway through, the Single fails, and files already saved for earlier
     * elements stay on disk.
     */
    private inline fun <reified T : Metadata> processAndSaveJsonMetadataList(
        array: JSONArray,
    ): Collection<T> {
        val memberList = mutableListOf<T>()
        for (i in 0 until array.length()) {
            val jsonString = array.getJSONObject(i).toString()
            val extractedMetadata = jsonSerialization.decodeFromString(serializer<T>(), jsonString)
            memberList.add(extractedMetadata)
            Helpers.saveStringToDisk(metadataFileProvider(extractedMetadata.guid), jsonString)
        }

        return memberList
    }

    /**
     * Nothing is sent until the Single is subscribed. Each subscription sends the POST again.
     */
    fun download(): Single<MultiMetadataDownloadResult> {
        return urlSingleFactory.makeMemorySingle(
            request = UrlDownloadRequest(
                url = url,
                method = URLDownload.RequestMethod.POST,
                timeoutInMilliseconds = 60000,
                contentType = ContentType.JSON,
                bytesToUpload = jsonSerialization.encodeToString(
                    serializer = MultiMetadataDownloadRequest.serializer(),
                    value = MultiMetadataDownloadRequest(guids = guids),
                ).toByteArray(),
            ),
        )
            .map { result ->
                if (result.statusCode !in 200 until 300) {
                    // Any status outside 200..299 fails the Single before the body is read.
                    throw Exception("invalid status code: ${result.statusCode}")
                }

                // The body is decoded as UTF-8 before it is parsed on the io scheduler.
                result.bytes.toString(Charsets.UTF_8)
            }
            .observeOn(Schedulers.io())
            .map<MultiMetadataDownloadResult>(::parseDownloadResponse)
            .observeOn(UiScheduler.scheduler)
    }
}
