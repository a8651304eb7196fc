package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactoryInterface
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.editions.reader.loading.TarIndex
import java.io.File
import java.io.RandomAccessFile
import java.net.URI
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Downloads the reflow archive of an issue and installs it next to the reader tar as [TAR_NAME].
 *
 * The install is all or nothing: the file wins its own name only once the digest matches, the
 * archive ends with the zero blocks that mark it complete, and it is read as a tar that carries a
 * manifest. A file that fails any of that never replaces a sidecar that is in place.
 */
internal class EditionsReflowSidecarFetcher(
    private val requestFactory: UrlAsyncFactoryInterface,
    private val downloadDirectory: File,
    private val scope: CoroutineScope,
    private val ioContext: CoroutineContext = CoroutineContexts.fs,
    private val currentTimeMillis: () -> Long = { System.currentTimeMillis() },
) {
    sealed class Outcome {
        object Installed : Outcome()
        class Failed(val reason: String) : Outcome()
        class WrongDigest(val actual: String, val expected: String) : Outcome()
    }

    private val lock = Any()
    private val inFlight = HashMap<UUID, Deferred<Boolean>>()

    // The expected digest that did not match, and when that was seen.
    private val wrongDigests = HashMap<UUID, Pair<String, Long>>()

    /**
     * Fetches the sidecar of [issueId] from [url] into [issuePath], joining a fetch of it that is
     * already running. The fetch runs on the fetcher's own scope; see [cancel].
     * @param sha256 The expected digest of the archive, or null to skip the check.
     * @param force Fetches even when a sidecar is already in place.
     * @return True when the sidecar is in place.
     */
    suspend fun fetch(
        url: URI,
        sha256: String? = null,
        issueId: UUID,
        issuePath: File,
        force: Boolean = false,
    ): Boolean {
        // A sidecar already in place returns true before the wrong-digest memo and the in-flight
        // table are looked at; force skips this shortcut.
        if (!force && isPresent(issuePath)) return true

        // A digest that failed to match is not fetched again for an hour, but only while the
        // caller still expects that same digest. A new expected digest, or a null one, fetches
        // straight away.
        val started = synchronized(lock) {
            val recorded = wrongDigests[issueId]
            if (sha256 != null && recorded != null && recorded.first == sha256 &&
                currentTimeMillis() - recorded.second < WRONG_DIGEST_RETRY_AFTER_MILLIS
            ) return false
            // Callers for an issue that is already being fetched share its Deferred, so one
            // download serves them all.
            inFlight[issueId] ?: run {
                Log.info("reflow: fetching the sidecar for $issueId from $url")
                scope.async {
                    val outcome = try {
                        download(url, sha256, issuePath)
                    } catch (e: CancellationException) {
                        // Rethrown so the Deferred ends cancelled rather than with false; the
                        // awaiting code below tells the two cases apart by that.
                        throw e
                    } catch (e: Exception) {
                        Outcome.Failed(e.toString())
                    }
                    // Runs under the lock and drops the in-flight entry first, so a call that
                    // comes after the result starts a new fetch.
                    finish(issueId, outcome)
                }.also { inFlight[issueId] = it }
            }
        }

        return try {
            started.await()
        } catch (e: CancellationException) {
            // Only a cancelled fetch ends in false here, and its entry leaves the table so the
            // next call starts over; a cancelled caller rethrows.
            if (!started.isCancelled) throw e
            synchronized(lock) {
                // Compared by identity: after finish, a newer fetch may already hold this key and
                // must stay.
                if (inFlight[issueId] === started) inFlight.remove(issueId)
            }
            false
        }
    }

    /** Cancels the running fetch of [uuid], if there is one. */
    fun cancel(uuid: UUID) {
        synchronized(lock) {
            inFlight.remove(uuid)?.cancel()
        }
    }

    private suspend fun download(uri: URI, expectedSha256: String?, issueDirectory: File): Outcome =
        downloadDirectory.run io@{
            mkdirs()
            // A random name keeps concurrent downloads in the shared directory apart.
            val downloaded = File(this, "reflow-${UUID.randomUUID()}.tar")
            return@io try {
                val response = try {
                    requestFactory.makeFile(UrlDownloadRequest(uri.toURL(), destinationFile = downloaded)) as UrlDownloadResponse.File
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    return@io Outcome.Failed(e.message ?: e.toString())
                }
                if (response.statusCode !in 200..299) return@io Outcome.Failed("HTTP ${response.statusCode}")

                // The install hashes and moves the whole archive, so it runs on the I/O context.
                withContext(ioContext) {
                    install(archive = downloaded, expectedSha256 = expectedSha256, issueDirectory = issueDirectory, uri = uri)
                }
            } finally {
                // After an install the file has been renamed away, so this deletes nothing; on
                // every other path it removes the download.
                downloaded.delete()
            }
        }

    private fun finish(uuid: UUID, outcome: Outcome): Boolean = synchronized(lock) {
        inFlight.remove(uuid)
        when (outcome) {
            Outcome.Installed -> {
                Log.info("reflow: sidecar for $uuid in place")
                wrongDigests.remove(uuid)
                true
            }
            is Outcome.Failed -> {
                Log.error("reflow: sidecar fetch for $uuid failed: ${outcome.reason}")
                false
            }
            is Outcome.WrongDigest -> {
                Log.error("reflow: the sidecar tar for $uuid has sha256 ${outcome.actual}, the index says ${outcome.expected} — not installed, not asked for again for a while")
                wrongDigests[uuid] = outcome.expected to currentTimeMillis()
                false
            }
        }
    }

    companion object {
        /** The name of the installed sidecar archive in the issue directory. */
        const val TAR_NAME = "reflow.tar"

        const val INSTALLED_RECORD_NAME = "reflow.installed.json"
        const val MANIFEST_NAME = "manifest.json"
        private const val PARTIAL_SUFFIX = ".partial"

        /** How long a digest that did not match is not fetched again. */
        val WRONG_DIGEST_RETRY_AFTER_MILLIS: Long = 60 * 60 * 1000L

        /** True when a fetched sidecar archive is in place for the issue. */
        fun isPresent(issueDirectory: File): Boolean =
            File(issueDirectory, TAR_NAME).isFile

        /**
         * The digest of the archive an issue was last installed from, or null when there is no
         * record of one.
         */
        fun installedSha256(issueDirectory: File): String? {
            val record = runCatching {
                // A missing, unreadable or non-object record gives null instead of throwing.
                Json.parseToJsonElement(File(issueDirectory, INSTALLED_RECORD_NAME).readText()) as? JsonObject
            }.getOrNull() ?: return null
            // Lowercased so it compares with the lowercase hex that sha256 produces.
            return (record["sha256"] as? JsonPrimitive)?.takeIf { it.isString }?.content?.lowercase(Locale.ROOT)
        }

        /** Deletes everything this fetcher put next to the reader tar of the issue. */
        fun remove(issueDirectory: File) {
            listOf(TAR_NAME, "$TAR_NAME$PARTIAL_SUFFIX", INSTALLED_RECORD_NAME).forEach {
                File(issueDirectory, it).delete()
            }
        }

        fun install(
            archive: File,
            expectedSha256: String?,
            issueDirectory: File,
            uri: URI?,
        ): Outcome {
            val actual = runCatching { sha256(archive) }.getOrNull()
                ?: return Outcome.Failed("could not read the downloaded archive")
            // The actual digest is lowercase hex, so an expected digest in any other case gives
            // WrongDigest.
            if (expectedSha256 != null && actual != expectedSha256) return Outcome.WrongDigest(actual, expectedSha256)
            if (!issueDirectory.isDirectory) return Outcome.Failed("the issue directory is gone")
            if (!endsWithEndOfArchiveMarker(archive)) return Outcome.Failed("the archive ended before its end-of-archive marker")
            val index = TarIndex.create(archive, null, null)
                ?: return Outcome.Failed("the archive could not be read")
            if (entry(index, MANIFEST_NAME) == null) {
                return Outcome.Failed("the archive carries no $MANIFEST_NAME")
            }

            // Moved first into the same directory so the rename onto the final name cannot cross a
            // volume.
            val partial = File(issueDirectory, "$TAR_NAME$PARTIAL_SUFFIX")
            try {
                // renameTo fails across volumes, so the copy is the fallback. With overwrite off,
                // a leftover partial file makes copyTo throw, and fetch turns that into Failed.
                if (!archive.renameTo(partial)) archive.copyTo(partial, overwrite = false)
                if (!partial.renameTo(sidecarTar(issueDirectory))) {
                    return Outcome.Failed("the sidecar could not be moved into place")
                }
            } finally {
                // After a successful rename no partial file is left; after a failure this clears
                // it, so no half-moved file remains.
                partial.delete()
            }
            // Written only once the tar is under its final name, so a record never points at a tar
            // that failed to install.
            writeInstalledRecord(issueDirectory, actual, uri)
            return Outcome.Installed
        }

        private const val TAR_BLOCK = 512

        /** A complete tar ends with two zero blocks. A download that did not arrive whole does not. */
        private fun endsWithEndOfArchiveMarker(archive: File): Boolean {
            val length = archive.length()
            // The length must be a whole number of blocks and at least two of them. For 10240
            // bytes the check reads the last 1024 bytes, starting at offset 9216.
            if (length < TAR_BLOCK * 2 || length % TAR_BLOCK != 0L) return false
            val tail = ByteArray(TAR_BLOCK * 2)
            RandomAccessFile(archive, "r").use {
                it.seek(length - tail.size)
                it.readFully(tail)
            }
            return tail.all { it == 0.toByte() }
        }

        fun entry(index: TarIndex, fileName: String) =
            index.entries[fileName] ?: index.entries["./$fileName"]

        private fun sha256(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(1 shl 20)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // The 32 digest bytes become 64 lowercase hex characters.
            return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
        }

        private fun writeInstalledRecord(issueDirectory: File, sha256: String, uri: URI?) {
            val record = buildJsonObject {
                // ISO-8601 in UTC with the fractional seconds dropped.
                put("installed", JsonPrimitive(Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()))
                put("sha256", sha256)
                uri?.let { put("tar", it.toString()) }
            }
            Helpers.saveBytesToDisk(
                File(issueDirectory, INSTALLED_RECORD_NAME),
                record.toString().toByteArray(),
            )
        }

        fun sidecarTar(issue: File) = File(issue, TAR_NAME)
    }
}
