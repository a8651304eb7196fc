package fi.selbenix.editions.internal.catalog

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.UUID

/**
 * Follows the progress broadcasts that IssueDownloader sends for each issue and hands them to the
 * listeners of that issue, one receiver per issue until its download ends.
 */
class IssueDownloadCoordinator(context: Context) {
    interface DownloadProgressListener {
        fun editionWillStartDownload(editionUUID: UUID)

        fun editionDownloadProgress(
            editionUUID: UUID,
            progress: Float,
            totalBytesDownloaded: Long,
            totalBytesToDownload: Long,
            checkContent: Boolean,
        )

        fun editionDidDownload(editionUUID: UUID)

        fun editionDidFailDownload(editionUUID: UUID, error: Throwable?)

        fun editionDownloadCanceled(editionUUID: UUID)
    }

    private val broadcastManager = LocalBroadcastManager.getInstance(context)
    private val downloads = mutableMapOf<UUID, Pair<ProgressChangeHandler, DownloadProgressListeners>>()

    fun isFollowing(issueId: UUID): Boolean = downloads.containsKey(issueId)

    /**
     * Adds [listener] to the issue's listeners, starting to follow the issue when it isn't yet.
     */
    fun addListener(issueId: UUID, listener: DownloadProgressListener) {
        downloads[issueId]?.let { (_, listeners) ->
            listeners.add(listener)
            return
        }
        val listeners = DownloadProgressListeners(listener)
        val handler = ProgressChangeHandler(issueId, listeners) { stopFollowing(issueId) }
        downloads[issueId] = handler to listeners
        broadcastManager.registerReceiver(handler, ProgressChangeHandler.progressFilter)
    }

    /**
     * Stops reporting the issue's download, telling its listeners it was canceled.
     */
    fun cancel(issueId: UUID) {
        val (handler, listeners) = downloads[issueId] ?: return
        handler.downloadWasCanceled()
        stopFollowing(issueId)
        listeners.editionDownloadCanceled(issueId)
    }

    private fun stopFollowing(issueId: UUID) {
        downloads.remove(issueId)?.let { (handler, _) -> broadcastManager.unregisterReceiver(handler) }
    }
}
