/*
 * A listener per download writes each of its callbacks into one map held in a StateFlow, so
 * collectors of activeDownloadsFlow and awaitDownload see every change of state. Entries are
 * replaced but never removed. The cancel action is bound once the presenter hands back its
 * cancelable, and later updates carry it forward.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Starts edition downloads and keeps the state of each, by edition id, until the edition is
 * downloaded again. A failed download is also sent to [errorFlow].
 */
class EditionsDownloadCoordinator(
    private val editionPresenter: EditionPresenter,
    private val downloadedEditionsManager: DownloadedEditionsManager,
    private val scope: CoroutineScope,
) {
    /**
     * Each update stores a new map; the StateFlow skips a map equal to the one it holds.
     */
    private val activeDownloadsMutableFlow = MutableStateFlow<Map<UUID, EditionDownloadInformation>>(emptyMap())
    val activeDownloadsFlow: StateFlow<Map<UUID, EditionDownloadInformation>> = activeDownloadsMutableFlow.asStateFlow()

    val activeDownloads: Map<UUID, EditionDownloadInformation>
        get() = activeDownloadsMutableFlow.value

    /**
     * When 16 errors wait for a slow collector, a further tryEmit fails and that error is dropped.
     */
    private val errorMutableFlow = MutableSharedFlow<EditionDownloadError>(extraBufferCapacity = 16)
    val errorFlow: SharedFlow<EditionDownloadError> = errorMutableFlow.asSharedFlow()

    /**
     * A missing entry gives null, which matches neither state, so an unknown edition and
     * COMPLETED, FAILED or CANCELLED all count as not downloading.
     */
    fun isDownloading(edition: Edition): Boolean =
        activeDownloads[edition.id]?.state.let {
            it == EditionDownloadState.DOWNLOADING || it == EditionDownloadState.PREPARING_FOR_PRESENTATION
        }

    /**
     * Starts the download unless one of the edition is running; returns false when it could not
     * start.
     */
    fun download(edition: Edition): Boolean {
        // A running download counts as started, so the caller can still await it.
        if (isDownloading(edition)) return true
        // The entry needs its cancel action before the presenter is called, but the cancelable
        // only comes back from that call. The lambda reads this var when it runs, so until the
        // cancelable is known a cancel does nothing.
        var cancel: () -> Unit = {}
        // The callback is given here so that it replaces any one left from an earlier download of
        // the same edition.
        update(edition, EditionDownloadState.DOWNLOADING, 0f) { cancel() }
        val cancelable = editionPresenter.downloadEdition(edition, object : DownloadProgressListener {
            override fun editionWillStartDownload(edition: Edition) {
                update(edition, EditionDownloadState.DOWNLOADING, 0f)
            }

            override fun editionDownloadProgress(
                edition: Edition,
                fraction: Float,
                keepDownloading: Boolean,
                totalBytesWritten: Long,
                totalBytesExpectedToWrite: Long,
            ) {
                // keepDownloading marks the archive as in; its content is then made ready.
                val state = if (keepDownloading) EditionDownloadState.PREPARING_FOR_PRESENTATION else EditionDownloadState.DOWNLOADING
                // For example, a fraction of 0.4 with keepDownloading true is stored as
                // PREPARING_FOR_PRESENTATION at 0.4, which isDownloading still counts as running.
                update(edition, state, fraction)
            }

            override fun editionDidDownload(edition: Edition) {
                update(edition, EditionDownloadState.COMPLETED, 1f)
            }

            override fun editionDidFailDownload(edition: Edition, e: Throwable) {
                // The last reported progress is kept, or 0 when none was recorded.
                update(edition, EditionDownloadState.FAILED, activeDownloads[edition.id]?.progress ?: 0f)
                errorMutableFlow.tryEmit(EditionDownloadError(edition, e))
            }

            override fun editionDownloadCanceled(edition: Edition) {
                update(edition, EditionDownloadState.CANCELLED, activeDownloads[edition.id]?.progress ?: 0f)
            }
        })
        // A null cancelable means the download never started.
        if (cancelable == null) {
            update(edition, EditionDownloadState.FAILED, 0f)
            errorMutableFlow.tryEmit(EditionDownloadError(edition, null))
            return false
        }
        // The deletion runs in scope, so the cancel tap does not wait for it.
        cancel = {
            cancelable.cancel()
            // What the download left on disk goes too.
            scope.launch { downloadedEditionsManager.deleteEditionAsync(edition.id) }
        }
        return true
    }

    /**
     * Suspends until the edition's download has ended; true when it completed.
     */
    suspend fun awaitDownload(edition: Edition): Boolean =
        activeDownloadsFlow.first { !isDownloading(edition) }[edition.id]?.state == EditionDownloadState.COMPLETED

    /**
     * Without a cancelCallback, the entry keeps the callback it already has, or an empty one, so
     * progress updates never lose the cancel action.
     */
    private fun update(edition: Edition, state: EditionDownloadState, progress: Float, cancelCallback: (() -> Unit)? = null) {
        val current = activeDownloadsMutableFlow.value
        val callback = cancelCallback ?: current[edition.id]?.cancelCallback ?: {}
        // Adding the pair replaces only this edition's entry.
        activeDownloadsMutableFlow.value = current + (edition.id to EditionDownloadInformation(edition, state, progress, callback))
    }
}
