/*
 * Holds the in-memory catalogue of tracks and albums, persists it through TrackMetadataStore, and
 * drives offline downloads through OfflineTrackManager and TrackStates. load must run off the main
 * thread and fills the maps; before that, lookups return null. Writes update the maps and then
 * save. Deleting an album drops its guid from each of its tracks, and a track with no album left
 * is removed along with its download. License renewal requests for one track are fanned out to the
 * downloaded tracks of all its albums.
 */
package fi.selbenix.booklibraryui.audiobooks

// The download-progress extension; the member progress below would otherwise call itself.
import fi.selbenix.booklibraryui.audiobooks.progress as trackProgress
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single

class TrackStore(
    private val trackStates: TrackStates,
    private val metadataStore: TrackMetadataStore,
    private val coverImageStore: CoverImageStore,
    private val offlineTrackManager: OfflineTrackManager,
    private val forceLicenseRenewalListener: Observable<Guid>,
) {
    /**
     * Both maps are replaced as a whole by load, so entries set before load are lost.
     */
    private var tracks = mutableMapOf<Guid, Track>()
    private var albums = mutableMapOf<Guid, Album>()

    val trackStateChanged: Observable<Guid> = trackStates.stateChanged

    init {
        forceLicenseRenewalListener.subscribeBy(onNext = { forceRenewOfflineLicenses(it) }).ignoreDisposable()
    }

    fun track(guid: Guid) = tracks[guid]

    fun album(guid: Guid) = albums[guid]
    fun allAlbums(): List<Album> = albums.values.toList()

    fun setAlbum(album: Album): Album {
        updateAlbum(album)
        return album
    }

    fun setTracks(tracks: List<Track>): List<Track> {
        val tracksToBeWritten = tracks.map { track ->
            val existingTrack = track(track.guid)
            // Album guids of a known track are combined with the incoming ones. For example,
            // existing {A} and incoming {B} give {A, B}, and existing {A, B} and incoming {A} keep
            // {A, B}; a new track is written as given.
            if (existingTrack != null) {
                track.copy(baseAlbumGuids = existingTrack.albumGuids.plus(track.albumGuids))
            } else track
        }

        updateTracks(tracksToBeWritten)
        return tracksToBeWritten
    }

    fun delete(albumGuid: Guid) {
        // The stored album is deleted before the in-memory lookup, so it is removed from the
        // metadata store even when it is not in memory.
        metadataStore.deleteAlbum(albumGuid)

        val album = albums.remove(albumGuid)
        if (album == null) {
            Log.warn { "Album not found: $albumGuid" }
            return
        } else {
            delete(albumGuid, album.trackGuids)
        }
    }

    fun delete(
        remoteAlbumGuid: Guid,
        trackGuids: List<Guid>,
    ) {
        val tracksToRemove = mutableListOf<Track>()
        val tracksToUpdate = mutableListOf<Track>()
        for (trackGuid in trackGuids) {
            val track = track(trackGuid)
            if (track == null) {
                Log.warn { "No track found for id: $trackGuid" }
                continue
            }

            // Only the first match of remoteAlbumGuid is skipped. For example, a track in {A, B}
            // removed from A becomes {B} and is updated, while a track in {A} alone ends up empty
            // and is removed.
            val updatedAlbumGuids = mutableSetOf<Guid>()
            var foundAndRemoved = false
            for (guid in track.albumGuids) {
                if (!foundAndRemoved && guid == remoteAlbumGuid) {
                    foundAndRemoved = true
                } else {
                    updatedAlbumGuids.add(guid)
                }
            }

            if (updatedAlbumGuids.isEmpty()) {
                tracksToRemove.add(track)
            } else {
                tracksToUpdate.add(track.copy(baseAlbumGuids = updatedAlbumGuids))
            }
        }
        // A removed track leaves memory, its download is deleted, and its metadata is deleted. An
        // updated track is saved with its shorter album set.
        for (track in tracksToRemove) {
            tracks.remove(track.guid)
        }

        if (tracksToUpdate.isNotEmpty()) {
            updateTracks(tracksToUpdate)
        }

        offlineTrackManager.delete(tracksToRemove)
        metadataStore.deleteTracks(tracksToRemove.map { it.guid })
    }

    fun state(guid: Guid) = trackStates.state(guid)

    fun downloadTracks(
        drmContentId: String,
        trackGuids: List<Guid>,
        drmKeyRequestProperties: String?,
    ): Boolean {
        // Guids with no known track are skipped silently.
        val tracks = trackGuids.mapNotNull { guid -> this.tracks[guid] }
        val queuedTracks = mutableListOf<Track>()
        for (track in tracks) {
            // Only tracks with no state or a failed download are sent to download again.
            when (state(track.guid)) {
                is TrackState.None, is TrackState.Failed -> queuedTracks.add(track)
                is TrackState.Queued, is TrackState.Downloading, is TrackState.Downloaded -> Unit
            }
        }
        if (queuedTracks.isNotEmpty()) {
            // Tracks are marked Queued before the manager is called, so a repeat call for the same
            // guids finds them Queued and skips them. The return value tells whether anything was
            // queued.
            trackStates.markAsQueuedForDownload(queuedTracks.map { it.guid })
            offlineTrackManager.download(drmContentId, queuedTracks, drmKeyRequestProperties)
            return true
        }

        return false
    }

    fun cancelAlbumDownload(guid: Guid) {
        val album = album(guid)
        if (album == null) {
            Log.warn { "No album found with guid: $guid" }
            return
        }

        // The album guid string is used as a download id. After that, only tracks still Queued or
        // Downloading are deleted, so downloaded tracks keep their files.
        offlineTrackManager.cancelDownload(guid.toString())
        cancelTrackDownloads(album.trackGuids)
    }

    fun load() {
        Assertions.assertNotMainThread()
        val metadata = metadataStore.load()
        // Copies the loaded maps into new mutable maps that later updates write to.
        tracks = metadata.tracks.toMutableMap()
        albums = metadata.albums.toMutableMap()
        removeUnusedCovers(coverImageStore, metadata)
        trackStates.loadStates(tracks.map { it.value.guid })
    }

    fun progress(trackGuids: List<Guid>): CurrentValueObservable<DownloadProgress> =
        trackProgress(trackGuids)

    //region private

    private fun updateAlbum(album: Album) {
        albums[album.guid] = album
        metadataStore.save(album)
    }

    private fun updateTracks(tracks: List<Track>) {
        for (track in tracks) {
            this.tracks[track.guid] = track
        }

        metadataStore.save(tracks)
    }

    private fun cancelTrackDownloads(trackGuids: List<Guid>) {
        offlineTrackManager.delete(
            trackGuids
                .filter { guid ->
                    val state = state(guid)
                    state is TrackState.Queued || state is TrackState.Downloading
                }
                .mapNotNull { track(it) }
        )
    }

    private fun forceRenewOfflineLicenses(trackGuid: Guid) {
        RichieErrorReporting.addBreadcrumb("Renewing license for all albums associated with track: $trackGuid")

        // An unknown track does nothing. A track that belongs to several listed albums can appear
        // more than once in the list, because flatMap does not remove duplicates.
        val track = track(trackGuid) ?: return
        val tracks = track.albumGuids
            .flatMap { album(it)?.trackGuids.orEmpty() }
            .mapNotNull { track(it) }
            .filter { state(it.guid) is TrackState.Downloaded }

        // Subscribed with no handlers, and the subscription is not kept.
        forceRenewLicenses(tracks).subscribeBy()
    }

    private fun forceRenewLicenses(tracks: List<Track>): Single<Unit> {
        return offlineTrackManager.forceRenewLicenses(tracks)
    }
    //endregion
}
