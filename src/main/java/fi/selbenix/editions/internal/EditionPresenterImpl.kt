/*
 * Implements EditionPresenter on top of an IssueDownloader that the ProviderSingleWrapper may not
 * yet hold. A download registers an EditionProgressListener with the IssueDownloadCoordinator. The
 * coordinator's broadcast-driven callbacks then reach the caller's DownloadProgressListener, with
 * each uuid mapped back to its Edition. Opening checks both the on-disk scan and the downloaded
 * editions list before handing the edition to the downloader.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import fi.selbenix.editions.OpenError
import fi.selbenix.editions.internal.catalog.IssueDownloadCoordinator
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import java.util.UUID

/**
 * Downloads editions through the IssueDownloader, following each download's broadcasts for the
 * caller's listener, and opens downloaded editions in the reader. Until init has made the
 * downloader, a download gives no Cancelable and an open fails.
 */
class EditionPresenterImpl(
    context: Context,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>,
) : EditionPresenter {
    /**
     * One coordinator per presenter; it keeps a broadcast receiver for each issue it follows.
     */
    private val downloadCoordinator = IssueDownloadCoordinator(context)

    override fun downloadEdition(edition: Edition, listener: DownloadProgressListener): Cancelable? {
        val downloader = issueDownloaderProvider.get() ?: return null
        // The listener is added before downloadIssue, so broadcasts sent as soon as the download
        // starts find a receiver.
        downloadCoordinator.addListener(edition.id, EditionProgressListener(edition, listener))
        downloader.downloadIssue(edition.id)
        // The canceled flag lets cancel act once, so a second call does not delete the issue
        // again. Canceling stops the coordinator, which tells the listeners, and then deletes the
        // issue through the downloader.
        return object : Cancelable {
            private var canceled = false

            override fun cancel() {
                if (canceled) return
                canceled = true
                downloadCoordinator.cancel(edition.id)
                downloader.deleteIssue(edition.id)
            }

            override fun isCanceled(): Boolean = canceled
        }
    }

    /** Downloads the edition again with no listener, as when its catalog data changed. */
    fun download(uuid: UUID) {
        issueDownloaderProvider.get()?.downloadIssue(uuid)
    }

    override fun openEdition(edition: Edition, context: Context, page: Int?, callback: (OpenError) -> Unit) {
        val downloader = issueDownloaderProvider.get() ?: return callback(OpenError.OPEN_FAILED)
        // Either source is enough: the folder has the ready marker, or the downloaded editions
        // list holds this id.
        val downloaded = onDiskEditionsProvider.onDiskEditions[edition.id]?.isReadyToBePreparedForPresentation == true ||
            downloadedEditionsProvider.downloadedEditions().any { it.edition.id == edition.id }
        if (!downloaded) return callback(OpenError.EDITION_NOT_DOWNLOADED)
        downloader.openIssue(edition.id, context, page, callback)
    }

    /** Hands a download's progress, followed by uuid, to a listener that takes the edition. */
    private class EditionProgressListener(
        private val edition: Edition,
        private val listener: DownloadProgressListener,
    ) : IssueDownloadCoordinator.DownloadProgressListener {
        override fun editionWillStartDownload(editionUUID: UUID) = listener.editionWillStartDownload(edition)

        /**
         * Arguments are reordered for the public listener: checkContent becomes keepDownloading,
         * and the byte counts move to the end.
         */
        override fun editionDownloadProgress(
            editionUUID: UUID,
            progress: Float,
            totalBytesDownloaded: Long,
            totalBytesToDownload: Long,
            checkContent: Boolean,
        ) = listener.editionDownloadProgress(edition, progress, checkContent, totalBytesDownloaded, totalBytesToDownload)

        override fun editionDidDownload(editionUUID: UUID) = listener.editionDidDownload(edition)

        /**
         * A null error is replaced by a generic exception because the public listener takes a
         * non-null Throwable.
         */
        override fun editionDidFailDownload(editionUUID: UUID, error: Throwable?) =
            listener.editionDidFailDownload(edition, error ?: Exception("Download of ${edition.id} failed"))

        override fun editionDownloadCanceled(editionUUID: UUID) = listener.editionDownloadCanceled(edition)
    }
}
