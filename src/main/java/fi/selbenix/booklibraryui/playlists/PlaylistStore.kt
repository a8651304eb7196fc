/*
 * Keeps an in-memory map of playlists keyed by GUID and keeps it in step with a disk store, a
 * networking layer and an audiobooks gateway. load() reads the disk copy and verifies it through
 * the gateway. It then sets a latch, and refresh, create, edit and delete all wait on that latch
 * before reaching the network. Each change runs network, then gateway, then disk, and only after
 * that updates the map and emits on didUpdate. A rejected edit is refreshed and retried once.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.Context
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackStartInfo
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject
import fi.selbenix.rxjava.subjects.SingleSubject
import java.net.HttpURLConnection
import java.net.URL

/**
 * load() must be called before refresh, createPlaylist, editPlaylist or deletePlaylist can
 * proceed, because their chains start from localPlaylistsLoaded.single and load() is the only
 * place that latch is set.
 */
class PlaylistStore constructor(
    private val networking: PlaylistsNetworking,
    private val diskStore: PlaylistsDiskStore,
    private val audiobooksGateway: PlaylistsAudiobooksGateway,
) {
    /**
     * load, refresh and clear replace this map as a whole, while create, edit and delete change
     * single entries in place.
     */
    private var playlists: MutableMap<Guid, PlaylistResponse> = mutableMapOf()

    /**
     * Emits after clear, a successful refresh, create, edit and delete, but not after load().
     */
    private val didUpdateSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Set in load()'s doFinally, so it is set even when the disk read or the verification fails,
     * and waiting operations then continue with whatever the map holds.
     */
    private val localPlaylistsLoaded: ProviderSingleWrapper<Boolean> =
        ProviderSingleWrapper<Boolean>()
    /**
     * Holds the subscriptions of refresh, create, edit and delete, so clear() can dispose any of
     * them still in flight.
     */
    private val disposeBag = CompositeDisposable()

    fun allPlaylists(): List<PlaylistResponse> {
        // Returns a copy, so a caller's list is not affected when the map is later replaced.
        return playlists.values.toList()
    }

    fun updatePrefixUrl(url: URL) {
        networking.updatePrefixUrl(url)
    }

    val didUpdate: Observable<Unit>
        get() = didUpdateSubject

    fun clear() {
        // Takes the keys before the map is emptied below. Only a success is logged here.
        audiobooksGateway.deletePlaylists(playlists.keys.toList()).subscribeBy(
            onSuccess = { Log.debug { "Playlist audiobooks deleted" } },
        )
        playlists = mutableMapOf()
        // Disposes pending operations so that a late network result cannot write into the emptied
        // map or onto disk.
        disposeBag.clear()
        diskStore.clear()
        // Without this, the next refresh could send an etag for data that has just been wiped.
        networking.clearEtag()
        didUpdateSubject.onNext(Unit)
    }

    fun load() {
        // The verification result is discarded and only its success matters. On any failure the
        // map stays as it was.
        val load = diskStore.read()
            .flatMap { playlistResponses ->
                audiobooksGateway.verifyLocalPlaylists(
                    playlistResponses
                ).map {
                    playlistResponses
                }
            }
            .doFinally { localPlaylistsLoaded.set(true) }

        load.subscribeBy(
            onError = { Log.warn(it) },
            onSuccess = { playlistResponses ->
                playlists = playlistResponses.toMutableMap()
            }
        )
    }

    /**
     * Returns a hot SingleSubject, so the refresh runs whether or not the caller subscribes. A
     * null value inside the networking Optional means there is no new list, and the current map is
     * kept.
     */
    fun refresh(useEtag: Boolean = false): Single<Unit> {
        val subject = SingleSubject.create<Unit>()

        val refresh = localPlaylistsLoaded.single
            .flatMap {
                networking.allPlaylists(useEtag)
            }
            .flatMap { playlistsResponseOptional ->
                // Single can't have null value so need to nest null value inside a Optional to pass it on
                playlistsResponseOptional.value?.let { playlistsResponse ->
                    audiobooksGateway.verifyPlaylists(playlistsResponse.playlists, allPlaylists())
                        .map {
                            // The gateway's result is dropped and the original Optional is passed
                            // on.
                            playlistsResponseOptional
                        }
                } ?: Single.just(playlistsResponseOptional)
            }
            .flatMap { playlistsResponseOptional: Optional<PlaylistsResponse> ->
                playlistsResponseOptional.value?.let { playlistsResponse ->
                    diskStore.save(playlistsResponse)
                } ?: Single.just(playlists)
            }
            .flatMap { newPlaylists ->
                val deletedGuids: Set<Guid> = playlists.keys - newPlaylists.keys
                // Example: the map holds {A, B} and the server returns {A, C}. Then deletedGuids
                // is {B}, B is deleted from disk, and the map becomes {A, C}.
                if (deletedGuids.isNotEmpty()) {
                    val deletedPromises = deletedGuids.map { guid ->
                        diskStore.delete(guid)
                    }
                    // A failure of any single disk delete fails the whole refresh, and the map is
                    // left unchanged.
                    Single.zip(deletedPromises) {
                        newPlaylists
                    }
                } else {
                    Single.just(newPlaylists)
                }
            }

        refresh.subscribeBy(
            onError = {
                Log.error(it)
                subject.onError(it)
            },
            onSuccess = {
                playlists = it.toMutableMap()
                didUpdateSubject.onNext(Unit)
                subject.onSuccess(Unit)
            }
        ).run {
            disposeBag.add(this)
        }

        return subject
    }

    fun playlist(playlistGuid: Guid): PlaylistResponse? {
        return playlists[playlistGuid]
    }

    fun openPlaylist(
        context: Context,
        playlistGuid: Guid,
        autoplay: Boolean,
        info: PlaybackStartInfo? = null
    ): Single<PlaylistOpeningPolicy> {
        // An unknown GUID yields OpeningFailure without calling the gateway.
        return playlist(playlistGuid)?.let {
            audiobooksGateway.openPlaylist(context, it, autoplay, info)
        } ?: Single.just(PlaylistOpeningPolicy.OpeningFailure)
    }

    fun download(playlistGuid: Guid, signature: String?): DownloadStartResult {
        return audiobooksGateway.download(playlistGuid, signature)
    }

    fun downloadState(playlistGuid: Guid): PlaylistDownloadState? {
        return audiobooksGateway.downloadState(playlistGuid)
    }

    fun createPlaylist(playlistEdit: PlaylistEdit): Single<PlaylistResponse> {
        // Single.create defers the work, so every subscription sends a new create request to the
        // network.
        return Single.create { emitter ->
            localPlaylistsLoaded.single
                .flatMap {
                    networking.createPlaylist(playlistEdit)
                }
                .flatMap {
                    // The gateway's boolean is ignored, and the server's response is what gets
                    // saved and cached.
                    audiobooksGateway.createPlaylist(it)
                        .map { success -> it }
                }
                .flatMap {
                    diskStore.save(it)
                }
                .map {
                    // The map and the listeners are updated only after the disk save has
                    // succeeded.
                    playlists[it.guid] = it
                    didUpdateSubject.onNext(Unit)
                    it
                }
                .subscribeBy(
                    onSuccess = { emitter.onSuccess(it) },
                    onError = { emitter.onErrorIfNotDisposed(it) },
                ).run {
                    disposeBag.add(this)
                }
        }
    }

    fun editPlaylist(
        playlistGuid: Guid,
        playlistEdit: PlaylistEdit
    ): Single<PlaylistResponse> {
        return Single.create { emitter ->
            localPlaylistsLoaded.single
                .flatMap {
                    // The retry helper may itself refresh and then re-edit or recreate the
                    // playlist.
                    editPlaylistWithRetry(playlistGuid, playlistEdit)
                }
                .flatMap {
                    audiobooksGateway.editPlaylist(it)
                        .map { success -> it }
                }
                .flatMap {
                    diskStore.save(it)
                }
                .map {
                    playlists[it.guid] = it
                    didUpdateSubject.onNext(Unit)
                    it
                }
                .subscribeBy(
                    onSuccess = { emitter.onSuccess(it) },
                    onError = { emitter.onErrorIfNotDisposed(it) },
                ).run {
                    disposeBag.add(this)
                }
        }
    }

    fun deletePlaylist(playlistGuid: Guid): Single<Unit> {
        return Single.create { emitter ->
            localPlaylistsLoaded.single
                .flatMap {
                    networking.deletePlaylist(playlistGuid)
                }
                .flatMap { audiobooksGateway.deletePlaylist(playlistGuid) }
                .flatMap { diskStore.delete(playlistGuid) }
                .map {
                    // Removed only after the network, the gateway and the disk have all succeeded,
                    // so a failure at any step leaves the entry cached.
                    playlists.remove(playlistGuid)
                    Unit
                }
                .map {
                    didUpdateSubject.onNext(Unit)
                }
                .subscribeBy(
                    onSuccess = {
                        emitter.onSuccess(it)
                    },
                    onError = { emitter.onErrorIfNotDisposed(it) },
                ).run {
                    disposeBag.add(this)
                }
        }
    }

    /**
     * shouldRetry limits recovery to a single attempt, because the recursive call passes false.
     */
    private fun editPlaylistWithRetry(
        playlistGuid: Guid,
        playlistEdit: PlaylistEdit,
        shouldRetry: Boolean = true
    ): Single<PlaylistResponse> {
        return Single.create { emitter ->
            networking.editPlaylist(playlistGuid, playlistEdit)
                .subscribeBy(
                    onError = { throwable ->
                        val is400Error = (throwable is TokenProviderDownload.UnknownException) &&
                            throwable.httpStatusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        // On a 400 response, refresh once and retry with the latest revision,
                        // or recreate the playlist if it no longer exists
                        if (shouldRetry && is400Error) {
                            // Refreshing with the etag reloads the map, so it holds the server's
                            // current revision. Example: an edit with previousRevision 3 gets a
                            // 400, the refresh stores revision 5, and the edit is resent with 5. A
                            // second 400 goes straight to the caller.
                            refresh(true).subscribeBy(
                                onError = { emitter.onErrorIfNotDisposed(it) },
                                onSuccess = {
                                    val playlist = playlists[playlistGuid]
                                    if (playlist != null) {
                                        editPlaylistWithRetry(
                                            playlistGuid,
                                            playlistEdit.copy(previousRevision = playlist.revision),
                                            shouldRetry = false
                                        )
                                            .subscribeBy(
                                                onError = { emitter.onErrorIfNotDisposed(it) },
                                                onSuccess = { emitter.onSuccess(it) },
                                            )
                                    } else {
                                        // The playlist is no longer on the server after the
                                        // refresh, so it is recreated from the original edit.
                                        createPlaylist(playlistEdit)
                                            .subscribeBy(
                                                onError = { emitter.onErrorIfNotDisposed(it) },
                                                onSuccess = { emitter.onSuccess(it) },
                                            )
                                    }
                                }
                            )
                        } else {
                            emitter.onErrorIfNotDisposed(throwable)
                        }
                    },
                    onSuccess = {
                        emitter.onSuccess(it)
                    },
                )
        }
    }

    fun existingPlayer(playlistUuidGuid: Guid): AudiobookPlayer? {
        return audiobooksGateway.existingPlayer(playlistUuidGuid)
    }

    fun audiobookEvents(playlistUuidGuid: Guid): Observable<Audiobook.Event>? {
        return audiobooksGateway.audiobookEvents(playlistUuidGuid)
    }
}
