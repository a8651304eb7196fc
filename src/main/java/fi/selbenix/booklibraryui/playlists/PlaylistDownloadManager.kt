/*
 * Tracks and starts the download of one playlist. On construction it subscribes to the store's
 * audiobook events for that playlist and republishes them as two coarse events, and dispose ends
 * that subscription. toggleDownload fetches a token before asking the store to download.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.token
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * Manages the download state of a single playlist
 * Also responsible for initiating download for a single playlist
 */
class PlaylistDownloadManager (
    private val playlistStore: PlaylistStore,
    private val playlistId: Guid,
) {
    sealed class Event {
        object DownloadStateChanged : Event()
        object DownloadError : Event()
    }

    /**
     * Read from the store on every access, so it is never cached here.
     */
    val downloadState: PlaylistDownloadState? get() = playlistStore.downloadState(this.playlistId)

    val events: Observable<Event> get() =
        eventPublisher

    /**
     * As a PublishSubject, it delivers only events emitted after a listener subscribes and replays
     * nothing.
     */
    private val eventPublisher = PublishSubject.create<Event>()
    private var eventDisposable: Disposable? = null

    init {
        // If the store returns no observable, eventDisposable stays null and no events are ever
        // published.
        playlistStore.audiobookEvents(playlistId).let { observable ->
            eventDisposable = observable?.subscribeBy { event ->
                when (event) {
                    // These five kinds all collapse into one DownloadStateChanged event, so
                    // listeners must re-read downloadState to learn what changed.
                    Audiobook.Event.DiskStateChanged,
                    Audiobook.Event.LoadingStateChanged,
                    Audiobook.Event.LoadingSucceeded,
                    Audiobook.Event.LoadingStopped,
                    Audiobook.Event.PresentationStateChanged -> eventPublisher.onNext(Event.DownloadStateChanged)

                    is Audiobook.Event.LoadingFailed -> {
                        eventPublisher.onNext(Event.DownloadError)
                    }
                }
            }
        }
    }

    fun dispose() {
        eventDisposable?.dispose()
    }

    private val tokenProvider: ProviderSingleWrapper<TokenProvider> = Provider.tokenProvider

    /**
     * The token is fetched first; if that fails, the Single errors and the store's download is
     * never called.
     */
    fun toggleDownload(): Single<DownloadStartResult> =
        tokenProvider
            .single
            .flatMap { tokenProvider ->
                tokenProvider.token(
                    TokenProvider.RequestReason.NoToken(playlistId.uuid),
                    TokenProvider.TokenRequestTrigger.PLAYLISTS
                )
            }
            .map { token ->
                playlistStore.download(playlistId, token.value)
            }
}
