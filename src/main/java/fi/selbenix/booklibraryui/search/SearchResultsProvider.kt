/*
 * Builds search URLs from a replaceable SearchConfig, downloads them through the URL download
 * queue as an Rx Single, and decodes the JSON body into a Result. search checks the query and may
 * turn a podcast-only search into a book search. url then assembles the query parameters, and
 * performSearch downloads, decodes and filters podcast entries. baseUri is derived from
 * searchConfig and is recomputed whenever updateConfig replaces it, so later searches go to the
 * new endpoint.
 */
package fi.selbenix.booklibraryui.search

import android.net.Uri
import fi.selbenix.booklibraryui.SearchConfig
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.rxjava.Single
import kotlinx.serialization.json.Json
import java.net.URL
import kotlin.text.Charsets

class SearchResultsProvider(
    searchConfig: SearchConfig,
    queue: IUrlDownloadQueue,
    private val jsonSerialization: Json,
) {
    private var searchConfig: SearchConfig = searchConfig
        set(value) {
            field = value
            baseUri = value.url.toAndroidUri()
        }
    private var baseUri: Uri = this.searchConfig.url.toAndroidUri()
    private val urlSingleFactory = UrlSingleFactory.make(queue)

    sealed class Result {
        object InvalidQuery : Result()

        data class Success(val results: List<Metadata>) : Result()

        data class Error(val error: Throwable) : Result()
    }

    fun updateConfig(searchConfig: SearchConfig) {
        this.searchConfig = searchConfig
    }

    fun search(query: String, kinds: List<MediaKind>, collection: String?): Single<Result> {
        // Blank or too-short queries return InvalidQuery at once, without any network request.
        if (query.isBlank() || query.length < searchConfig.minimumQueryLength) {
            return Single.just(Result.InvalidQuery)
        }

        // A podcast-only search is requested as a book search, and the podcasts are picked from the results.
        val isPodcasts = kinds.isPodcastSearch() && !searchConfig.filterPodcastAudiobooks
        val podcastReplacementKinds = listOf(MediaKind.BOOK)

        val apiKinds = if (isPodcasts) podcastReplacementKinds else kinds
        return performSearch(url(query, apiKinds, collection), isPodcasts)
    }

    private fun url(query: String, kinds: List<MediaKind>, collection: String?): URL {
        with(baseUri.buildUpon()) {
            for ((key, value) in searchConfig.defaultParameters) {
                appendQueryParameter(key, value)
            }

            appendQueryParameter(searchConfig.searchTermParameter, query)

            // For two kinds whose stringValues are a and b, with collection x, the filter value
            // becomes "kind:[a,b]&&categories:x".
            val filters = kinds.map(MediaKind::stringValue).joinToString(
                separator = ",",
                prefix = "kind:[",
                postfix = "]",
            ).run(::mutableListOf)

            if (collection != null) {
                filters.add("categories:$collection")
            }

            appendQueryParameter(searchConfig.filterParameter, filters.joinToString("&&"))
            return URL(build().toString())
        }
    }

    private fun performSearch(url: URL, isPodcasts: Boolean): Single<Result> {
        // onErrorReturn turns download and decoding failures into Result.Error, so the Single
        // emits a value instead of an error.
        return urlSingleFactory
            .makeMemorySingle(UrlDownloadRequest(url))
            .map<Result> { response ->
                jsonSerialization.decodeFromString(SearchResultsResponse.serializer(), response.bytes.toString(Charsets.UTF_8)).run {
                    // This check comes first, so podcast books are dropped even from a
                    // podcast-only search.
                    val results = if (searchConfig.filterPodcastAudiobooks) {
                        // Podcast books are filtered out of the results.
                        results.filterNot { (it is BookMetadata) && it.isPodcast }
                    } else if (isPodcasts) {
                        // Only podcasts are kept for a podcast search.
                        results.filter { it.isPodcast }
                    } else {
                        results
                    }
                    Result.Success(results)
                }
            }
            .onErrorReturn(Result::Error)
    }

    /**
     * An empty list also counts as a podcast search, because all returns true when there are no
     * elements.
     */
    private fun List<MediaKind>.isPodcastSearch() = all { it == MediaKind.PODCAST }
}
