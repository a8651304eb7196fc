/*
 * Wraps an Editions instance for the library app by building a download coordinator, tap handler
 * and deleter around it, and it republishes feed updates as two replayed shared flows. Errors from
 * the coordinator go to the paywall presenter first, and only the errors it does not handle become
 * long toasts. Each feed update emits UPDATING, then the result, then FINISHED. cleanupOnLogout
 * cancels active downloads before deleting the downloaded editions. create returns null when the
 * Editions setup throws.
 */
package fi.selbenix.maggio.library.editions

import android.content.Context
import android.widget.Toast

import fi.selbenix.Richie
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.editions.Editions
import fi.selbenix.editions.EditionsConfiguration
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.EditionsScreenIdUpdatingAnalytics
import fi.selbenix.maggio.library.analytics.LibraryAnalyticsEventLogger
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.EditionsOpenLinkDelegate
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.StringProvider

import java.util.Objects

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow

class EditionsStandalone(
        val editions: Editions,
        context: Context,
        presenter: EditionsDownloadFailurePaywallPresenter,
        private val toastPoster: ForegroundToastPoster,
        private val stringProvider: StringProvider,
        private val scope: CoroutineScope
) {
    enum class UpdateState {
        UPDATE_FAILED,
        UPDATED
    }

    enum class UpdateCycleState {
        UPDATING,
        FINISHED
    }

    /**
     * With replay = 1 and DROP_OLDEST, tryEmit never fails and a new collector gets the latest
     * value at once; the same holds for the cycle flow below.
     */
    private val _updateFeed = MutableSharedFlow<UpdateState>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val updateFlow = _updateFeed.asSharedFlow()

    private val _updateCycle = MutableSharedFlow<UpdateCycleState>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val updateCycleFlow = _updateCycle.asSharedFlow()

    /**
     * The tap handler is given this same coordinator, so failures in downloads started by taps
     * reach the errorFlow collected in init.
     */
    val downloadCoordinator = EditionsDownloadCoordinator(editions.editionPresenter, editions.downloadedEditionsManager, scope)

    val editionTapHandler = EditionTapHandler(
            context = context,
            downloadedEditionsProvider = editions.downloadedEditionsProvider,
            editionPresenter = editions.editionPresenter,
            downloadCoordinator = downloadCoordinator,
            scope = scope
    )

    val editionsDeleter = EditionsDeleter(editions.downloadedEditionsManager, scope)

    init {
        downloadCoordinator.errorFlow.onEach { errorEvent ->
            val downloadInfoException = errorEvent.error as? DownloadInfoException ?: run {
                showError(errorEvent.error?.message)
                return@onEach
            }

            // A true result means the presenter dealt with the failure, so no toast is shown.
            if (presenter.handleEditionDidFailLoading(errorEvent.edition, downloadInfoException)) {
                return@onEach
            }

            val message = if (downloadInfoException == DownloadInfoException.NoEntitlements) {
                stringProvider.getString(R.string.ui_error_downloading_edition_no_entitlements)
            } else {
                (errorEvent.error as DownloadInfoException).message
            }
            showError(message)
        }.launchIn(scope)
    }

    /**
     * This variant has no completion callback, so callers learn the outcome only through
     * updateFlow and updateCycleFlow.
     */
    fun updateFeed() = updateFeed {
    }

    /**
     * Resumes with the result of Editions' init, which runs once and then answers true at once.
     */
    suspend fun initialize(): Boolean = suspendCancellableCoroutine { continuation ->
        editions.initialize { success -> continuation.resume(success) }
    }

    private fun showError(message: String?) {
        // A null message is replaced by "Unknown error" before it is put into the localized
        // template.
        val errorMessage = stringProvider.getString(R.string.ui_error_downloading_edition, message ?: "Unknown error")
        toastPoster.post(errorMessage, Toast.LENGTH_LONG)
    }

    /**
     * UPDATING is emitted before the request starts, and the result is emitted before FINISHED. A
     * collector that sees FINISHED can therefore read the matching result from updateFlow's
     * replay. The callback runs last, whatever the outcome.
     */
    private fun updateFeed(callback: () -> Unit) {
        _updateCycle.tryEmit(UpdateCycleState.UPDATING)
        editions.updateFeed { success ->
            val state = when (success) {
                true -> UpdateState.UPDATED
                false -> UpdateState.UPDATE_FAILED
            }
            _updateFeed.tryEmit(state)
            _updateCycle.tryEmit(UpdateCycleState.FINISHED)
            callback()
        }
    }

    fun cleanupOnLogout() {
        // Every active download is cancelled first. The downloaded editions are then listed once
        // and removed one by one through editionsDeleter.
        scope.launchWithOuterScope {
            for (downloadInfo in downloadCoordinator.activeDownloads.values) {
                downloadInfo.cancelCallback()
            }

            val editionsToDelete = editions.downloadedEditionsProvider.downloadedEditions().map { it.edition }
            for (edition in editionsToDelete) {
                Log.debug("Deleting edition ${edition.title}")
                editionsDeleter.deleteEdition(edition)
            }
        }
    }

    suspend fun suspendUpdateFeed() {
        // The coroutine resumes with Unit on success and on failure alike, so the outcome must be
        // read from updateFlow. Cancelling the caller does not stop the update that has already
        // started.
        suspendCancellableCoroutine<Unit> { continuation ->
            updateFeed {
                continuation.resume(Unit)
            }
        }
    }

    companion object {
        /**
         * The catch covers Throwable, so a null storageLocation (which makes requireNonNull
         * throw), a failure while building the analytics, or an exception from richie.editions is
         * logged and gives null.
         */
        suspend fun create(richie: Richie,
                           tokenProvider: TokenProvider,
                           context: Context,
                           userProfile: UserProfile,
                           presenter: EditionsDownloadFailurePaywallPresenter,
                           toastPoster: ForegroundToastPoster,
                           stringProvider: StringProvider,
                           bookmarksGateway: BookmarksGateway?,
                           scope: CoroutineScope
        ): EditionsStandalone? {
            val editions = try {
                val analytics = EditionsScreenIdUpdatingAnalytics(LibraryAnalyticsEventLogger)
                val editionsConfiguration = EditionsConfiguration(Objects.requireNonNull(userProfile.storageLocation))

                richie.editions(
                        provider = tokenProvider,
                        listener = analytics,
                        configuration = editionsConfiguration,
                        bookmarks = bookmarksGateway)
            } catch (e: Throwable) {
                Log.warn(e)
                return null
            }

            // The link delegate is set before the wrapper is built, so it is in place by the time
            // the instance is returned.
            editions.openLinkDelegate = EditionsOpenLinkDelegate()

            return EditionsStandalone(editions, context, presenter, toastPoster, stringProvider, scope)
        }
    }
}
