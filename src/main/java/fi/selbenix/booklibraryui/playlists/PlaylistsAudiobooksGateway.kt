/*
 * Keeps local audiobook records in step with playlist data from the server and opens, downloads
 * and deletes them. Every sync operation first waits on requiredDataLoaded, so no audiobook is
 * looked up, created, edited or deleted before the library and the music composition step have
 * both emitted. verifyPlaylists sorts incoming playlists into creations, edits and deletions and
 * zips the three batches. Creation and editing fetch metadata for the distinct track guids and
 * then build one ItemMetadata per listed track. openPlaylist either reuses a running player for
 * the playlist or asks the optional BookOpening hook for a policy before preparing a new player.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.Context
import android.content.Intent
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.Audiobook.DiskState
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.ItemMetadata
import fi.selbenix.booklibraryui.audiobooks.Kind
import fi.selbenix.booklibraryui.audiobooks.PlaybackMetadata
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.booklibraryui.audiobooks.Track
import fi.selbenix.booklibraryui.extensions.BookOpeningExtensionsKt
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single

class PlaylistsAudiobooksGateway(
    private val audiobookLibrary: AudiobookLibrary,
    private val trackMetadataNetworking: TrackMetadataNetworking,
    private val coverInfoProvider: CoverInfoProvider,
    private val lastAccessedStore: LastAccessedStore,
    private val bookOpening: BookOpening?,
    private val networkStateProvider: NetworkStateProvider
) {
    private val appContentProvider = Provider.appContentProvider
    /**
     * Zipping both readiness signals and applying cache() gives one shared gate. Every public
     * operation except audiobookEvents, existingPlayer, downloadState, download and openPlaylist
     * goes through it.
     */
    private val requiredDataLoaded = Single.zip(
        audiobookLibrary.audiobookLoadingCompleted,
        appContentProvider.single.flatMap(AppContentProvider::musicCompositionHandled)
    ) { _, _ -> }.cache()

    /**
     * The audiobook returned by createPlaylist is discarded by the trailing map, so both branches
     * yield Unit.
     */
    fun editPlaylist(playlistResponse: PlaylistResponse): Single<Unit> {
        return requiredDataLoaded.flatMap {
            val audiobook = audiobookLibrary.audiobook(playlistResponse.guid)
            if (audiobook != null) {
                editPlaylist(playlistResponse, audiobook)
            } else {
                createPlaylist(playlistResponse)
            }
        }.map { }
    }

    /**
     * The default policy depends on connectivity, but it only matters when a BookOpening hook is
     * present. With no hook, opening is always ALLOW, even offline.
     */
    private fun bookOpening(playlistRepresentable: PlaylistResponse): Single<BookOpeningPolicy> {
        val defaultPolicy = if (networkStateProvider.isInternetConnectionAvailable) {
            BookOpeningPolicy.ALLOW
        } else {
            BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NETWORK_ERROR)
        }

        return (bookOpening?.let { BookOpeningExtensionsKt.onWillOpenPlaylist(it, playlistRepresentable, defaultPolicy) }
                ?: Single.just(BookOpeningPolicy.ALLOW))
    }

    private fun createPlaylists(playlistResponses: List<PlaylistResponse>): Single<Unit> {
        return requiredDataLoaded.flatMap {
            // An empty list returns Single.just(Unit) instead of zipping no sources.
            if (playlistResponses.isNotEmpty()) {
                val zippables = playlistResponses.map { createPlaylist(it) }
                Single.zip(zippables) { }
            } else {
                Single.just(Unit)
            }
        }
    }

    private fun editPlaylist(playlistResponse: PlaylistResponse, audiobook: Audiobook): Single<Unit> {
        // The distinct guids are requested once each. For example, tracks [a, b, a] fetch [a, b].
        return requiredDataLoaded
            .map { playlistResponse.tracks.distinct() }
            .flatMap { trackMetadataNetworking.trackMetadata(it) }
            .map { audioItems ->
                val itemMetadatas = playlistItemMetadataFromAudioItems(playlistResponse, audioItems)
                // The author falls back to an empty string. A false return from updateMetadata
                // makes error() throw an IllegalStateException inside the map.
                if (!audiobook.updateMetadata(
                        itemMetadatas,
                        playlistResponse.revision,
                        playlistResponse.title,
                        playlistResponse.authorOrArtist ?: "",
                        coverInfoProvider.coverInfoForMetadata(playlistResponse).url,
                        Kind.MUSIC,
                        playlistResponse)) {
                    error("Could not update audiobook for playlist")
                }
            }
            .map { }
    }

    private fun editPlaylists(audiobooks: List<Pair<PlaylistResponse, Audiobook>>): Single<Unit> {
        return requiredDataLoaded.flatMap {
            if (audiobooks.isNotEmpty()) {
                val zippables = audiobooks.map { editPlaylist(it.first, it.second) }
                Single.zip(zippables) { }
            } else {
                Single.just(Unit)
            }
        }
    }

    /**
     * The mapping follows the full, non-distinct track list. So tracks [a, b, a] with fetched
     * items for a and b give three entries, a, b, a, in playlist order. A track with no matching
     * item makes first throw, and an item without audioAsset throws at the !! operator.
     */
    private fun playlistItemMetadataFromAudioItems(playlistResponse: PlaylistResponse,
                                                   audioItems: List<AudioItem>): List<ItemMetadata> {
        return playlistResponse.tracks.map { track -> audioItems.first { it.guid == track } }.map {
            ItemMetadata(it.title, it.artist, it.guid, coverInfoProvider.coverInfoForTrack(it.guid).url, it.audioAsset!!)
        }
    }

    // region LocalBooksGatewayEvents

    fun audiobookEvents(guid: Guid): Observable<Audiobook.Event>? = audiobookLibrary.audiobook(guid)?.events

    /**
     * The audiobook is created only after the metadata fetch succeeds. Both a null from
     * createAudiobook and a false from createMetadata end in the same error.
     */
    fun createPlaylist(playlistResponse: PlaylistResponse): Single<Audiobook> = requiredDataLoaded
        .map { playlistResponse.tracks.distinct() }
        .flatMap { trackMetadataNetworking.trackMetadata(it) }
        .map { audioItems ->
            val itemMetadatas = playlistItemMetadataFromAudioItems(playlistResponse, audioItems)
            val audiobook = audiobookLibrary.createAudiobook(playlistResponse.guid)
            if (audiobook != null) {
                if (audiobook.createMetadata(
                        itemMetadatas,
                        playlistResponse.revision,
                        playlistResponse.title,
                        playlistResponse.authorOrArtist ?: "",
                        coverInfoProvider.coverInfoForMetadata(playlistResponse).url,
                        Kind.MUSIC)) {
                    audiobook
                } else {
                    error("Could not create audiobook for playlist")
                }
            } else {
                error("Could not create audiobook for playlist")
            }
        }

    fun deletePlaylist(guid: Guid): Single<Unit> = requiredDataLoaded.map { audiobookLibrary.deleteAudiobook(guid) }

    //
    // If there are playlists to delete create single zipper of all them
    // else return a Single of Unit
    //
    fun deletePlaylists(guids: List<Guid>): Single<Unit> {
        return if (guids.isNotEmpty()) {
            // Each deletePlaylist waits on requiredDataLoaded itself, so this method needs no
            // outer gate.
            val zippables = guids.map { deletePlaylist(it) }
            Single.zip(zippables) { }
        } else {
            Single.just(Unit)
        }
    }

    fun existingPlayer(guid: Guid): AudiobookPlayer? {
        // Returns null for an unknown guid. It also returns null when the library reports no
        // player for the audiobook, without calling audiobookPlayer.
        val audiobook = audiobookLibrary.audiobook(guid) ?: return null

        if (audiobookLibrary.hasAudiobookPlayer(audiobook)) {
            return audiobookLibrary.audiobookPlayer(audiobook)
        }

        return null
    }

    //
    // This returns the download state of an audiobook, or null if it does not exist.
    //
    fun downloadState(playlistGuid: Guid): PlaylistDownloadState? {
        audiobookLibrary.audiobook(playlistGuid)?.let {
            // Only the disk and loading state are copied from the audiobook.
            return PlaylistDownloadState(
                diskState = it.diskState,
                loadingState = it.loadingState
            )
        }

        return null
    }

    //
    // Start downloading, continue or stop a partial download, or report
    // that the file is already fully downloaded.
    //
    fun download(guid: Guid, targetDirectory: String?): DownloadStartResult {
        val audiobook = audiobookLibrary.audiobook(guid) ?: return DownloadStartResult.AudiobookNotFoundError

        return when (audiobook.diskState) {
            // A freshly created book and a book with no downloaded data both start a new download
            // into targetDirectory.
            DiskState.CREATED,
            DiskState.UNDOWNLOADED -> {
                audiobook.startDownload(localReference = targetDirectory)
                DownloadStartResult.Started
            }
            DiskState.PARTIALLY_DOWNLOADED -> {
                // Continue downloading.
                if (audiobook.loadingState == null) {
                    audiobook.continueDownload(localReference = targetDirectory)
                    DownloadStartResult.Started

                } else {
                    audiobook.stopLoading(false)
                    DownloadStartResult.Stopped
                }
            }
            DiskState.DOWNLOADED -> {
                DownloadStartResult.Downloaded
            }
        }
    }

    fun openPlaylist(context: Context,
                     playlistResponse: PlaylistResponse,
                     isAutoDownload: Boolean,
                     playbackStartInfo: PlaybackStartInfo?): Single<PlaylistOpeningPolicy> {
        val guid = playlistResponse.guid
        // A missing audiobook or a missing player intent fails the open without consulting the
        // BookOpening policy.
        val audiobook = audiobookLibrary.audiobook(guid)
            ?: return Single.just(PlaylistOpeningPolicy.OpeningFailure)

        val intent = audiobook.intentForPlayerActivity(context, playbackStartInfo, playlistResponse)
            ?: return Single.just(PlaylistOpeningPolicy.OpeningFailure)

        // The access date is recorded before the policy check, so it is stored even if opening is
        // later denied.
        lastAccessedStore.setLastAccessDate(listOf(guid))

        var player = existingPlayer(guid)
        // A shuffled start discards any running player so that the new-player path rebuilds it
        // with the shuffle setting.
        if (playbackStartInfo?.isShuffled == true) {
            player?.invalidate()
            player = null
        }

        // If a player exists is the one that its user is intended to open, reopen it
        if (player != null && player.guid == guid) {
            // Because a shuffled start cleared player above, this can only set isShuffled to false
            // here.
            playbackStartInfo?.let { info -> player.isShuffled = info.isShuffled }

            // A requested position takes precedence over auto-play. togglePlay runs only when
            // nothing is playing and isAutoDownload is true.
            val playbackPosition = playbackStartInfo?.position
            if (playbackPosition != null) {
                player.prepareForPlaybackAtPosition(playbackPosition, true)
            } else if (!player.isPlaying && isAutoDownload) {
                player.togglePlay()
            }

            // The activity opens when playbackStartInfo is null or openFullScreenPlayer is not
            // false, and stays closed only when it is false.
            if (playbackStartInfo?.openFullScreenPlayer != false) {
                context.startActivity(intent)
            }
            return Single.just(PlaylistOpeningPolicy.Success)
        }

        // Only ALLOW builds and prepares a player. If audiobookPlayer returns null, the activity
        // still opens and Success is returned. Any other policy is passed back inside
        // PolicyFailure.
        return bookOpening(playlistResponse).map { policy ->
            if (policy == BookOpeningPolicy.ALLOW) {
                audiobookLibrary.audiobookPlayer(
                    audiobook,
                    playbackStartInfo,
                    PlaybackMetadata.from(playlistResponse)
                )?.prepareForPlayback(isAutoDownload)

                if (playbackStartInfo?.openFullScreenPlayer != false) {
                    context.startActivity(intent)
                }
                PlaylistOpeningPolicy.Success
            } else {
                PlaylistOpeningPolicy.PolicyFailure(policy)
            }
        }
    }

    fun verifyLocalPlaylists(playlistResponses: Map<Guid, PlaylistResponse>): Single<Unit> =
        requiredDataLoaded.flatMap {
            // No removed playlists are passed, so this path never deletes anything.
            verifyPlaylists(playlistResponses.values.toList())
        }.map {  }

    fun verifyPlaylists(
        playlistResponses: List<PlaylistResponse>,
        removedPlaylistResponses: List<PlaylistResponse> = emptyList()
    ): Single<Unit> = requiredDataLoaded.flatMap {
        val audiobooksToEdit = mutableListOf<Pair<PlaylistResponse, Audiobook>>()
        val playlistResponsesToCreate = mutableListOf<PlaylistResponse>()

        val currentPlaylistGuids = playlistResponses.map(PlaylistResponse::guid)
        val removedPlaylistGuids = removedPlaylistResponses.map(PlaylistResponse::guid)
        // A removed guid is deleted only when it is absent from the current list. For example,
        // current [A, B] and removed [B, C] delete only C.
        val audiobooksToDelete = removedPlaylistGuids.filter { it !in currentPlaylistGuids }

        playlistResponses.forEach {
            val audiobook = audiobookLibrary.audiobook(it.guid)
            if (audiobook != null) {
                val playlistGuids = audiobook.tracks.map(Track::guid)
                // The comparison is ordered list equality. So audiobook tracks [a, b] against
                // response tracks [b, a] count as a change and trigger an edit.
                if (playlistGuids != it.tracks) {
                    audiobooksToEdit.add(it to audiobook)
                }
            } else {
                playlistResponsesToCreate.add(it)
            }
        }

        val creations = createPlaylists(playlistResponsesToCreate)
        val edits = editPlaylists(audiobooksToEdit)
        val deletions = deletePlaylists(audiobooksToDelete)
        // The creation, edit and deletion batches are zipped together, so the result waits for all
        // three batches.
        Single.zip(creations, edits, deletions) { _, _, _ -> }
    }

    // endregion
}
