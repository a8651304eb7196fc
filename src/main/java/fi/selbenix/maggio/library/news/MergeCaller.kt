package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single

import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class MergeCaller(
    private val assetAccess: MergeAssetAccess,
    private val config: NewsFeedMergeConfiguration,
    private val makeMerge: (String, String) -> MergeCallerMerge = MergeCallerMerge::javascriptEngine,
    private val scheduler: Scheduler,
    private val urlSingleFactory: UrlSingleFactory,
) {
    sealed class Failure : Exception() {
        /** Timed out downloading a merge URL */
        data class TimedOut(val url: URL) : Failure()

        /** javascript exception */
        data class JSException(val error: Throwable) : Failure()

        /** Merging failed unexpectedly. */
        object MergeFailure : Failure()

        /** Error when a merge URL responds with a status outside the range 200..399. */
        data class MergeUrlBadStatus(
            val url: URL,
            val status: Int,
        ) : Failure()

        /** Error when merging the contents of a URL that doesn't lead to valid UTF8 data */
        data class MergeDataBadFormat(val url: URL) : Failure()

        /** Error when networking errored */
        data class NetworkError(val error: Throwable) : Failure()

        /** Merge function asset was not found. */
        data class AssetNotFound(val name: String) : Failure()
    }

    /**
     * Perform the merge operation.
     * @param contents The original raw feed
     */
    fun merge(contents: String): Single<String> {
        val jsSource = assetAccess.data(config.functionAsset)
            ?.toString(Charset.forName("UTF-8"))
            ?: return Single.error(Failure.AssetNotFound(config.functionAsset))
        val merge = makeMerge(contents, jsSource)
        // The merge function runs on the scheduler, not on the thread that delivered the
        // downloads.
        return urlsSingle()
            .observeOn(scheduler)
            .flatMap(merge.merge)
    }

    /**
     * Perform the merge operation and return the original `contents` if the merge fails.
     * @param contents The original raw feed
     */
    fun tryMerge(contents: String): Single<String> {
        // Every failure, including AssetNotFound, falls back to the unmerged feed.
        return merge(contents)
            .doOnError { Log.warn("Error during merge, returning original data: $it") }
            .onErrorReturnItem(contents)
    }

    /**
     * Download URL contents and return them as a UTF-8 string
     */
    fun urlSingle(url: URL): Single<String> {
        val urlRequest = UrlDownloadRequest(
            url,
            timeoutInMilliseconds = config.timeout * 1000, // configuration is in seconds
        )
        // Failures from the download are wrapped as NetworkError before the timeout is applied, so
        // a timeout surfaces as TimedOut, not as a NetworkError. The whole download is limited to
        // config.timeout seconds, measured on the scheduler.
        return urlSingleFactory.makeMemorySingle(urlRequest)
            .onErrorResumeNext { error -> Single.error(Failure.NetworkError(error)) }
            .timeout(
                config.timeout.toLong(),
                TimeUnit.SECONDS,
                scheduler,
                Single.error(Failure.TimedOut(url)),
            )
            .flatMap { data ->
                val statusRange = (200 until 400)
                // Redirect statuses 300..399 count as success along with 2xx; for example, 302
                // passes and 404 becomes MergeUrlBadStatus.
                if (data.statusCode in statusRange) {
                    // A body that is not valid UTF-8 fails with MergeDataBadFormat instead of
                    // being decoded lossily.
                    data.bytes.asOptionalUTF8()?.let { contents ->
                        Single.just(contents)
                    } ?: Single.error(Failure.MergeDataBadFormat(url))
                } else {
                    Single.error(Failure.MergeUrlBadStatus(url, data.statusCode))
                }
            }
    }

    /**
     * Download the `urls` for merging and do general filtering/cleanup
     */
    fun urlsSingle(): Single<List<String>> {
        val fetchSingles: List<Single<String>> = config.urls.map(::urlSingle)
        // If any single URL fails, the whole zip fails. Results keep the order of config.urls.
        return Single.zip(fetchSingles) { currentContents -> currentContents.filterIsInstance<String>() }
    }
}
