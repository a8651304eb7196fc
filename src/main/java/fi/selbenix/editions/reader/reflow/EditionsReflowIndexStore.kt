package fi.selbenix.editions.reader.reflow

import androidx.core.util.AtomicFile
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactoryInterface
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import kotlinx.coroutines.CompletableDeferred
import java.io.File
import java.net.URI
import java.util.Collections
import java.util.concurrent.CancellationException

/**
 * The reflow index of each publication, held in memory and, when a cache directory is given, on
 * disk next to its ETag.
 *
 * Fetches are throttled per publication to one attempt per [FRESH_FOR_NANOS] unless forced, are
 * revalidated with the held ETag (a 304 keeps the held copy), and concurrent fetches of one
 * publication share a single request.
 *
 * Thread-safe.
 */
class EditionsReflowIndexStore(
    private val requestFactory: UrlAsyncFactoryInterface,
    private val cacheDirectory: File?,
    // Clock for the fetch throttle.
    private val nanoTime: () -> Long = { System.nanoTime() },
) {
    private val lock = Any()

    // Publication id -> last good copy. A failed fetch keeps it.
    private val held = HashMap<String, Held>() // lock

    // Publication id -> nanoTime of the last finished fetch, for the throttle.
    private val lastAttempt = HashMap<String, Long>() // lock

    // Dedup: concurrent fetches of one publication coalesce onto the first request's outcome.
    private val inFlight = HashMap<String, CompletableDeferred<EditionsReflowIndex?>>() // lock

    // Last storyFilesURL given per publication; fetched data is parsed against it.
    private val urls = HashMap<String, URI>() // lock

    private class Held(
        val index: EditionsReflowIndex,
        // The ETag of the response that produced this copy, for If-None-Match.
        val etag: String?,
    )

    private sealed class Outcome {
        class Fresh(val data: ByteArray, val etag: String?) : Outcome()
        object Unchanged : Outcome()
        class Failed(val reason: String) : Outcome()
    }

    // The index file and its ETag file, or null without a cache directory.
    private fun cacheFiles(publicationId: String): Pair<File, File>? {
        val dir = cacheDirectory ?: return null
        // '/' cannot appear in a file name.
        val safe = publicationId.replace('/', '_')
        // For example, publicationId "a/b" gives "index-a_b-abi1.json" and "index-a_b-abi1.etag".
        val base = "index-$safe-abi1"
        return Pair(
            File(dir, "$base.json"),
            File(dir, "$base.etag"),
        )
    }

    // Memory copy, else the disk copy; only called under the lock.
    private fun cachedLocked(publicationId: String, storyFilesURL: URI): EditionsReflowIndex? {
        held[publicationId]?.let { return it.index }
        val files = cacheFiles(publicationId) ?: return null
        val data = try {
            AtomicFile(files.first).readFully()
        } catch (e: Throwable) {
            return null
        } ?: return null
        val index = EditionsReflowIndex.parse(data, storyFilesURL, publicationId) ?: return null
        val etag = try {
            AtomicFile(files.second).readFully()!!.decodeToString()
        } catch (e: Throwable) {
            // No etag: the next fetch downloads the whole index instead of revalidating it.
            null
        }
        // Kept in memory so later calls skip the disk; the memory copy then wins over the files.
        held[publicationId] = Held(index, etag)
        return index
    }

    // -- READ -------------------------------------------------------------------------------

    /**
     * The disk and memory copy, WITHOUT the network.
     */
    fun cached(publicationId: String, storyFilesURL: URI): EditionsReflowIndex? {
        synchronized(lock) {
            urls[publicationId] = storyFilesURL
            return cachedLocked(publicationId, storyFilesURL)
        }
    }

    // -- FETCH ------------------------------------------------------------------------------

    /**
     * The publication's index. Within [FRESH_FOR_NANOS] of the last attempt an unforced call
     * returns the held copy without a request; otherwise one request runs per publication,
     * concurrent callers await it, and the copy held afterwards is returned. Null when no copy is
     * held.
     */
    suspend fun fetch(
        storyFilesURL: URI,
        publicationId: String,
        force: Boolean = false,
    ): EditionsReflowIndex? {
        // Registered as this call's request only when no request is in flight.
        val mine = CompletableDeferred<EditionsReflowIndex?>()
        // The etag is only used by the caller that owns the request; waiters get null.
        val (waiter, etag) = synchronized(lock) {
            urls[publicationId] = storyFilesURL
            val current = cachedLocked(publicationId, storyFilesURL)
            // Unforced callers inside the throttle window get the held copy without a request.
            val last = lastAttempt[publicationId]
            // Subtracting nanoTime values stays correct across overflow. With the 5 s window, a
            // fetch finished at t=10 s throttles unforced calls until t=15 s.
            if (!force && last != null && nanoTime() - last < FRESH_FOR_NANOS) {
                return current
            }
            val pending = inFlight[publicationId]
            if (pending != null) {
                Pair<CompletableDeferred<EditionsReflowIndex?>?, String?>(pending, null)
            } else {
                val heldEtag = held[publicationId]?.etag
                // Registered before the lock is released, so a concurrent caller finds it and
                // waits instead of sending a second request.
                inFlight[publicationId] = mine
                Pair<CompletableDeferred<EditionsReflowIndex?>?, String?>(null, heldEtag)
            }
        }
        // Waiters get the owner's result even when they passed force; only the owner sends a
        // request.
        if (waiter != null) return waiter.await()
        try {
            return finish(publicationId, request(storyFilesURL, etag))
        } finally {
            // Hand back whatever the store holds - waiters must never suspend on a dead request.
            synchronized(lock) {
                // If finish already completed and removed this call's entry, it is no longer
                // registered here, so waiters are completed once and a newer request is left
                // alone; this path covers an exception or cancellation in request.
                if (inFlight[publicationId] === mine) {
                    inFlight.remove(publicationId)
                    mine.complete(held[publicationId]?.index)
                }
            }
        }
    }

    private fun finish(publicationId: String, outcome: Outcome): EditionsReflowIndex? {
        synchronized(lock) {
            // Stamped for every outcome, failures and 304 included, so a failing publication is
            // also retried at most once per window.
            lastAttempt[publicationId] = nanoTime()
            when (outcome) {
                is Outcome.Fresh -> {
                    // Read at completion, so a storyFilesURL given by a later call while this
                    // request ran is the one the data is parsed against.
                    val url = urls[publicationId]
                    val index = url?.let { EditionsReflowIndex.parse(outcome.data, it, publicationId) }
                    if (index != null) {
                        held[publicationId] = Held(index, outcome.etag)
                        write(publicationId, outcome.data, outcome.etag)
                        Log.info(
                            "reflow: index for $publicationId: ${index.entries.size} issues with a sidecar"
                        )
                    } else {
                        // Unparseable data is neither held nor written to disk.
                        Log.error(
                            "reflow: the index for $publicationId is not a reflow-index/1 document for $publicationId"
                        )
                    }
                }
                Outcome.Unchanged -> Unit
                is Outcome.Failed -> {
                    // A 404 lands here too.
                    Log.error("reflow: index fetch for $publicationId failed: ${outcome.reason}")
                }
            }
            // On 304, failure or unparseable data, this is the previous copy, or null if none is
            // held.
            val result = held[publicationId]?.index
            inFlight.remove(publicationId)?.complete(result)
            return result
        }
    }

    private suspend fun request(storyFilesURL: URI, etag: String?): Outcome {
        val response = try {
            val request = UrlDownloadRequest(
                url = storyFilesURL.toURL(),
                headers = etag?.let { Collections.singletonMap("If-None-Match", it) },
            )
            requestFactory.makeMemory(request) as UrlDownloadResponse.Memory
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Outcome.Failed(e.message ?: e.toString())
        }
        val status = response.statusCode
        return when {
            status == 304 -> Outcome.Unchanged
            // Any 2xx counts as a new body; its ETag header may be absent.
            status in 200..299 -> Outcome.Fresh(response.bytes, response.responseHeader("ETag"))
            else -> Outcome.Failed("HTTP ${response.statusCode}")
        }
    }

    private fun write(publicationId: String, data: ByteArray, etag: String?) {
        val files = cacheFiles(publicationId) ?: return
        // The cache directory may not exist yet.
        files.first.parentFile?.mkdirs()
        Helpers.saveBytesToDisk(files.first, data)
        if (etag != null) {
            Helpers.saveBytesToDisk(files.second, etag.toByteArray(Charsets.UTF_8))
        } else {
            // Without this, a new body could be paired with a stale ETag and revalidated wrongly.
            AtomicFile(files.second).delete()
        }
    }

    companion object {
        // Minimum time between fetch attempts for one publication, unless the fetch is forced.
        val FRESH_FOR_NANOS = 5_000_000_000L
    }
}
