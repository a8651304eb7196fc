/*
 * Restores the last audio player session once the app's content is ready.
 * restoreAudioPlayerIfNeeded waits for the first READY content state, then for the saved player
 * state, and passes it to restoreAudioPlayer. That method finds the saved item by guid and sends
 * it to the audiobook path or the playlist path. Both paths carry the saved position, shuffle and
 * repeat mode in a PlaybackStartInfo, and both open nothing unless the guid is present in the
 * audiobook library.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.content.Context
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.Item
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.model.ItemProvider
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.take

class PlayerStateRestoration(
    private val context: Context,
    private val contentState: ContentState,
    internal val playerStateManager: PlayerStateManager,
    private val itemProvider: ItemProvider,
    private val activity: () -> Activity?,
    private val bookLoadingController: BookLoadingController,
    private val bookLibrary: BookLibrary,
) {

    /**
     * The filter and take(1) make the restore step run at most once per call, on the first READY
     * state, and launchIn starts the collection on the main scope.
     */
    fun restoreAudioPlayerIfNeeded() {
        contentState.contentStateFlow
            .filter { it == ContentState.State.READY }
            .take(1)
            // Once content is ready, wait for the saved player state and restore it.
            .onCompletion {
                // When stateLoaded is null, nothing is awaited and the current playerState is read
                // as it is.
                playerStateManager.stateLoaded?.await()

                val playerState = playerStateManager.playerState
                if (playerState != null) {
                    Log.debug { "Got player state, setting up player." }
                    restoreAudioPlayer(playerState)
                } else {
                    Log.debug { "No player state found." }
                }
            }
            .launchIn(Scopes.main)
    }

    private fun restoreAudioPlayer(state: PlayerState) {
        val item: Item? = itemProvider.item(state.guid)
        if (item == null) {
            Log.debug { "No library entry or playlist found for guid ${state.guid}" }
            return
        }
        // Restoration prepares the player without opening the full-screen player.
        val startInfo = PlaybackStartInfo(
            position = state.position,
            isShuffled = state.isShuffled,
            repeatMode = state.repeatMode,
            openFullScreenPlayer = false,
        )
        // These are two separate type checks, so an item that is neither type is skipped without a
        // log message.
        if (item is BookLibraryEntry) restoreLibraryEntry(item, state, startInfo)
        if (item is PlaylistResponse) restorePlaylist(state, startInfo)
    }

    private fun restoreLibraryEntry(
        entry: BookLibraryEntry,
        state: PlayerState,
        startInfo: PlaybackStartInfo,
    ) {
        Log.debug { "Setting up audiobook." }
        // The activity is read through the supplier at this point, so the audiobook is not
        // restored while none is available.
        val activity = activity()
        if (activity == null) {
            Log.warn { "Activity is not available." }
            return
        }
        // The metadata source depends on the entry kind. Book, album and playlist entries fetch
        // item metadata for the one guid, merge it, and keep the first result, or an empty
        // Optional if the list is empty. Podcasts look up the series by guid and keep only the
        // first emission. This fails with an error if the podcast provider has no value.
        val metadata: Single<Optional<Metadata?>> = when (entry.kind) {
            MediaKind.BOOK, MediaKind.ALBUM, MediaKind.PLAYLIST -> {
                Provider.appContentProvider.single
                    .flatMap { it.itemMetadata(listOf(state.guid)) }
                    .map { Optional<Metadata?>(mergeMetadataToList(it).firstOrNull()) }
            }
            MediaKind.PODCAST -> {
                Provider.podcastProvider.single.toObservable()
                    .flatMap { it.value?.podcast(PodcastIdentifier.SeriesGuid(state.guid)) ?: error("podcast provider not available") }
                    .take(1)
                    .map { Optional<Metadata?>(PodcastSeriesMetadata(it)) }
                    .singleOrError()
            }
        }

        if (bookLibrary.audiobookLibrary.audiobook(state.guid) != null) {
            metadata.subscribeBy {
                val value = it.value
                // An empty Optional means no metadata was found, so nothing is opened.
                if (value == null) {
                    Log.warn { "Could not get metadata for guid: ${state.guid}" }
                    return@subscribeBy
                }
                bookLoadingController.openAudiobook(value, activity, startInfo)
            }
        } else {
            Log.warn { "Could not find audiobook with guid: ${state.guid}" }
        }
    }

    private fun restorePlaylist(state: PlayerState, startInfo: PlaybackStartInfo) {
        // The playlist store may be absent; then the playlist is not restored.
        val playlists = Provider.playlistStore.get()
        if (playlists == null) {
            Log.warn { "Playlist store is not available." }
            return
        }
        Log.debug { "Setting up playlist." }
        if (bookLibrary.audiobookLibrary.audiobook(state.guid) != null) {
            // autoplay = false loads the playlist at the saved position without starting playback;
            // the result is only logged.
            playlists
                .openPlaylist(context, state.guid, autoplay = false, info = startInfo)
                .subscribeBy { Log.debug { "Result: $it" } }
        } else {
            Log.warn { "Could not find audiobook with guid: ${state.guid}" }
        }
    }
}
