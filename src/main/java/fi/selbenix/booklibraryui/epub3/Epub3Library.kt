/*
 * Keeps a local library of EPUB books on disk, tracking which books exist and the download state
 * of each in two in-memory maps keyed by guid. loadLibrary fills those maps by scanning the books
 * directory and opens a gate that download suspends on. Each download writes to a temporary file
 * from a coroutine, then moves the file into place and updates the maps. Metadata and per-book
 * settings are stored as JSON in two preference stores, which later drive presentation and the
 * activity intent. An optional Readium bridge prepares publications, and analytics events fan out
 * through a multi-listener.
 */
package fi.selbenix.booklibraryui.epub3

import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.controllers.SyncedReadingPositionProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.AsyncDownloadEvent
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.prefix
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.utils.getOrMigratePreferences
import java.io.File
import java.io.Serializable
import java.util.Collections
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

public class Epub3Library(
    private val context: Context,
    private val downloadFactory: UrlAsyncFactory,
    adManager: AdManager,
    jsonSerialization: Json,
) {
    public var syncedReadingPositionProvider: SyncedReadingPositionProvider? = null

    /**
     * A billing analytics logger is registered here at construction; callers add and remove
     * further listeners through the analytics methods below.
     */
    internal val forwardingEventListener = Epub3EventMultiListener().also {
        it.addListener(BillingAnalyticsLogger(adManager = adManager))
    }
    private val baseDirectory = File(context.filesDir, "richie-epub3-v1").also {
        it.mkdirs()
    }
    /**
     * Books live under books/<first character of guid>/<guid>, which is the layout loadLibrary and
     * LibraryDirectoryFilter expect when scanning.
     */
    private val contentDirectory = File(baseDirectory, "books").also {
        it.mkdirs()
    }
    private val downloadDirectory = File(baseDirectory, "downloads").also {
        it.mkdirs()
    }
    /**
     * Stays null when Epub3LibraryKt reports the library unavailable; prepareForPresentation then
     * returns false and readiumRequirements returns null.
     */
    private val readiumBridge: ReadiumBridge? = if (Epub3LibraryKt.isEpub3LibraryAvailable()) {
        ReadiumBridge(context)
    } else {
        null
    }
    /**
     * Holds books with a file in place; epubStates holds each guid's download state, and a missing
     * entry reads as NotDownloaded in downloadState.
     */
    internal val epubs = mutableMapOf<Guid, Epub3>()
    internal val epubStates = mutableMapOf<Guid, Epub3DownloadState>()
    private val jsonSerialization: Json = jsonSerialization
    /**
     * download suspends until this becomes Loaded, so loadLibrary must run before any download
     * proceeds.
     */
    private val libraryLoadState = MutableStateFlow<LibraryLoadState>(LibraryLoadState.NotLoaded)
    private val metadataStore = context.getOrMigratePreferences("epub3_key_store")
    private val bookSettingsStore = context.getSharedPreferences("epub3_book_settings", Context.MODE_PRIVATE)

    public val locatorStore: Epub3LocatorStore = Epub3LocatorStore(
        contentDirectory = File(baseDirectory, "locations"),
    )

    public val books: Map<Guid, Epub3>
        get() = epubs

    /**
     * A missing or undecodable entry falls back to default settings; a decode failure is logged
     * rather than thrown.
     */
    private fun bookSettings(guid: Guid): Epub3BookSettings {
        val serializedString = bookSettingsStore.getString(bookSettingsStoreKey(guid), null)
        return if (serializedString == null) {
            Epub3BookSettings()
        } else {
            runCatching {
                jsonSerialization.decodeFromString<Epub3BookSettings>(serializedString)
            }.onFailure {
                Log.warn(it)
            }.getOrNull() ?: Epub3BookSettings()
        }
    }

    private fun bookSettingsStoreKey(guid: Guid): String = "epub3_book_settings $guid"

    private fun epub3File(guid: Guid): File {
        // The first character of the guid string names a subdirectory, which is created on demand.
        val prefix = guid.toString().prefix(1)
        val controlDirectory = File(contentDirectory, prefix)
        if (!controlDirectory.exists()) {
            controlDirectory.mkdirs()
        }
        return File(controlDirectory, guid.toString())
    }

    private fun metadata(guid: Guid): Epub3Metadata? {
        // Returns null both when nothing is stored and, via getOrNull, when the stored JSON fails
        // to decode.
        val serializedString = metadataStore.getString(metadataStore(guid), null) ?: return null
        return runCatching {
            jsonSerialization.decodeFromString<Epub3Metadata>(serializedString)
        }.onFailure {
            Log.warn(it)
        }.getOrNull()
    }

    private fun metadataStore(guid: Guid): String = "epub3_drm_keys $guid"

    private fun performDownload(
        guid: Guid,
        token: String?,
        file: File,
        metadata: Epub3Metadata,
        settings: Epub3BookSettings,
    ): Epub3DownloadSession {
        // Downloads go to a temporary file that is moved into place once complete
        val temporaryDestination = File(downloadDirectory, file.name)
        // Events are emitted from the collecting coroutine; a MutableSharedFlow with no replay
        // only delivers them to subscribers already collecting.
        val sharedFlow = MutableSharedFlow<Epub3DownloadEvent>()
        // Every outcome below writes epubStates from this coroutine, after download has already
        // set the state to Downloading.
        val job = Scopes.main.launchWithOuterScope {
            // With a token this yields a single Authorization Bearer header; a null token sends no
            // headers at all.
            val headers = token?.let {
                "Authorization" to "Bearer $it"
            }?.let {
                Collections.singletonMap(it.first, it.second)
            }
            downloadFactory.makeFileFlow(UrlDownloadRequest(
                url = metadata.url,
                headers = headers,
                destinationFile = temporaryDestination,
            )).collect { event ->
                when (event) {
                    is AsyncDownloadEvent.Completed -> {
                        // Any status from 200 through 399 counts as success, so a 304 is moved
                        // into place while a 404 is discarded.
                        val successCode = event.response.statusCode in (200..399)
                        if (successCode) {
                            // File.renameTo returns false instead of throwing, so a failed move is
                            // handled as a download failure.
                            val renamed = temporaryDestination.renameTo(file)
                            if (renamed) {
                                epubStates[guid] = Epub3DownloadState.Downloaded.INSTANCE
                                // The book is saved to memory, metadata and settings only after
                                // the file is in its final place.
                                val epub3 = Epub3(guid, file)
                                epubs[guid] = epub3
                                saveMetadata(guid, metadata)
                                saveBookSettings(guid, settings)
                                sharedFlow.emit(Epub3DownloadEvent.Completed(epub3))
                            } else {
                                epubStates[guid] = Epub3DownloadState.NotDownloaded.INSTANCE
                                // The partial file is removed on every failure path, so leftovers
                                // do not remain in the downloads directory.
                                temporaryDestination.delete()
                                sharedFlow.emit(Epub3DownloadEvent.Failed(Exception("Failed to rename file")))
                            }
                        } else {
                            epubStates[guid] = Epub3DownloadState.NotDownloaded.INSTANCE
                            temporaryDestination.delete()
                            sharedFlow.emit(Epub3DownloadEvent.Failed(Exception("Bad status code")))
                        }
                    }
                    is AsyncDownloadEvent.Failed -> {
                        epubStates[guid] = Epub3DownloadState.NotDownloaded.INSTANCE
                        temporaryDestination.delete()
                        sharedFlow.emit(Epub3DownloadEvent.Failed(event.error))
                    }
                    is AsyncDownloadEvent.Progress -> {
                        sharedFlow.emit(Epub3DownloadEvent.Progress(
                            downloadedBytes = event.downloadedBytes,
                            expectedTotalBytes = event.expectedTotalBytes,
                        ))
                    }
                }
            }
        }
        return Epub3DownloadSession(
            events = sharedFlow.asSharedFlow(),
            job = job,
        ) {
            // Passed to the session as a trailing lambda, this resets only a state still marked
            // Downloading; Downloaded or NotDownloaded states written by the collector stay as
            // they are.
            if (epubStates[guid] is Epub3DownloadState.Downloading) {
                epubStates[guid] = Epub3DownloadState.NotDownloaded.INSTANCE
            }
        }
    }

    internal fun saveBookSettings(guid: Guid, settings: Epub3BookSettings) {
        val serialized = jsonSerialization.encodeToString(settings)
        bookSettingsStore.edit {
            putString(bookSettingsStoreKey(guid), serialized)
        }
    }

    internal fun saveMetadata(guid: Guid, metadata: Epub3Metadata) {
        val serialized = jsonSerialization.encodeToString(metadata)
        metadataStore.edit {
            putString(metadataStore(guid), serialized)
        }
    }

    public fun addAnalyticsEventListener(listener: Epub3EventListener) {
        forwardingEventListener.addListener(listener)
    }

    public fun delete(guid: Guid) {
        // Removing the state first also returns it, so a download in progress can be cancelled
        // through its session.
        when (val state = epubStates.remove(guid)) {
            is Epub3DownloadState.Downloading -> {
                state.session.cancel()
            }
            else -> {}
        }
        epubs.remove(guid)
        // Cached Readium requirements are cleared so that a later download of the same guid does
        // not reuse them.
        readiumBridge?.clearCachedRequirements(guid)
        val file = epub3File(guid)
        if (file.exists()) {
            file.delete()
        }
    }

    internal suspend fun download(
        guid: Guid,
        token: String?,
        metadata: Epub3Metadata,
        settings: Epub3BookSettings,
    ): Epub3DownloadSession? {
        libraryLoadState.first { it is LibraryLoadState.Loaded }
        val currentState = epubStates[guid]
        // A download may start only when no state exists or the state is NotDownloaded.
        if (currentState != null && currentState !is Epub3DownloadState.NotDownloaded) {
            Log.warn { "Epub3 (guid: $guid, url: ${metadata.url}) already downloaded or downloading" }
            return null
        }
        if (epubs[guid] != null) {
            return null
        }
        val file = epub3File(guid)
        // Removes any stale file at the final path before a new download begins.
        if (file.exists()) {
            file.delete()
        }
        val session = performDownload(
            guid = guid,
            token = token,
            file = file,
            metadata = metadata,
            settings = settings,
        )
        // performDownload returns as soon as its coroutine has launched, so the Downloading state
        // is in place before that coroutine reports an outcome.
        epubStates[guid] = Epub3DownloadState.Downloading(session)
        return session
    }

    public fun downloadState(guid: Guid): Epub3DownloadState =
        epubStates[guid] ?: Epub3DownloadState.NotDownloaded.INSTANCE

    public fun intent(guid: Guid): Intent? {
        epubs[guid] ?: return null
        // An entry in epubs is not enough; the book must also be marked Downloaded.
        if (epubStates[guid] !is Epub3DownloadState.Downloaded) {
            return null
        }
        val settings = bookSettings(guid)
        return Intent(context, Epub3Activity::class.java).apply {
            putExtra("guid", guid as Serializable)
            putExtra("settings", settings)
        }
    }

    public suspend fun loadLibrary() {
        // A second call while the library is loading or already loaded only logs a warning and
        // returns.
        if (libraryLoadState.value == LibraryLoadState.Loaded) {
            Log.warn { "Library is already loaded" }
            return
        }
        if (libraryLoadState.value == LibraryLoadState.Loading) {
            Log.warn { "Library is already loading" }
            return
        }
        libraryLoadState.emit(LibraryLoadState.Loading)
        // listFiles returns null when the directory cannot be read; that case is treated as an
        // empty library.
        val directories = contentDirectory.listFiles(LibraryDirectoryFilter()) ?: emptyArray<File>()
        directories.forEach { directory ->
            directory.listFiles()?.forEach { file ->
                val guid = Guid.newGuid(file.name)
                if (guid != null) {
                    epubs[guid] = Epub3(guid, file)
                    epubStates[guid] = Epub3DownloadState.Downloaded.INSTANCE
                }
            }
        }
        Log.debug { "Loaded books: ${epubs.size}" }
        libraryLoadState.emit(LibraryLoadState.Loaded)
    }

    public fun needsUpdate(guid: Guid, metadata: Epub3Metadata): Boolean {
        epubs[guid] ?: return false
        // Compares stored and given metadata by equality; with no stored metadata the result is
        // true. Guids not in the library return false.
        return metadata(guid) != metadata
    }

    public suspend fun prepareForPresentation(guid: Guid): Boolean {
        val bridge = readiumBridge
        if (bridge == null) {
            Log.warn { "Readium is not available." }
            return false
        }
        val epub = epubs[guid] ?: return false
        // A book without stored metadata cannot be prepared, so the result is false even when its
        // file exists.
        val drm = metadata(guid) ?: return false
        return bridge.preparePublication(
            guid = guid,
            file = epub.file,
            metadata = drm,
        )
    }

    public fun readiumRequirements(guid: Guid): ReadiumRequirements? {
        return readiumBridge?.readiumRequirements(guid)
    }

    public fun removeAnalyticsEventListener(listener: Epub3EventListener) {
        forwardingEventListener.removeListener(listener)
    }

    public fun setAnalyticsExtraAttributes(attributes: Map<String, *>?) {
        forwardingEventListener.setAnalyticsExtraAttributes(attributes)
    }

    public fun updateSettings(guid: Guid, settings: Epub3BookSettings) {
        // Settings for guids not in the library are silently ignored.
        epubs[guid] ?: return
        saveBookSettings(guid, settings)
    }

    public sealed interface LibraryLoadState {

        data object NotLoaded : LibraryLoadState

        data object Loading : LibraryLoadState

        data object Loaded : LibraryLoadState
    }
}
