/*
 * Keeps one news feed in memory and in two disk files: a JSON file with the raw response and its
 * ETag, and a sibling transformed file that the feed's contentFilePath points to. save updates
 * memory, then writes both files on the calling thread. load reads the JSON file on fsExecutor,
 * reapplies the optional transformer, rewrites the transformed file, parses it and then calls back
 * on the caller's executor. clear resets memory at once and deletes both files later on
 * fsExecutor.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor

/**
 * A utility class for storing a copy of a NewsFeed in memory and on disk
 */
class NewsFeedCache(
    private val feedUrl: String,
    private val cacheFilePath: String,
    private val fsExecutor: Executor,
    private val feedTransformer: FeedTransformer?,
    private val feedId: String?,
) {
    var cachedFeed: NewsFeed? = null

    var cachedResponseEtag: String? = null

    /**
     * Suffix appended to the cache path, e.g. "/data/feed" gives "/data/feed-transformed", so both
     * files share one directory.
     */
    private val transformedFilePath get() = "$cacheFilePath-transformed"

    fun clear() {
        cachedFeed = null
        cachedResponseEtag = null
        // Memory is cleared synchronously, but the files may still exist briefly after clear
        // returns.
        fsExecutor.execute {
            File(cacheFilePath).delete()
            File(transformedFilePath).delete()
        }
    }

    /**
     * Processes the file at location cacheFilePath and makes [cachedFeed] and [cachedResponseEtag] accessible.
     * The work runs on the file system executor; [function] is then invoked on [executor].
     */
    fun load(executor: Executor, function: () -> Unit) {
        fsExecutor.execute {
            val cachedFeedFile = Helpers.loadStringFromDisk(File(cacheFilePath))
            if (cachedFeedFile != null) {
                try {
                    @Suppress("UNCHECKED_CAST") val deserializedCache =
                        Gson().fromJson(
                            cachedFeedFile, HashMap::class.java
                        ) as HashMap<String, Any?>
                    cachedResponseEtag = deserializedCache["etag_key"] as String?

                    val resultString = (deserializedCache["response_key"] as String?)?.let { string ->
                        feedTransformer?.transform(string, feedId) ?: string
                    }

                    val transformedFeedFile = File(transformedFilePath)
                    if (resultString != null && !Helpers.saveStringToDisk(
                            transformedFeedFile, resultString
                        )
                    ) {
                        Log.debug("Error saving feed transformed file")
                    }

                    // url and contentFilePath are overwritten so the loaded feed points at this
                    // cache's transformed file, matching what save returns.
                    cachedFeed = NewsFeedParser.parseNewsFeed(resultString)?.copy(
                        url = feedUrl, contentFilePath = transformedFeedFile.absolutePath
                    )
                } catch (error: Exception) {
                    // Any cast, parse or transform error is only logged, leaving cachedFeed
                    // unchanged.
                    Log.warn(error.toString())
                }
            }
            // Runs in every case, even when no cache file exists or loading failed.
            executor.execute { function() }
        }
    }

    fun save(
        feed: NewsFeed, originalString: String, transformedString: String, cachedResponseEtag: String?,
    ): NewsFeed {
        val transformedFile = File(transformedFilePath)
        val updatedFeed = feed.copy(
            url = feedUrl,
            contentFilePath = transformedFile.absolutePath,
        )
        this.cachedFeed = updatedFeed
        this.cachedResponseEtag = cachedResponseEtag

        // These keys must match the ones load reads back.
        val feedCacheString = Gson().toJson(
            mapOf(
                "response_key" to originalString, "etag_key" to cachedResponseEtag
            ), HashMap::class.java
        )

        val file = File(cacheFilePath)
        // Creating the parent also covers the transformed file, which lives in the same directory.
        file.parentFile?.mkdirs()
        // Write failures are only logged; the in-memory state above is already updated and still
        // returned.
        if (!Helpers.saveStringToDisk(file, feedCacheString)) {
            Log.debug("Error saving feed cache file")
        }

        if (!Helpers.saveStringToDisk(transformedFile, transformedString)) {
            Log.debug("Error saving feed transformed file")
        }

        return updatedFeed
    }
}
