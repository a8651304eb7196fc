package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.EditionsConfig
import fi.selbenix.common.coroutines.UrlAsyncFactoryInterface
import fi.selbenix.editions.reader.model.Issue

import java.io.File
import java.net.URI
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

import kotlin.coroutines.CoroutineContext

import androidx.javascriptengine.JavaScriptSandbox

/**
 * The Reader Mode pipeline as one object. It owns:
 *
 * - the per-org index fetch and the per-issue sidecar download;
 * - the one `JavaScriptSandbox` JavaScript sandbox shared by the open reader;
 * - the capability answer of whether this device's sandbox can run the layout.
 *
 * Android allows one `JavaScriptSandbox` per process, so an app that holds
 * its own offers it instead ([useAppSandbox]); the SDK then uses that one
 * and never connects its own.
 *
 * Built only when the config names an index template
 * (`editions_reflow_index_url_template`); without one there is no Reader Mode.
 */
class EditionsReflow private constructor(
    internal val indexUrlTemplate: String,
    private val indexStore: EditionsReflowIndexStore,
    private val fetcher: EditionsReflowSidecarFetcher,
    private val scope: CoroutineScope,
    private val ioContext: CoroutineContext,
    private val connectSandbox: (suspend () -> JavaScriptSandbox)?,
    private val capabilityFile: File?,
    private val webViewVersion: () -> String?,
) {
    /** A downloaded issue of an org on storage, with the installed
     * `package_version` if known, as handed to the sweep. */
    data class DownloadedIssue(
        val id: UUID,
        val org: String,
        val issuePath: File,
        val packageVersion: String?,
    )

    /** The one JavaScriptSandbox this SDK connected, alive while the reader
     * is. Apps are allowed one of their own instead — [useAppSandbox]. */
    private var sandbox: JavaScriptSandbox? = null

    /** Whose reading holds the one sandbox right now. */
    private var readingSession: Any? = null

    /** The app's own sandbox, if it offered one. */
    private var appSandbox: JavaScriptSandbox? = null

    /**
     * Whether this device's sandbox supports the layout; `null` while
     * unknown. Loaded from [capabilityFile] for the same WebView version and
     * recorded by [recordCapability].
     */
    @Volatile private var layoutCapability: Boolean? = null

    /** Guards [sandbox], [appSandbox], [readingIssue], [readingSession] and
     * the sweep state. */
    private val lock = Any()

    /** The issue currently being read; the sweep leaves its sidecar alone. */
    internal var readingIssue: UUID? = null

    /**
     * True while one `feedDidUpdate` call loops over sweeps.
     */
    private var sweeping = false

    /** The next feed's input when an update lands while one still runs. */
    private var sweepPending: List<DownloadedIssue>? = null
    /**
     * Callers whose input was handed to the running sweep; they are completed once nothing is
     * pending, or on failure.
     */
    private val sweepWaiters = ArrayList<CompletableDeferred<Unit>>()

    /**
     * A Mutex rather than `lock`, because connecting suspends and a JVM monitor can't be held
     * across a suspension. It keeps two callers from each connecting a sandbox when only one is
     * allowed per process.
     */
    private val sandboxConnection = Mutex()

    init {
        // Loaded off the caller's thread. A `recordCapability` call that runs first is not
        // overwritten.
        scope.launch(ioContext) { loadCapability() }
    }

    /**
     * Pull a stored capability answer in from [capabilityFile]. Best
     * effort: a missing or unreadable file is just no answer. Used only for
     * the same WebView version, and never over an answer already known.
     */
    private fun loadCapability() {
        val webview = webViewVersion() ?: return
        val file = capabilityFile ?: return
        if (!file.isFile) return
        val fields = runCatching { Json.parseToJsonElement(file.readText()) as? JsonObject }
            .getOrNull() ?: return
        // An answer stored for another WebView version is ignored.
        if ((fields["webview"] as? JsonPrimitive)?.contentOrNull != webview) return
        val supported = (fields["supported"] as? JsonPrimitive)?.booleanOrNull ?: return
        // An answer recorded in this run before the file was read wins over the stored one.
        if (layoutCapability == null) layoutCapability = supported
    }

    /** Reconciles the sidecars of the downloaded issues against the feed.
     * An update arriving while a sweep runs replaces the pending input and
     * waits until the running sweep has taken it up. */
    internal suspend fun feedDidUpdate(downloaded: List<DownloadedIssue>) {
        // Only the first caller runs sweeps. Later callers overwrite `sweepPending`, so only the
        // newest input is swept, and then they wait. Input that is replaced before it is taken up
        // is dropped.
        val waiter = synchronized(lock) {
            if (sweeping) {
                sweepPending = downloaded
                val waiter = CompletableDeferred<Unit>()
                sweepWaiters.add(waiter)
                waiter
            } else {
                sweeping = true
                null
            }
        }
        if (waiter != null) {
            waiter.await()
            return
        }
        try {
            var pending: List<DownloadedIssue>? = downloaded
            while (pending != null) {
                sweep(pending)
                // Reading `sweepPending` and clearing `sweeping` happen under one lock hold. An
                // update landing between the two steps would otherwise queue input that no sweep
                // ever picks up, and its caller would wait forever.
                pending = synchronized(lock) {
                    val next = sweepPending
                    sweepPending = null
                    if (next == null) {
                        sweeping = false
                        for (waiter in sweepWaiters) waiter.complete(Unit)
                        sweepWaiters.clear()
                    }
                    next
                }
            }
        } catch (throwable: Throwable) {
            // On failure the pending input is dropped and every waiter is released. Waiters return
            // normally even though their input was never swept; only the sweeping caller sees the
            // exception.
            val waiters = synchronized(lock) {
                sweeping = false
                sweepPending = null
                val waiters = sweepWaiters.toList()
                sweepWaiters.clear()
                waiters
            }
            for (waiter in waiters) waiter.complete(Unit)
            throw throwable
        }
    }

    private suspend fun sweep(downloaded: List<DownloadedIssue>) {
        val byOrg = downloaded.groupBy { it.org }
        // Counted only for the log line.
        val openNow = synchronized(lock) { downloaded.count { it.id == readingIssue } }
        val open = if (openNow == 0) "" else " ($openNow open, left to their reader)"
        Log.info("reflow: catalog refreshed — sweeping ${downloaded.size - openNow} downloaded issues in ${byOrg.size} orgs against the feed$open")
        // The orgs are swept concurrently.
        coroutineScope {
            byOrg.map { (org, issues) ->
                async {
                    // Refetch the org's index, then reconcile every issue
                    // except the one being read.
                    refreshIndex(org, invalidate = true)
                    // The reading issue is read again after the index fetch, so an issue opened
                    // while the fetch ran is also left alone.
                    val swept = synchronized(lock) { issues.filter { it.id != readingIssue } }
                    // Each issue reconciles concurrently; the results are
                    // summed up in one log line per org.
                    val outcome = swept.map { issue ->
                        async {
                            reconcileSidecar(issue.id, org, issue.issuePath, issue.packageVersion)
                        }
                    }.awaitAll()
                    // Counts the issues whose reconcile returned true.
                    val sidecars = outcome.count { it }
                    Log.info("reflow: $org swept — $sidecars of ${issues.size} downloaded issues have the sidecar the feed names")
                }
            }.awaitAll()
        }
    }

    /**
     * Checks whether the held sandbox, or else a probe connection, supports
     * the layout, and records the answer.
     */
    internal suspend fun checkCapability() {
        sandboxConnection.withLock {
            // The app's sandbox is preferred over our own.
            val connected = synchronized(lock) { appSandbox ?: sandbox }
            if (connected != null) {
                supportsLayout(connected)
                return
            }
            val connectSandbox = this.connectSandbox ?: return
            // When `JavaScriptSandbox.isSupported()` is false, the answer is recorded as unsupported without trying to
            // connect.
            if (!JavaScriptSandbox.isSupported()) {
                recordCapability(false)
                return
            }
            val probe = try {
                connectSandbox()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.error("reflow: no JavaScript sandbox to check reader mode with: $error")
                // A failed connection records no answer, so the capability stays as it was.
                return
            }
            supportsLayout(probe)
            // The probe is used only for the check and is never kept as the reader's sandbox.
            probe.close()
        }
    }

    /**
     * Is reader mode available for this issue right now? Answered from the
     * cached index alone, without network.
     */
    fun hasReaderMode(id: UUID, org: String): Boolean {
        // Only a known `false` blocks. While the answer is unknown, the cached index decides.
        if (layoutCapability == false) return false
        val url = indexUrl(org) ?: return false
        val index = indexStore.cached(org, url) ?: return false
        return index.entries[id] != null
    }

    /** The template's index url for one org, or null when it is not https. */
    internal fun indexUrl(org: String): URI? = indexUrl(indexUrlTemplate, org, abi = 1)

    /** Cancels the sidecar fetch of an issue about to be deleted. */
    internal fun issueWillBeDeleted(id: UUID) = fetcher.cancel(id)

    /** Opens the layout module in the layout sandbox, or null without one. */
    internal suspend fun openLayoutModule(wasm: ByteArray, format: String): ReflowLayoutModule? {
        val sandbox = layoutSandbox() ?: return null
        return ReflowLayoutModule.open(sandbox, wasm, format) { sandboxDidDie(sandbox) }
    }

    /**
     * The sandbox to run the layout in while a reader is open: the app's
     * own if it offered one (null if that one lacks a needed feature), else
     * the one already connected, else a newly connected one. Serialized by
     * [sandboxConnection]; the connection itself happens outside [lock].
     */
    internal suspend fun layoutSandbox(): JavaScriptSandbox? = sandboxConnection.withLock {
        synchronized(lock) {
            if (readingIssue == null) return@withLock null
            val app = appSandbox
            // The app's sandbox is returned only if it has every required feature. Otherwise the
            // result is null and no own sandbox is connected in its place.
            if (app != null) return@withLock app.takeIf(::supportsLayout)
            val existing = sandbox
            if (existing != null) return@withLock existing
            // Connecting is skipped only when the device is known unsupported; an unknown answer
            // still tries.
            if (layoutCapability == false) return@withLock null
        }
        // Connected outside `lock` because it suspends; the mutex still serializes callers.
        val connected = connect() ?: return@withLock null
        var accepted = false
        // The reader may have closed while the connection was made, so this is checked again
        // before the sandbox is kept.
        synchronized(lock) {
            if (readingIssue != null) {
                sandbox = connected
                accepted = true
            }
        }
        if (accepted) return@withLock connected
        // The reader closed while we connected: the sandbox is not kept.
        connected.close()
        null
    }

    /** Connects the SDK's own sandbox; null when none can be connected or
     * it lacks a feature the layout needs. */
    private suspend fun connect(): JavaScriptSandbox? {
        val connectSandbox = this.connectSandbox ?: return null
        if (!JavaScriptSandbox.isSupported()) {
            recordCapability(false)
            return null
        }
        val connected = try {
            connectSandbox()
        } catch (error: CancellationException) {
            throw error
        } catch (error: IllegalStateException) {
            // The app already holds the one sandbox Android allows per process.
            Log.error(ANOTHER_SANDBOX_CONNECTED, error)
            return null
        } catch (error: Exception) {
            Log.error("reflow: the JavaScript sandbox did not connect: $error")
            return null
        }
        if (!supportsLayout(connected)) {
            connected.close()
            return null
        }
        return connected
    }

    internal suspend fun prepareReaderStore(
        id: UUID,
        org: String,
        issuePath: File,
        issue: Issue,
    ): EditionsReflowStore? {
        val version = EditionsReflowStore.packageVersion(issue)
        // Null when no usable sidecar is on disk after reconciling, so no store is opened.
        val ready = reconcileSidecar(id, org, issuePath, version)
        if (!ready) return null
        return withContext(ioContext) { EditionsReflowStore.open(issuePath, issue) }
    }

    internal suspend fun refreshIndex(
        org: String,
        invalidate: Boolean = false,
    ): EditionsReflowIndex? {
        val url = indexUrl(org) ?: return null
        return indexStore.fetch(url, org, invalidate)
    }

    /** A reader session for one issue, running in [scope]. */
    internal fun makeReaderSession(
        id: UUID,
        store: EditionsReflowStore,
        issue: Issue,
        scope: CoroutineScope,
    ): EditionsReflowReaderSession =
        EditionsReflowReaderSession(this, id, store, issue, scope, ioContext)

    internal suspend fun reconcileSidecar(
        id: UUID,
        org: String,
        issuePath: File,
        installedVersion: String?,
    ): Boolean {
        val index = refreshIndex(org)
        // The sidecar state is read from disk on the IO context.
        val onDisk = withContext(ioContext) { SidecarOnDisk.read(issuePath, installedVersion) }
        return decide(id, org, issuePath, index, onDisk)
    }

    private suspend fun decide(
        id: UUID,
        org: String,
        issuePath: File,
        index: EditionsReflowIndex?,
        onDisk: SidecarOnDisk,
    ): Boolean {
        if (index == null) {
            // No index to ask: a sidecar on disk is kept only if it matches
            // the issue's package version.
            if (onDisk.present && !onDisk.matchesVersion) {
                val stamp = onDisk.issueVersion ?: "?"
                Log.info("reflow: no index for $org to ask; the sidecar for $id is not package version $stamp's — removed")
                remove(issuePath)
                return false
            }
            // True only when a sidecar is on disk and not known to be for another package version.
            return onDisk.matchesVersion
        }
        val entry = index.entries[id]
        if (entry == null) {
            // The index names no sidecar for the issue: one on disk is stale.
            if (onDisk.present) {
                Log.info("reflow: the index for $org names no sidecar for $id — the one on disk removed")
                remove(issuePath)
            }
            return false
        }
        // The index's sidecar is for another package version than the
        // issue's: nothing fetched, and one on disk removed.
        if (onDisk.issueVersion != null && entry.packageVersion != null &&
            entry.packageVersion != onDisk.issueVersion
        ) {
            val removed = if (onDisk.present) "the one on disk removed, none fetched" else "not fetched"
            Log.info("reflow: the index's sidecar for $id is for package version ${entry.packageVersion ?: "?"}, the device has ${onDisk.issueVersion} — $removed")
            if (onDisk.present) remove(issuePath)
            return false
        }
        // Already holding the indexed sidecar by digest — keep it.
        if (onDisk.matchesVersion) {
            // With no digest in the index, any version-matching sidecar is kept. With one, the
            // recorded digest must equal it.
            if (entry.sha256 == null || onDisk.installedSha256 == entry.sha256) return true
            val indexed = entry.sha256
            val installed = onDisk.installedSha256 ?: "unrecorded"
            Log.info("reflow: the index names another tar for $id ($indexed, on disk $installed) — fetching and swapping")
        }
        // Reached when nothing usable is on disk or the digest differs. Whether a sidecar is
        // already present is passed along.
        return fetcher.fetch(entry.tarUrl, entry.sha256, id, issuePath, onDisk.present)
    }

    private suspend fun remove(issuePath: File) {
        withContext(ioContext) { EditionsReflowSidecarFetcher.remove(issuePath) }
    }

    private fun supportsLayout(sandbox: JavaScriptSandbox): Boolean {
        val missing = REQUIRED_SANDBOX_FEATURES.filter { !sandbox.isFeatureSupported(it) }
        // Logged only when the device isn't already known unsupported, so repeat checks don't
        // repeat the error.
        if (missing.isNotEmpty() && layoutCapability != false) {
            Log.error("reflow: the JavaScript sandbox lacks $missing — no reader mode on this device")
        }
        recordCapability(missing.isEmpty())
        return missing.isEmpty()
    }

    /** Records the capability answer and, when it changed, stores it for
     * this WebView version. */
    internal fun recordCapability(supported: Boolean) {
        val previous = layoutCapability
        layoutCapability = supported
        // The in-memory answer is always updated, but the file is written only when the answer
        // changes. The write is launched and never awaited.
        if (previous == supported) return
        scope.launch(ioContext) {
            val webview = webViewVersion() ?: return@launch
            val file = capabilityFile ?: return@launch
            val fields = JsonObject(
                mapOf(
                    "webview" to JsonPrimitive(webview),
                    "supported" to JsonPrimitive(supported),
                ),
            )
            // Creates the directory for the first write.
            file.parentFile?.mkdirs()
            Helpers.saveBytesToDisk(file, fields.toString().toByteArray())
        }
    }

    internal fun sessionDidOpen(issue: UUID): Any {
        // A fresh token is issued per open, so a close from an older, superseded session is
        // ignored. The held sandbox is not closed on open and stays for the new issue.
        val token = Any()
        synchronized(lock) {
            readingIssue = issue
            readingSession = token
        }
        return token
    }

    internal fun sessionDidClose(token: Any) {
        val closing = synchronized(lock) {
            if (readingSession !== token) return // a stale session, long superseded
            readingIssue = null
            readingSession = null
            // The sandbox is taken out under the lock and closed after it is released.
            sandbox.also { sandbox = null }
        }
        // Outside the lock: its death callback re-enters `lock`.
        closing?.close()
    }

    /**
     * Offer the app's own sandbox, or withdraw it with null. A non-null one
     * replaces the sandbox the SDK connected, which is closed.
     */
    internal fun useAppSandbox(sandbox: JavaScriptSandbox?) {
        // A non-null app sandbox supersedes our own.
        val ownToClose = synchronized(lock) {
            appSandbox = sandbox
            // Withdrawing (null) closes nothing. With the SDK's own sandbox already dropped, the
            // next layout request connects a new one.
            val compatible = sandbox != null
            if (compatible && this.sandbox != null) {
                this.sandbox.also { this.sandbox = null }
            } else {
                null
            }
        }
        // Outside the lock: its death callback re-enters `lock`.
        ownToClose?.close()
    }

    /**
     * A sandbox has died. Our own is forgotten and closed; the app's own is
     * the app's property and is not closed here.
     */
    internal fun sandboxDidDie(sandbox: JavaScriptSandbox) {
        val isApp = synchronized(lock) {
            // Our own sandbox is forgotten only if it is the one held. A dead sandbox that was
            // already replaced is still closed below.
            if (this.sandbox === sandbox) {
                this.sandbox = null
            }
            sandbox === appSandbox
        }
        if (isApp) {
            Log.error("reflow: the app's JavaScriptSandbox died — reader mode needs a new one in Editions.javaScriptSandbox")
            return
        }
        Log.error("reflow: the JavaScript sandbox died")
        sandbox.close()
    }

    companion object {
        /** Reported when the SDK can't connect a sandbox because the app
         * already holds one. */
        const val ANOTHER_SANDBOX_CONNECTED =
            "Editions reader mode couldn't connect a JavaScriptSandbox because your app " +
            "already has one connected, and Android allows only one per process. Set your " +
            "sandbox in Editions.javaScriptSandbox, and the SDK will use it instead of connecting its own."

        /** The placeholders of the index url template: the org, then the abi. */
        const val ORG_PLACEHOLDER = "{{org}}"
        const val ABI_PLACEHOLDER = "{{abi}}"

        /** The sandbox features the layout needs. */
        val REQUIRED_SANDBOX_FEATURES = listOf(
            "JS_FEATURE_WASM_COMPILATION",
            "JS_FEATURE_PROVIDE_CONSUME_ARRAY_BUFFER",
            "JS_FEATURE_EVALUATE_WITHOUT_TRANSACTION_LIMIT",
        )

        fun create(
            config: EditionsConfig,
            uafi: UrlAsyncFactoryInterface,
            mediaCacheDir: File?,
            downloadPath: File,
            scope: CoroutineScope,
            ioContext: CoroutineContext = CoroutineContexts.fs,
            connectSandbox: (suspend () -> JavaScriptSandbox)? = null,
            capabilityFile: File? = null,
            webViewVersion: () -> String? = { null },
        ): EditionsReflow? {
            // Without a template there is no Reader Mode.
            val template = config.reflowIndexUrlTemplate ?: return null
            return create(
                template,
                uafi,
                mediaCacheDir,
                downloadPath,
                scope,
                ioContext,
                connectSandbox,
                capabilityFile,
                webViewVersion,
            )
        }

        fun create(
            indexUrlTemplate: String,
            uafi: UrlAsyncFactoryInterface,
            mediaCacheDir: File?,
            downloadPath: File,
            scope: CoroutineScope,
            ioContext: CoroutineContext = CoroutineContexts.fs,
            connectSandbox: (suspend () -> JavaScriptSandbox)? = null,
            capabilityFile: File? = null,
            webViewVersion: () -> String? = { null },
        ): EditionsReflow? {
            // Without the org placeholder the template names one index for
            // every org; and the template must resolve to an https URL, by
            // the same [indexUrl] the fetches use.
            if (ORG_PLACEHOLDER in indexUrlTemplate &&
                indexUrl(indexUrlTemplate, "org", abi = 1) != null
            ) {
                return EditionsReflow(
                    indexUrlTemplate,
                    EditionsReflowIndexStore(uafi, mediaCacheDir),
                    EditionsReflowSidecarFetcher(uafi, downloadPath, scope, ioContext),
                    scope,
                    ioContext,
                    connectSandbox,
                    capabilityFile,
                    webViewVersion,
                )
            }
            Log.error("reflow: editions_reflow_index_url_template '$indexUrlTemplate' does not resolve to an https URL per org — no reader mode")
            return null
        }

        /**
         * Substitute the org, then the abi, into the template; the result
         * is returned only if it parses as a URI with an https scheme and a
         * host.
         */
        fun indexUrl(template: String, org: String, abi: Int): URI? {
            val raw = template.replace(ORG_PLACEHOLDER, org).replace(ABI_PLACEHOLDER, abi.toString())
            return try {
                // A relative URI has a null scheme and fails the check; a malformed one throws and
                // yields null.
                URI(raw).takeIf { it.scheme.equals("https", ignoreCase = true) && it.host != null }
            } catch (_: Throwable) {
                null
            }
        }
    }

    private class SidecarOnDisk(
        val issueVersion: String?,
        val present: Boolean,
        val matchesVersion: Boolean,
        val installedSha256: String?,
    ) {
        companion object {
            fun read(issuePath: File, issueVersion: String?): SidecarOnDisk {
                val present = EditionsReflowSidecarFetcher.isPresent(issuePath)
                val sidecar = if (present) EditionsReflowStore.sidecarPackageVersion(issuePath) else null
                // The sidecar counts as matching when it is present and either version is unknown.
                // For example, issue "3" with sidecar "3" or with an unrecorded sidecar version
                // matches; "3" against "2" does not.
                return SidecarOnDisk(
                    issueVersion,
                    present,
                    present && (issueVersion == null || sidecar == null || issueVersion == sidecar),
                    if (present) EditionsReflowSidecarFetcher.installedSha256(issuePath) else null,
                )
            }
        }
    }
}
