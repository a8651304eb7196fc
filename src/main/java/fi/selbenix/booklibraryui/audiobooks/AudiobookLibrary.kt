/*
 * Keeps an in-memory map of audiobooks keyed by Guid, a single nullable current player, and the
 * playing positions stored on disk. Loading happens once. startLoadingAudiobooksFromDisk hands the
 * work to the file-system executor, which reads the track store, builds books, loads positions and
 * migrates cover files. It then posts the results to the main-thread executor, which fills the map
 * and completes audiobookLoadingCompleted. createAudiobook refuses to work until that subject has
 * completed. Player state changes fan out to registered listeners through one forwarder, and
 * analytics events go through a separate multi-listener.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.util.concurrent.Executor

/**
 * The constructor is internal, so instances are built inside this module; passing null for
 * migrations skips the cover-file migration during loading.
 */
public class AudiobookLibrary internal constructor(
    private val audiobooksDirectory: File,
    private val audiobookFactory: AudiobookFactory,
    private val fileSystemExecutor: Executor,
    private val mainThreadExecutor: Executor,
    private val context: Context,
    internal val trackStore: TrackStore,
    private val migrations: Migrations?,
) {
    /**
     * The positions file lives under the audiobooks directory; the same persister serves loading,
     * deletion and both position lookups below.
     */
    private val playingPositionsFile = FileProvider.INSTANCE.playingPositionsFile(audiobooksDirectory)
    internal val playingPositionPersister = PlayingPositionPersister(
        playingPositionsFile,
        mainThreadExecutor,
        fileSystemExecutor,
    )
    /**
     * Set before the load task is queued, so a second call made before loading finishes does not
     * schedule a duplicate load.
     */
    private var hasStartedLoadingBooks: Boolean = false
    /**
     * Not synchronized; the loading path writes to it only inside the main-thread executor.
     */
    private val books: MutableMap<Guid, Audiobook> = mutableMapOf()
    private val playerAnalyticsEventListeners: PlayerAnalyticsEventMultiListener = PlayerAnalyticsEventMultiListener()
    private val playerAnalyticsEventReceiver = PlayerAnalyticsEventReceiver(
        context,
        mainThreadExecutor,
        playerAnalyticsEventListeners,
    )
    private val playerEventListeners: MutableSet<PlayerEventListener> = mutableSetOf()
    private val playerEventListenerForwarder = object : PlayerEventListener {
        override fun onPlaybackStateChanged(player: AudiobookPlayer, state: PlayerEventListener.State) {
            // Iterates over a copy so a listener can add or remove listeners during dispatch
            // without breaking the loop.
            for (playerEventListener in playerEventListeners.toSet()) {
                playerEventListener.onPlaybackStateChanged(player, state)
            }
        }
    }
    /**
     * Completed from the main-thread executor once loaded books are in the map; its completed
     * state also gates both loading and creation.
     */
    private val audiobookLoadingCompletedSubject: SingleSubject<Unit> = SingleSubject.create()
    public val audiobookLoadingCompleted: Single<Unit> = audiobookLoadingCompletedSubject
    public var audiobookPlayer: AudiobookPlayer? = null
        private set
    public val audiobooks: Map<Guid, Audiobook>
        get() = books
    public var syncedAudioPositionController: SyncedAudioPositionController? = null

    public fun startLoadingAudiobooksFromDisk() {
        if (hasStartedLoadingBooks || audiobookLoadingCompletedSubject.isCompleted()) {
            return
        }
        hasStartedLoadingBooks = true
        fileSystemExecutor.execute {
            loadAudiobooksFromDisk(this)
        }
    }

    public fun audiobook(guid: Guid): Audiobook? = books[guid]

    public fun createAudiobook(guid: Guid): Audiobook? {
        // Returns null both before loading completes and for a duplicate guid, logging the reason
        // in each case.
        if (!audiobookLoadingCompletedSubject.isCompleted()) {
            Log.error("Cannot create books before books have been loaded from disk")
            return null
        }
        if (audiobook(guid) != null) {
            Log.error("Book with guid '$guid' exists already.")
            return null
        }
        val newBook = audiobookFactory.newAudiobook(guid)
        books[guid] = newBook
        return newBook
    }

    public fun deleteAudiobook(audiobook: Audiobook) {
        // Once loading has completed, only known books may be deleted
        if (audiobookLoadingCompletedSubject.isCompleted() && !RAssert.INSTANCE.assert_(books.containsKey(audiobook.guid))) {
            return
        }
        // A player for the deleted book is invalidated and cleared first, so no player is left
        // pointing at it.
        audiobookPlayer?.audiobook?.guid?.let { guid ->
            if (guid == audiobook.guid) {
                audiobookPlayer?.invalidate()
                audiobookPlayer = null
            }
        }
        if (audiobook.loadingState != null) audiobook.stopLoading(true)
        playingPositionPersister.removePosition(audiobook.guid)
        audiobook.invalidate()
        books.remove(audiobook.guid)
        // Track-store entries are removed by album guid, only when the book has an album.
        audiobook.album?.guid?.let(trackStore::delete)
    }

    public fun deleteAudiobook(guid: Guid) {
        audiobook(guid)?.let { deleteAudiobook(it) }
    }

    public fun audiobookPlayer(
        audiobook: Audiobook,
        playbackStartInfo: PlaybackStartInfo? = null,
        playbackMetadata: PlaybackMetadata? = null,
    ): AudiobookPlayer? {
        if (audiobookPlayer != null) {
            // Reuses the player for the same book and ignores the new start info and metadata.
            if (hasAudiobookPlayer(audiobook)) {
                Log.debug { "Book hasn't changed, returning existing player" }
                return audiobookPlayer
            }
            Log.debug { bookChangedMessage() }
            audiobookPlayer?.invalidate()
            audiobookPlayer = null
        }
        Log.debug { "Creating player for book: ${audiobook.guid}" }
        // Without metadata no player is created and null is returned. Any previous player for a
        // different book has already been invalidated by then, so the result is no player at all.
        if (playbackMetadata != null) {
            val newPlayer = AudiobookPlayer(
                this,
                context,
                audiobook,
                playbackStartInfo,
                playbackMetadata,
            )
            newPlayer.addListener(AudiobookPlayerListener(newPlayer, playerEventListenerForwarder))
            audiobookPlayer = newPlayer
            return newPlayer
        }
        return null
    }

    public fun hasAudiobookPlayer(audiobook: Audiobook): Boolean {
        val player = audiobookPlayer
        return (player != null && player.invalidated == false && player.audiobook?.guid == audiobook.guid)
    }

    public fun closeAudiobookIfOpen() {
        audiobookPlayer?.invalidate()
        audiobookPlayer = null
    }

    public fun playingPositionForAudiobook(guid: Guid, completion: (Position?) -> Unit) {
        // The single lookup keys by the guid's string form, while the batch lookup passes Guids
        // directly.
        val encodedKey = guid.toString()
        playingPositionPersister.readStoredPosition(encodedKey, completion)
    }

    public fun playingPositionsForAudiobook(
        guids: List<Guid>,
        completion: (Map<Guid, Position?>) -> Unit,
    ) {
        playingPositionPersister.readStoredPositions(guids, completion)
    }

    public fun addPlayerAnalyticsEventListener(listener: PlayerAnalyticsEventListener) {
        playerAnalyticsEventListeners.addListener(listener)
    }

    public fun removePlayerAnalyticsEventListener(listener: PlayerAnalyticsEventListener) {
        playerAnalyticsEventListeners.removeListener(listener)
    }

    public fun addPlayerEventListener(listener: PlayerEventListener) {
        playerEventListeners.add(listener)
    }

    public fun removePlayerEventListener(listener: PlayerEventListener) {
        playerEventListeners.remove(listener)
    }

    public fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any?>) {
        playerAnalyticsEventListeners.setAnalyticsExtraAttributes(extraAttributes)
    }

    /**
     * Runs on the file-system executor. Track guids missing from the store are dropped, and albums
     * for which the factory returns null are skipped.
     */
    private fun loadAudiobooksFromDisk(audiobookLibrary: AudiobookLibrary) {
        audiobookLibrary.trackStore.load()
        val albums = audiobookLibrary.trackStore.allAlbums()
        val audiobooks = albums.mapNotNull { album ->
            val tracks = album.trackGuids.mapNotNull { guid -> audiobookLibrary.trackStore.track(guid) }
            audiobookLibrary.audiobookFactory.audiobookFromTracks(tracks, album)
                ?.let { book ->
                    val bookTracks = book.tracks
                    // DRM-protected books are only kept when fully downloaded
                    if (!bookTracks.isNullOrEmpty() && bookTracks.any { it.audioAsset.hasDrm } &&
                        book.diskState != Audiobook.DiskState.DOWNLOADED
                    ) {
                        Log.debug { "Removing audiobook containing DRM: ${book.guid}" }
                        audiobookLibrary.deleteAudiobook(book)
                        null
                    } else {
                        book
                    }
                }
        }
            .fold(mutableMapOf<Guid, Audiobook>()) { map, book ->
                map[book.guid] = book; map
            }.toMap()
        audiobookLibrary.playingPositionPersister.loadPositions()
        audiobookLibrary.migrations?.migrateGuidCoverFilesToUrlHashCoverFiles(albums)

        audiobookLibrary.mainThreadExecutor.execute {
            // This warning fires only when books were already present; putAll still runs
            // afterwards and replaces entries that share a guid.
            if (audiobookLibrary.books.isNotEmpty()) {
                Log.warn { booksLoadedMessage() }
            }
            audiobookLibrary.books.putAll(audiobooks)
            audiobookLibrary.audiobookLoadingCompletedSubject.onSuccess(Unit)
        }
    }

    private fun booksLoadedMessage(): String {
        return "Books have been loaded previously"
    }

    private fun bookChangedMessage(): String {
        return "Book has changed, invalidating existing player"
    }
}
