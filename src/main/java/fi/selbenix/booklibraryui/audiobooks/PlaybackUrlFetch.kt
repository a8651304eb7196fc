package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Single
import java.net.URL
import java.util.Collections

/**
 * Handles fetching playback urls for publications. The flow is as follows:
 * - app has url to a publication
 * - app uses [PlaybackUrlFetch] to fetch playback urls for the publication in question
 * - [PlaybackUrlFetch] returns the playback urls
 */
class PlaybackUrlFetch(
    queue: IUrlDownloadQueue,
) {
    /**
     * One download per URL goes through this shared queue.
     */
    private val urlSingleFactory = UrlSingleFactory.make(queue)
    private val gson = GsonProvider.INSTANCE.defaultGson

    /**
     * Fetches a single playback [URL] of a publication.
     * [URL] is used to fetch the correct playback url.
     * Optionally Authorization bearer is used if [audiobooksAuthToken] is not `null`.
     * Returns [Single] emitting the [URL] of the playback url
     * or error.
     */
    fun playbackUrl(url: URL, audiobooksAuthToken: String?): Single<URL> =
        playbackUrls(listOf(url), audiobooksAuthToken, buffering = true).map { it[0] }

    /**
     * Fetches multiple playback [URL]s of a collection of publications.
     * Each of the given [URL]s is used to fetch the corresponding playback url.
     * Optionally Authorization bearer is used if [audiobooksAuthToken] is not `null`.
     * Returns [Single] emitting the [URL]s of the playback urls
     * or error. The results are in the same order as the submitted [URL]s.
     */
    fun playbackUrls(
        listOfUrl: List<URL>,
        audiobooksAuthToken: String?,
        buffering: Boolean = false
    ): Single<List<URL>> {
        // Each URL gets its own request with the same headers and buffering flag. With a null
        // token, no headers are sent.
        val singles = listOfUrl.map { url ->
            urlSingleFactory.makeMemorySingle(
                request = UrlDownloadRequest(
                    url = url,
                    headers = audiobooksAuthToken?.let {
                        Collections.singletonMap("Authorization", "Bearer $it")
                    },
                    prioritized = buffering
                )
            ).flatMap<URL> { memory ->
                if (memory.statusCode in 200..399) {
                    // Decoding and parsing both sit inside the try, so malformed JSON becomes
                    // BadResponse rather than an uncaught error.
                    try {
                        val json = String(memory.bytes)
                        val response = gson.fromJson(json, PlaybackUrlResponse::class.java)

                        // Gson returns null for an empty body, which is reported as BadResponse
                        // with the raw body.
                        if (response != null) {
                            Single.just(response.url)
                        } else {
                            Single.error(
                                AudiobooksError.BadResponse(
                                    url = url,
                                    response = json,
                                    statusCode = memory.statusCode
                                )
                            )
                        }
                    } catch (exception: Exception) {
                        Single.error(
                            AudiobooksError.BadResponse(
                                url = url,
                                response = String(memory.bytes),
                                statusCode = memory.statusCode,
                                exception = exception
                            )
                        )
                    }
                } else {
                    // Any status outside 200..399 fails with only the code. The body is not kept.
                    Single.error(
                        AudiobooksError.BadHttpStatus(
                            url = url,
                            statusCode = memory.statusCode,
                        )
                    )
                }
            }
        }

        // zip keeps the input order, so result[i] belongs to listOfUrl[i]. It fails as a whole as
        // soon as any single request fails. Elements arrive untyped, hence the cast.
        return Single.zip(singles) { result ->
            result.map { it.unsafeCast<URL>() }
        }
    }
}
